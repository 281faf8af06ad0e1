/*
 * Handler on a task's looper thread that runs posted UCAsyncTask runnables and reports their
 * lifecycle through the task's named callbacks. A dispatch may sleep for the task's delay, blocks
 * while the root task is paused, and runs the task unless it has stopped or failed. Failures are
 * stored as a UCSetupException. Finished tasks report their outcome, then completion moves up
 * through the parent tasks; finally the next queued subtask is posted, or the root's
 * invokeO(10008) is called.
 */
package com.uc.webview.export.internal.setup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import com.uc.webview.export.cyclone.CostTimer;

// Runs queued tasks one after another and walks up to the parent task when a task's queue is empty.
final class TaskHandler extends Handler {
    final TaskLooperThread looperThread;
    /**
     * The task that is running or finishing; it carries over between messages, and setting it to
     * its parent is how the completion walk climbs the tree.
     */
    private UCAsyncTask currentTask = null;

    TaskHandler(TaskLooperThread thread, Looper looper) {
        super(looper);
        this.looperThread = thread;
    }

    public final void dispatchMessage(Message message) {
        Integer lock;
        boolean flag;
        try {
            // Costs are timed only if the static recordCost casts to true; any failure turns
            // timing off.
            flag = (Boolean)UCAsyncTask.recordCost;
        } catch (Throwable e) {
            flag = false;
        }

        CostTimer timer = null;
        if(flag) {
            timer = new CostTimer();
        }else{
            timer = null;
        }

        try {
            Runnable callback = message.getCallback();
            if(callback instanceof UCAsyncTask){
                this.currentTask = (UCAsyncTask)callback;
                // A positive delay blocks this looper thread before "start"; an interruption is
                // swallowed, and afterDelay still runs.
                long delay = this.currentTask.delay;
                if (delay > 0L) {
                    try {
                        Thread.sleep(this.currentTask.delay);
                    } catch (Throwable e) {
                    }
                    UCAsyncTask.afterDelay(this.currentTask);
                }

                this.currentTask.callback("start");
            }

            // A stopped task skips the pause wait and its own run, but still goes through the
            // completion walk below.
            synchronized (this.currentTask.stateLock) {
                if (this.currentTask.stopped) {
                    message = null;
                }
            }

            if (message != null) {
                UCAsyncTask pausedTask = this.currentTask;
                // The pause flag is read from the root task; the thread waits on the root's state
                // lock with the largest long timeout, so it stays blocked until woken and then
                // reports "resume".
                synchronized (this.looperThread.task.stateLock) {
                    if (this.looperThread.task.paused) {
                        UCAsyncTask.beforePause(this.looperThread.task);
                        pausedTask.callback("pause");
                        this.looperThread.task.stateLock.waitFor(9223372036854775807L);
                        pausedTask.callback("resume");
                    }
                }
            }

            if (message != null && this.currentTask.mException == null) {
                super.dispatchMessage(message);
                UCAsyncTask task = this.currentTask;
                if (task != null) {
                    synchronized (task.progressLock) {
                        // The percentage is the finished count divided by invokeO(10014), times
                        // 100; for example, 3 of 4 gives 75.
                        task.mPercent = (int)((float)(++task.finishedCount) * 100.0F / (float)((Integer)task.invokeO(10014)).intValue());
                    }

                    task.callback("progress");
                }
            }
        } catch (Throwable e) {
            UCAsyncTask failedTask = this.currentTask;
            Object error = e;
            // Any other Throwable is wrapped, so mException holds a UCSetupException;
            // invoke(10012) then runs under the progress lock, and failures it throws are dropped.
            if (!(error instanceof UCSetupException)) {
                error = new UCSetupException(e);
            }

            failedTask.mException = (UCSetupException) error;

            try {
                Integer failedLock = this.currentTask.progressLock;
                synchronized (failedLock) {
                    this.currentTask.invoke(10012);
                }
            } catch (Throwable ignored) {
            }
        }

        UCAsyncTask measuredTask = null;

        try {
            if ((Boolean)UCAsyncTask.recordCost) {
                measuredTask = this.currentTask;
            } else {
                measuredTask = null;
            }
        } catch (Throwable e) {
        }

        while(true) {
            lock = this.currentTask.progressLock;
            synchronized(lock) {
                boolean failed;
                stopCheck: {
                    // A task that has failed or stopped gets invoke(10012) under its progress lock
                    // before its subtasks are checked.
                    if(this.currentTask.mException == null){
                        failed = false;
                    }else{
                        failed = true;
                    }

                    flag = this.currentTask.stopped;

                    if(!failed && !flag){
                        break stopCheck;
                    }

                    this.currentTask.invoke(10012);
                }

                finishTask: {
                    // A task with queued subtasks is not finished yet; the loop exits so that its
                    // next subtask gets posted.
                    if( this.currentTask.subTasks != null && !this.currentTask.subTasks.isEmpty()){
                        break finishTask;
                    }

                    // A stopped task reports only "stop" and then "die", even if it also failed;
                    // any other task reports "exception" or "success", then "gone" and "die".
                    if(flag){
                        this.currentTask.callback("stop");
                    } else{
                        if (failed) {
                            this.currentTask.callback("exception");
                        } else {
                            this.currentTask.callback("success");
                        }

                        this.currentTask.callback("gone");
                    }

                    this.currentTask.callback("die");
                    this.currentTask = this.currentTask.parent;
                    UCAsyncTask parentTask = this.currentTask;
                    if (parentTask != null) {
                        synchronized(parentTask.progressLock){
                            parentTask.mPercent = (int)((float)(++parentTask.finishedCount) * 100.0F / (float)((Integer)parentTask.invokeO(10014)).intValue());
                        }

                        parentTask.callback("progress");
                    }

                    // Continuing checks the parent, so a chain of ancestors with no subtasks left
                    // all finish in one dispatch.
                    if(this.currentTask != null){
                        continue;
                    }
                }
            }

            if (this.currentTask != null) {
                this.looperThread.task.handler.post((Runnable)this.currentTask.subTasks.poll());
            } else {
                // Reached only when the walk has moved past the top task, so the whole tree has
                // finished.
                this.looperThread.task.invokeO(10008);
            }

            try {
                if ((Boolean)UCAsyncTask.recordCost) {
                    // Each entry pairs the measured task's simple class name, or "null", with the
                    // timer's wall-clock and CPU milliseconds.
                    this.looperThread.task.costs.add(
                            new Pair(
                                    measuredTask == null ? "null" : measuredTask.getClass().getSimpleName(),
                                    new Pair<>(timer.getMilis(), timer.getMilisCpu())
                            ));
                    this.looperThread.task.callback("cost");
                }
            } catch (Throwable e) {
            }

            return;
        }
    }
}
