package com.obvizo.v2.core.common.utils;

/**
 * A network task for GBThreadPoolExecutor: subclasses implement run() and read the URL from mUrl.
 */
public abstract class DownloadRunnable implements Runnable {

    public final int mPriority;
    public final String mUrl;

    public DownloadRunnable(int priority, String url) {
        mPriority = priority;
        mUrl = url;
    }
}
