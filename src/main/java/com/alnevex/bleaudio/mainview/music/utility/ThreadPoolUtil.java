/*
 * Holds one eagerly built executor for the process. submit hands each task to a cached pool that
 * reuses idle threads or starts new ones, so no task waits behind another.
 */
package com.alnevex.bleaudio.mainview.music.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池。有的任务会阻塞数分钟（SCO 重连、等待语音初始化），所以按需新开线程，不排队
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    public void submit(Runnable task) {
        // execute is used, so an exception thrown by a task is not kept in a Future.
        pool.execute(task);
    }
}
