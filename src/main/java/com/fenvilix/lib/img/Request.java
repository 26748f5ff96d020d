/*
 * Holds one image request (a URL, a cache directory and a task to run) plus a status whose reads
 * and writes are synchronized on the request.
 */
package com.fenvilix.lib.img;

import java.io.File;

public final class Request {
    /**
     * Starts as WAIT and is touched only through the synchronized accessors.
     */
    private Status mStatus = Status.WAIT;
    private final String mUrl;
    private final File mCacheDir;
    private final Runnable mRunnable;

    public Request(String pUrl, File pDir) {
        mUrl = pUrl;
        mCacheDir = pDir;
        mRunnable = getDefaultRunnable();
    }

    public Request(String pUrl, File pDir, Runnable pRunnable) {
        mUrl = pUrl;
        mCacheDir = pDir;
        mRunnable = pRunnable;
    }

    public synchronized void setStatus(Status s) {
        mStatus = s;
    }

    public synchronized Status getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    public Runnable getRunnable() {
        // Returns a new no-op task when the three-argument constructor was given a null Runnable.
        return (mRunnable != null ? mRunnable : getDefaultRunnable());
    }

    public Runnable getDefaultRunnable() {
        return new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    public static enum Status {
        WAIT, LOADING, LOADED
    }
}
