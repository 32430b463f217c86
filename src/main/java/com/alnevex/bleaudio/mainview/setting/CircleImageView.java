/*
 * Draws its image inside a circle. onSizeChanged rebuilds the circle path from the new size, and
 * onDraw clips the canvas to that path before the normal image drawing runs, so the centre-cropped
 * picture looks round.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {
    private final Path circle = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circle.reset();
        // The radius is half the shorter side, so a 100×60 view gets a circle of radius 30 centred
        // at (50, 30).
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip has to come before super.onDraw, or the image would be drawn square.
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
