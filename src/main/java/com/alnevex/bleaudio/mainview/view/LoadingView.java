/*
 * Draws three dots across the view whose radii swell and shrink in turn. An endless 1.2-second
 * animator from 0 to 1 stores its value in phase and forces a redraw on every frame. The dots stay
 * still until start is called.
 */
package com.alnevex.bleaudio.mainview.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音输入中的动画：三个依次起伏的圆点
 */
public class LoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1565C0);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void start() {
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The largest radius that fits three dots across the width and within the height.
        float r = Math.min(getWidth() / 6f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            // Each dot's scale runs between 0.6 and 1.0, and the i/3 offset keeps the three dots a
            // third of a cycle apart. At phase 0, dot 0 is at 0.6 and dots 1 and 2 are each at
            // about 0.95.
            float scale = 0.6f + 0.4f * (float) Math.abs(Math.sin(Math.PI * (phase + i / 3f)));
            // The dot centres sit at 1/6, 3/6 and 5/6 of the width.
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, r * scale, paint);
        }
    }
}
