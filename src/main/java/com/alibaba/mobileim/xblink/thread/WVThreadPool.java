package com.alibaba.mobileim.xblink.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads of the web container: downloads and cache work.
 */
public class WVThreadPool {

    private static final WVThreadPool sInstance = new WVThreadPool();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static WVThreadPool getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
