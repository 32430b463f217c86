/*
 * Draws one translucent blue ring, 4 dp thick, centred in the view.
 */
package com.alnevex.bleaudio.mainview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形光圈：语音按钮外的一圈亮环
 */
public class RoundLightBarView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundLightBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Converts 4 dp to pixels using the screen density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0x6629B6F6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is pulled in by one stroke width, so the stroke, which straddles the circle
        // path, stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
    }
}
