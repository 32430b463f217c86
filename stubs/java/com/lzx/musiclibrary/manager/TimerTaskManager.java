// Stand-in for MusicLibrary 1.3.3 (not served): runs the progress task on the main thread every second.
package com.lzx.musiclibrary.manager;

import android.os.Handler;
import android.os.Looper;

public class TimerTaskManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(this, 1000);
        }
    };

    public void setUpdateProgressTask(Runnable task) {
        this.task = task;
    }

    public void scheduleSeekBarUpdate() {
        stopSeekBarUpdate();
        handler.postDelayed(tick, 100);
    }

    public void stopSeekBarUpdate() {
        handler.removeCallbacks(tick);
    }

    public void onRemoveUpdateProgressTask() {
        stopSeekBarUpdate();
    }
}
