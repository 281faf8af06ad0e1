package com.alibaba.wxlib.thread.priority;

import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background work: local work (database, files) on a small pool of its own so it is not
 * held up by network calls, which go to the shared pool.
 */
public class WxDefaultExecutor {

    private static final WxDefaultExecutor sInstance = new WxDefaultExecutor();

    private final ExecutorService mLocal = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WxLocal-" + mCount.incrementAndGet());
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });

    public static WxDefaultExecutor getInstance() {
        return sInstance;
    }

    /** runs local work (disk, database) */
    public void executeLocal(Runnable runnable) {
        if (runnable != null) {
            mLocal.execute(runnable);
        }
    }

    /** runs network work */
    public void executeRemote(Runnable runnable) {
        if (runnable != null) {
            WXThreadPoolMgr.getInstance().execute(runnable);
        }
    }
}
