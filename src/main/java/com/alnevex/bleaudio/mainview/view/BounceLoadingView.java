/*
 * Draws one bitmap at a time bouncing above an oval shadow, driven by an endless 0-to-1 animator.
 * Each animator frame stores the fraction and redraws. Each repeat moves on to the next added
 * bitmap, cycling back to the first. Bitmaps, shadow colour and duration are set through the
 * public methods before start. onDraw draws nothing while the list is empty.
 */
package com.alnevex.bleaudio.mainview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载动画：图片依次弹跳，下方的阴影随高度缩放
 */
public class BounceLoadingView extends View {
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final RectF rect = new RectF();
    /**
     * Index of the bitmap being shown; start resets it to 0.
     */
    private int index;
    private float fraction;

    public BounceLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Wraps to the first bitmap after the last one, so each repeat shows the next
                // image.
                index = (index + 1) % bitmaps.size();
            }
        });
    }

    public void addBitmap(int resId) {
        bitmaps.add(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void start() {
        index = 0;
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmaps.isEmpty()) {
            return;
        }
        // The bitmap is a square one third of the view height. The shadow's centre line sits a
        // quarter of that square above the bottom edge.
        float size = getHeight() / 3f;
        float ground = getHeight() - size / 4;
        float cx = getWidth() / 2f;
        // Goes from 0 up to 1 at mid-cycle and back to 0, so each animator repeat is one bounce.
        float height = (float) Math.sin(Math.PI * fraction);
        // The shadow's half-width shrinks from size/2 while the bitmap is on the ground to size/4
        // at the top of the bounce.
        float shadow = size / 2 * (1 - height / 2);
        rect.set(cx - shadow, ground - size / 8, cx + shadow, ground + size / 8);
        canvas.drawOval(rect, shadowPaint);
        // Example: with a view height of 300, size is 100 and ground is 275. At fraction 0, top is
        // 175, so the bitmap rests on the ground; at fraction 0.5, top is 0, the top of the view.
        float top = ground - size - height * (ground - size);
        rect.set(cx - size / 2, top, cx + size / 2, top + size);
        // A null source rectangle draws the whole bitmap scaled into rect.
        canvas.drawBitmap(bitmaps.get(index), null, rect, null);
    }
}
