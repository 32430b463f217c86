/*
 * Round image that spins using an endlessly repeating, linear rotation animator. start creates and
 * starts the animator on first use and resumes it on later calls. stop pauses it, so the cover
 * keeps its current angle.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * Round cover that turns while the song plays: start() turns it, stop() holds it where it is.
 */
public class MusicCircleImageView extends CircleImageView {
    private ObjectAnimator rotation;

    public MusicCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            // One full turn takes 20 seconds.
            rotation.setDuration(20000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        } else {
            // resume carries on from the paused angle instead of restarting at 0°.
            rotation.resume();
        }
    }

    public void stop() {
        if (rotation != null) {
            rotation.pause();
        }
    }
}
