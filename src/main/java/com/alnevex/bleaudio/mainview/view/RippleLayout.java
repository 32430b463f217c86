/*
 * Draws concentric dashed circles that grow and fade in staggered waves to form a pulsing ripple.
 * Construction reads styled attributes, then adds one RippleView child per ripple and builds one
 * infinitely repeating AnimatorSet per child, kept in animatorSets in creation order.
 * startRippleAnimation shows the children and starts each set offset by its index;
 * stopRippleAnimation ends every set and hides the children. The animationRunning flag makes a
 * repeated start or stop return early, so calls alternate.
 */
package com.alnevex.bleaudio.mainview.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnevex.bleaudio.R;

import java.util.ArrayList;

public class RippleLayout extends RelativeLayout{
    /**
     * Always overwritten in initTypedArray, which falls back to 600 when the attribute is absent.
     */
    private int animDelay = 200;
    private int rippleColor;
    private int rippleRadius;
    private int rippleWidth;
    private int rippleNum;
    private ArrayList<AnimatorSet> animatorSets = new ArrayList<>();
    private boolean animationRunning = false;

    public RippleLayout(Context context) {
        super(context);
        init(context, null);
    }


    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context,AttributeSet attrs){
        // Attributes must be read first: the loop uses rippleNum, and each RippleView copies
        // rippleColor and rippleWidth into its paint when constructed.
        initTypedArray(context,attrs);
        initRippleViews();
    }

    private void initTypedArray(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
        // Each value is read as a dimension and truncated to int; the second argument applies when
        // the attribute is absent.
        rippleNum = (int)a.getDimension(R.styleable.RippleLayout_rippleNum, 3);
        animDelay = (int)a.getDimension(R.styleable.RippleLayout_rippleAnimDelay,600);
        // Zero means onDraw derives the radius from the view's size.
        rippleRadius = (int)a.getDimension(R.styleable.RippleLayout_rippleRadius,0);
        // 默认颜色
        if (rippleColor == 0) {
            rippleColor = 0xFF00FF33;
        }
        rippleWidth = (int)a.getDimension(R.styleable.RippleLayout_rippleWidth, 3);
        a.recycle();
    }

    /**
     * 生成所有显示
     */
    private void initRippleViews(){
        for (int i=0; i<rippleNum; i++){
            RippleView rippleView = new RippleView(getContext());
            this.addView(rippleView);
            addAnimToRippleView(rippleView, i);
        }
    }

    /**
     * 为显示添加动画
     */
    private void addAnimToRippleView(RippleView rippleView, int i){
        // With 600 ms delay and 3 ripples each cycle lasts 1800 ms, so the three staggered waves
        // are evenly spaced across one cycle.
        int mAnimDuration = animDelay * rippleNum; //动画持续时间
        AnimatorSet animSet = new AnimatorSet();

        // Scaling the whole child from its centre triples the circle's drawn radius while the
        // alpha animator fades it out, so each ring grows and vanishes together.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, 3.0f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setDuration(mAnimDuration);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, 3.0f);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setDuration(mAnimDuration);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setDuration(mAnimDuration);

        //AnimatorSet也有setStartDelay()、setDuration()、setInterpolator()等方法
        //针对一组动画来设置以上方法，就跟对一个单独的属性动画设置一样
        animSet.setDuration(mAnimDuration);
        animSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        // The list index matches the child's creation order; startRippleAnimation derives each
        // start delay from it.
        animatorSets.add(animSet);
    }

    /**
     * 开始水波纹动画
     */
    public void startRippleAnimation() {
        // Skips when nothing was built or a run is already in progress.
        if (animatorSets.size() == 0 || animationRunning){
            return;
        }
        animationRunning = true;
        // 将显示设置为可见状态,默认是不可见
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof RippleView) {
                childView.setVisibility(VISIBLE);
            }
        }
        // 开始动画
        for (int i=0; i<animatorSets.size(); i++){
            final AnimatorSet animSet = animatorSets.get(i);
            // For 3 ripples at 600 ms the sets start at 0, 600 and 1200 ms.
            animSet.setStartDelay(animDelay * i);//设置延迟
            animSet.start();
        }
    }

    /**
     * 结束水波纹动画
     */
    public void stopRippleAnimation() {
        if (animatorSets.size() ==0 || animationRunning == false){
            return;
        }
        // 结束动画
        for (int i=0; i<animatorSets.size(); i++){
            final AnimatorSet animSet = animatorSets.get(i);
            try {
                // Each set is ended in its own try, so one failure does not stop the rest from
                // ending or the children from being hidden.
                animSet.end();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 将显示设置为不可见状态
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof RippleView) {
                childView.setVisibility(INVISIBLE);
            }
        }
        // Cleared last so a later startRippleAnimation is allowed to run.
        animationRunning = false;
    }

    private class RippleView extends View {
        private Paint mPaint = new Paint();
        public RippleView(Context context) {
            super(context);
            // Hidden until startRippleAnimation makes it visible.
            setVisibility(View.INVISIBLE);
            initPaint();
        }

        private void initPaint(){
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(rippleColor);
            // Intervals alternate on and off lengths, giving 3-px dashes separated by 16-px gaps.
            mPaint.setPathEffect(new DashPathEffect(new float[]{3, 16, 3, 16, 3, 16}, 0));
            mPaint.setStrokeWidth(rippleWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Without a radius attribute a 300×600 view gets radius 50, a sixth of its shorter
            // side.
            int mRadius = rippleRadius == 0? Math.min(getWidth(),getHeight())/6:rippleRadius;
            canvas.drawCircle(getWidth()/2, getHeight()/2, mRadius, mPaint);
            System.out.println("RippleView:onDraw");
        }
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: at density 2.0, 1.3 dp gives 2.6 + 0.5 =
        // 3.1, so 3 px.
        return (int) (dipValue * scale + 0.5f);
    }

}
