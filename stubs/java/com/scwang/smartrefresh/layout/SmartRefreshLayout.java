// Stand-in for SmartRefreshLayout 1.0.x (not served): holds one content view; a pull down at its top refreshes, a pull up at its end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int slop, trigger;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true, enableLoadmore = true, autoLoadmore, loadmoreFinished, busy;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first child is measured and laid out, so header or footer children, which the
        // library places around the content, get no size here.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, b - t);
    }

    /** 1 for a pull down at the top, -1 for a pull up at the end, 0 otherwise. */
    private int pull(float dy) {
        View content = getChildAt(0);
        if (busy) {
            return 0;
        } else if (dy > slop && enableRefresh && !content.canScrollVertically(-1)) {
            return 1;
        } else if (dy < -slop && enableLoadmore && !loadmoreFinished && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        int pull = pull(dy);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                getChildAt(0).setTranslationY(pull == 0 ? 0 : dy / 2);
                break;
            case MotionEvent.ACTION_UP:
                getChildAt(0).setTranslationY(0);
                // An unset listener throws here, while the library, finding no listener, finishes
                // the refresh or load-more by itself after a delay.
                if (pull > 0 && dy > trigger) {
                    start(1);
                    refreshListener.onRefresh(this);
                } else if (pull < 0 && (autoLoadmore || -dy > trigger)) {
                    start(-1);
                    loadmoreListener.onLoadmore(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getChildAt(0).setTranslationY(0);
                break;
        }
        return true;
    }

    /** Keeps the content shifted while the refresh or load-more runs, as its indicator. */
    private void start(int direction) {
        busy = true;
        getChildAt(0).setTranslationY(direction * trigger / 2);
    }

    private void finish() {
        busy = false;
        getChildAt(0).setTranslationY(0);
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public void finishRefresh() {
        finish();
    }

    @Override
    public void finishLoadmore() {
        finish();
    }

    @Override
    public void setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /** With it on, any pull up at the end loads more, however short. */
    public void setEnableAutoLoadmore(boolean enable) {
        // The library loads more as soon as the content scrolls to its end, with no pull at all;
        // this still waits for a released pull up.
        autoLoadmore = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }
}
