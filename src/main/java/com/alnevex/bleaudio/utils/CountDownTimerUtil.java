/*
 * Counts down to a deadline that start fixes. A tick runnable is posted to a Handler on the main
 * looper. Each run compares the deadline with elapsed realtime: if time is left, it calls onTick
 * and re-posts itself; otherwise it calls onFinish. Both callbacks therefore run on the main
 * thread. cancel sets a flag and removes any pending tick.
 */
package com.alnevex.bleaudio.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Like android.os.CountDownTimer, but it ticks on the main looper, so it can be built and started
 * on any thread (callers start it on pool threads that have no Looper).
 */
public abstract class CountDownTimerUtil {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    /**
     * volatile because start and cancel may run on threads other than the main thread, where the
     * tick reads it.
     */
    private volatile boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
            } else {
                onTick(left);
                // Waits the shorter of the interval and the time left, so the last wait ends at
                // the deadline. With 3500 ms left and a 1000 ms interval, ticks come at about
                // 3500, 2500, 1500 and 500 ms, then onFinish.
                handler.postDelayed(this, Math.min(left, countDownInterval));
            }
        }
    };

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized CountDownTimerUtil start() {
        cancelled = false;
        // elapsedRealtime is not moved by wall-clock changes, so changing the clock does not shift
        // the deadline.
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        // Removing any queued tick first means a restart never leaves two tick chains running.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
