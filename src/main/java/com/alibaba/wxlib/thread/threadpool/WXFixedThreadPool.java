/*
 * Wraps a thread pool with a fixed number of threads, named from the given name plus a counter,
 * such as name-1 and name-2. Work beyond the thread count waits in an unbounded queue instead of
 * being rejected.
 */
package com.alibaba.wxlib.thread.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WXFixedThreadPool {

    private final ThreadPoolExecutor mExecutor;

    public WXFixedThreadPool(final String name, int threads) {
        mExecutor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, name + "-" + mCount.incrementAndGet());
                    }
                });
        // Lets idle threads end after 60 seconds, so an unused pool shrinks to no threads until
        // new work arrives.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return mExecutor;
    }
}
