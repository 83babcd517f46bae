/*
 * Lazily creates one shared pool of four threads; instance() is synchronized, so concurrent first
 * calls still build a single pool.
 */
package com.obvizo.v2.core.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's fixed pool of worker threads for network tasks.
 */
public class GBThreadPoolExecutor extends ThreadPoolExecutor {

    private static final int POOL_SIZE = 4;
    private static GBThreadPoolExecutor sInstance;

    private GBThreadPoolExecutor() {
        // Core and maximum size are equal and the queue is unbounded, so a fifth task waits in
        // line instead of starting a new thread.
        super(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static synchronized GBThreadPoolExecutor instance() {
        if (sInstance == null) {
            sInstance = new GBThreadPoolExecutor();
        }
        return sInstance;
    }
}
