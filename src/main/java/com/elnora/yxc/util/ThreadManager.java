package com.elnora.yxc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the app's shared worker pool for short tasks (uploads, upgrade checks, push requests).
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();
    private ExecutorService mShortPool;

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The shared pool for short tasks, made on first use: up to 4 threads, idle ones end after 30 s.
     */
    public synchronized ExecutorService createShortPool() {
        if (mShortPool == null) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
            mShortPool = pool;
        }
        return mShortPool;
    }
}
