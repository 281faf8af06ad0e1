package com.alipay.apmobilesecuritysdk.util;

import android.os.Process;

import java.util.LinkedList;

/**
 * A executor which make the task run in serial.
 */
public class SerialExecutor {
    /** the instance */
    private static SerialExecutor instance = new SerialExecutor();
    
    /** worker*/
    private Thread     worker  = null;
    
    /** tasks */
    private LinkedList<Runnable> tasks   = new LinkedList<Runnable>();

    /**
     * Get instance
     */
    public static SerialExecutor getInstance() {
        return instance;
    }

    /**
     * Add task and make it run in serial
     * @param task the task
     */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
        // At most one worker runs at a time, so tasks run one by one in the order added.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                        // The worker drains the queue and then ends. A later execute starts a new
                        // one: the worker is cleared under the lock in the step that finds the
                        // queue empty.
                        while (true) {
                            Runnable task;
                            synchronized (SerialExecutor.this) {
                                if (tasks.isEmpty()) {
                                    worker = null;
                                    break;
                                }
                                task = tasks.pollFirst();
                            }
                            if (task != null)
                                task.run();
                        }
                    } catch (Exception e) {
                    } finally {
                        // Cleared, unless a newer worker has started, so the next execute creates a
                        // fresh worker after a task throws.
                        synchronized (SerialExecutor.this) {
                            if (worker == Thread.currentThread())
                                worker = null;
                        }
                    }
                }
            });
            worker.start();
        }
    }
}
