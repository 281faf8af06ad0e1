package com.alibaba.mobileim.channel.flow;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.log.flow.ProcessResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs its tasks one after another on a thread of its own and reports each to its callback on
 * the main thread. A failed task whose result asks for it (needBreak) ends the run; a run can be
 * canceled, after which no further task starts. The same flow may be executed again.
 */
public class TaskFlow {

    private static final String TAG = "TaskFlow";

    private static class Task {
        final TaskProcessor processor;
        final TaskCallback callback;

        Task(TaskProcessor processor, TaskCallback callback) {
            this.processor = processor;
            this.callback = callback;
        }
    }

    private final List<Task> mTasks = new ArrayList<Task>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** the cancel flag of the current run; each run gets its own */
    private volatile AtomicBoolean mCanceled = new AtomicBoolean(false);
    private Thread mThread;

    public static TaskFlow createInstance() {
        return new TaskFlow();
    }

    public synchronized void addTask(TaskProcessor processor, TaskCallback callback) {
        if (processor != null) {
            mTasks.add(new Task(processor, callback));
        }
    }

    public synchronized int getTaskSize() {
        return mTasks.size();
    }

    public synchronized void execute() {
        cancel(false);
        final AtomicBoolean canceled = new AtomicBoolean(false);
        mCanceled = canceled;
        final List<Task> tasks = new ArrayList<Task>(mTasks);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runTasks(tasks, canceled);
            }
        }, "TaskFlow");
        mThread.start();
    }

    private void runTasks(List<Task> tasks, final AtomicBoolean canceled) {
        final int size = tasks.size();
        for (int i = 0; i < size && !canceled.get(); i++) {
            final Task task = tasks.get(i);
            final int index = i;
            final String desc = task.processor.getTaskDesc();
            post(canceled, new Runnable() {
                @Override
                public void run() {
                    if (task.callback != null) {
                        task.callback.processTaskInfo(desc, index);
                    }
                }
            });
            ProcessResult result;
            try {
                result = task.processor.process();
            } catch (RuntimeException e) {
                WxLog.w(TAG, "task " + desc + " failed", e);
                result = ProcessResult.fail(ProcessResult.ERROR_IO, e.getMessage(), false, null);
            }
            if (result == null) {
                result = new ProcessResult(true);
            }
            final ProcessResult r = result;
            final int progress = (i + 1) * 100 / size;
            post(canceled, new Runnable() {
                @Override
                public void run() {
                    if (task.callback != null) {
                        task.callback.callback(r, progress, index);
                    }
                }
            });
            if (!r.success && r.needBreak) {
                break;
            }
        }
    }

    private void post(AtomicBoolean canceled, Runnable r) {
        if (!canceled.get()) {
            mMainHandler.post(r);
        }
    }

    /**
     * Stops the run: no further task starts; with mayInterruptIfRunning the running one is
     * interrupted too.
     */
    public synchronized void cancel(boolean mayInterruptIfRunning) {
        mCanceled.set(true);
        if (mayInterruptIfRunning && mThread != null) {
            mThread.interrupt();
        }
    }

    /** whether the last run was canceled (the name is kept as callers know it) */
    public boolean isCaceled() {
        return mCanceled.get();
    }

    public boolean isCanceled() {
        return mCanceled.get();
    }
}
