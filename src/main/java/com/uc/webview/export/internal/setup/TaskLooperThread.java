/*
 * HandlerThread that, once its looper is ready, gives the root task a TaskHandler on that looper
 * and posts the task itself as the first message.
 */
package com.uc.webview.export.internal.setup;

import android.os.HandlerThread;

final class TaskLooperThread extends HandlerThread {
    final UCAsyncTask task;

    TaskLooperThread(UCAsyncTask task, String name, int priority) {
        super(name, priority);
        this.task = task;
    }

    protected final void onLooperPrepared() {
        UCAsyncTask rootTask = this.task;
        rootTask.handler = new TaskHandler(this, this.getLooper());
        rootTask.handler.post((Runnable)this.task);
    }
}
