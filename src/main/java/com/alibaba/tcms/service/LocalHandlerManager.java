/*
 * Keeps one process-wide background thread with a Handler bound to its looper, created lazily and
 * dropped on quit. Every method is synchronized on the single instance, so start, lookup and quit
 * never interleave.
 */
package com.alibaba.tcms.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The push service's own background thread.
 */
public class LocalHandlerManager {

    private static final LocalHandlerManager sInstance = new LocalHandlerManager();
    private HandlerThread mThread;
    private Handler mHandler;

    public static LocalHandlerManager getInstance() {
        return sInstance;
    }

    /**
     * Calling this again while the thread runs does nothing. After quit, the next call starts a
     * fresh thread.
     */
    public synchronized void initHandler() {
        if (mThread == null) {
            mThread = new HandlerThread("tcms-local");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /**
     * null before initHandler and after quit.
     */
    public synchronized Handler getHandler() {
        return mHandler;
    }

    /**
     * Clearing both fields makes getHandler return null until initHandler runs again.
     */
    public synchronized void quit() {
        if (mThread != null) {
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }
}
