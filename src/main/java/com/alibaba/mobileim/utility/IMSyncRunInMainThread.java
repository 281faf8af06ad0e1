/*
 * Runs a non-null task inline when already on the main thread; anything else, a null task
 * included, goes to the inherited syncRun.
 */
package com.alibaba.mobileim.utility;

import android.os.Looper;

/**
 * 将任务放到主线程同步执行；已在主线程时直接执行
 */
public class IMSyncRunInMainThread extends SyncRunInMainThread {

    @Override
    public void syncRun(Runnable runnable) {
        if (runnable != null && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            super.syncRun(runnable);
        }
    }
}
