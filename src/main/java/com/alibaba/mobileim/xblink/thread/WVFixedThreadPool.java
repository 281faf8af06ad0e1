package com.alibaba.mobileim.xblink.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread for package updates, so they run one after another.
 */
public class WVFixedThreadPool {

    private static final WVFixedThreadPool sInstance = new WVFixedThreadPool();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static WVFixedThreadPool getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
