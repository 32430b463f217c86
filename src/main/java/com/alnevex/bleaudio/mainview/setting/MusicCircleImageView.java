package com.alnevex.bleaudio.mainview.setting;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Round cover that turns while the song plays: start() turns it, stop() holds it where it is.
 */
public class MusicCircleImageView extends ImageView {
    private final Path circle = new Path();
    private ObjectAnimator rotation;

    public MusicCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        circle.reset();
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }

    public void start() {
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(20000);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.start();
        } else {
            rotation.resume();
        }
    }

    public void stop() {
        if (rotation != null) {
            rotation.pause();
        }
    }
}
