/*
 * Keeps one background HandlerThread named xpush-notification; getHandler starts it on demand,
 * while getLooper never does and gives null before init.
 */
package com.alibaba.tcms.notice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The thread on which push notifications are prepared.
 */
public class XPushHandlerThread {

    private static final XPushHandlerThread sInstance = new XPushHandlerThread();
    private HandlerThread mThread;
    private Handler mHandler;

    public static XPushHandlerThread getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        // A thread that has ended is replaced with a new thread and Handler, so Handlers taken
        // earlier still point at the old, dead looper.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("xpush-notification");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    public synchronized Handler getHandler() {
        init();
        return mHandler;
    }

    public synchronized Looper getLooper() {
        return mThread == null ? null : mThread.getLooper();
    }
}
