package com.alibaba.wxlib.thread.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A Handler on a thread of its own; priority is the thread's (1 lowest, 10 highest).
 */
public class WXAsyncHandler extends Handler {

    public WXAsyncHandler(String threadName, int priority) {
        super(startLooper(threadName, priority));
    }

    private static Looper startLooper(String threadName, int priority) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        thread.start();
        return thread.getLooper();
    }
}
