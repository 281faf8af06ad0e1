/*
 * Runs a task on the main thread and blocks the calling thread until it has finished. The task is
 * posted to a main-looper Handler, and the caller waits on this object's monitor until the posted
 * wrapper sets mExecuteFinished and calls notify. syncRun must not be called on the main thread
 * itself, because that thread would be waiting and could never run the posted task.
 */
package com.alibaba.mobileim.utility;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * 将任务放到主线程同步执行
 */
public class SyncRunInMainThread {

    private final static String TAG = "SyncRunInMainThread";

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's monitor. It is reset before each post and set only by the posted
     * wrapper after the task returns.
     */
    private boolean mExecuteFinished;

    public void syncRun(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (this) {
            mExecuteFinished = false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                synchronized (SyncRunInMainThread.this) {
                    mExecuteFinished = true;
                    SyncRunInMainThread.this.notify();
                }
            }
        });
        try {
            synchronized (this) {
                // The loop covers a task that finishes before the caller reaches wait: the flag is
                // already true, so the caller never waits. It also re-waits after a spurious
                // wakeup.
                while (mExecuteFinished == false) {
                    SyncRunInMainThread.this.wait();
                }
            }
        } catch (InterruptedException e) {
            WxLog.w(TAG, e);
        }
    }

}
