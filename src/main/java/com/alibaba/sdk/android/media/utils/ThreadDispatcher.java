package com.alibaba.sdk.android.media.utils;

import java.util.concurrent.BlockingQueue;

/**
 * The class you can run your Runnable task which has been Package your Runnable task's Thread<br/>
 */
public final class ThreadDispatcher extends Thread {
    private static final String TAG = "ThreadDispatcher";

    /** The queue of tasks */
    private final BlockingQueue<Runnable> mQueue;

    /**
     * Configuration Queue Use
     */
    public ThreadDispatcher(BlockingQueue<Runnable> queue) {
        mQueue = queue;
    }

    /**
     * Runs forever. Interrupts only restart the wait, so this thread never ends by itself.
     */
    @Override
    public final void run() {
        // Lowers priority so queued work does not compete with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Runnable request;
            // Take task from the blocking queue
            try {
                do {
                    request = mQueue.take();
                } while (request == null);
            } catch (InterruptedException e) {
                continue;
            }
            try {
                request.run();
            } catch (Throwable e) {
                MediaLog.e(TAG, "runnable.run()   error:" + e.toString());
                MediaLog.printStack(e);
            }
        }
    }
}
