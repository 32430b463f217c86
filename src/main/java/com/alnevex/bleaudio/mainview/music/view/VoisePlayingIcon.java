/*
 * Draws four vertical bars that animate while playing. start and stop set the flag and request a
 * redraw, and onDraw schedules the next frame 100 ms later only while the flag is set.
 */
package com.alnevex.bleaudio.mainview.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正在播放图标: four bars that jump while playing and rest low when stopped.
 */
public class VoisePlayingIcon extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    /**
     * Frame counter, advanced once per drawn frame while playing and kept when stopped.
     */
    private int step;

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE53935);
    }

    public void start() {
        playing = true;
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four bars and three equal gaps make seven slots: a 70 px wide view gives w = 10, with
        // bars at 0–10, 20–30, 40–50 and 60–70.
        float w = getWidth() / (2f * BARS - 1);
        int h = getHeight();
        for (int i = 0; i < BARS; i++) {
            // Playing bars swing between 0.2 and 1.0 of the height, each 1.2 rad ahead of the
            // last; stopped bars sit at 0.3. At step 0 bar 0 has sin 0 = 0, so level 0.2.
            float level = playing ? 0.2f + 0.8f * Math.abs((float) Math.sin((step + i * 3) * 0.4)) : 0.3f;
            canvas.drawRect(2 * i * w, h * (1 - level), (2 * i + 1) * w, h, paint);
        }
        if (playing) {
            step++;
            postInvalidateDelayed(100);
        }
    }
}
