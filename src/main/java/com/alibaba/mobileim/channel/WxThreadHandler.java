/*
 * Lazily creates one process-wide HandlerThread, which is started inside the constructor. Callers
 * post work through getHandler. Tasks then run one at a time, in order, on that thread.
 */
package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a Looper, for work that must run in order off the main thread.
 */
public class WxThreadHandler {

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance
     * to another thread.
     */
    private static volatile WxThreadHandler sInstance;
    private final HandlerThread mThread;
    private final Handler mHandler;

    private WxThreadHandler() {
        mThread = new HandlerThread("wx-thread-handler");
        mThread.start();
        // getLooper waits until the started thread has prepared its looper, so start must come
        // first.
        mHandler = new Handler(mThread.getLooper());
    }

    public static WxThreadHandler getInstance() {
        if (sInstance == null) {
            synchronized (WxThreadHandler.class) {
                if (sInstance == null) {
                    sInstance = new WxThreadHandler();
                }
            }
        }
        return sInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Looper getLooper() {
        return mThread.getLooper();
    }
}
