/*
 * Wraps one shared single-thread executor behind a static instance, so every runnable passed to
 * execute runs on the same background thread, one after another.
 */
package com.alibaba.mobileim.roam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 漫游任务的单线程池，任务按提交顺序逐个执行
 */
public class SingleTaskThreadPool {

    private static final SingleTaskThreadPool sInstance = new SingleTaskThreadPool();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static SingleTaskThreadPool getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
