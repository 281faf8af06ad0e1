package com.alibaba.wxlib.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process's shared pool for background work. Work waits on answers in it (the push service's,
 * up to 20 s, and the network's), so a pool whose threads are all busy takes another one rather
 * than queueing the work behind them.
 */
public class WXThreadPoolMgr extends ThreadPoolExecutor {

    private static final int CORE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static volatile WXThreadPoolMgr sInstance;
    private static final java.util.concurrent.ExecutorService sSerial = java.util.concurrent.Executors.newSingleThreadExecutor();

    private WXThreadPoolMgr() {
        super(CORE, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "wx-threadpool-" + mCount.incrementAndGet());
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        });
        allowCoreThreadTimeOut(true);
    }

    public static WXThreadPoolMgr getInstance() {
        if (sInstance == null) {
            synchronized (WXThreadPoolMgr.class) {
                if (sInstance == null) {
                    sInstance = new WXThreadPoolMgr();
                }
            }
        }
        return sInstance;
    }

    public void doAsyncRun(Runnable runnable) {
        execute(runnable);
    }

    /**
     * inOrder runs the work on a single background thread, after the work posted before it.
     */
    public void doAsyncRun(Runnable runnable, boolean inOrder) {
        if (inOrder) {
            sSerial.execute(runnable);
        } else {
            execute(runnable);
        }
    }

    public void post(Runnable runnable) {
        execute(runnable);
    }
}
