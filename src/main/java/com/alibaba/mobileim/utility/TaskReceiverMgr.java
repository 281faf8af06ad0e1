/*
 * A process-wide singleton that forwards task requests and custom-data lookups to one receiver
 * supplied by the host. If no receiver is set, both beginTask overloads do nothing and
 * getCustomData returns null. setTaskReceiver replaces any earlier receiver, and passing null
 * clears it.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;

/**
 * 宿主App负责处理任务的代理
 */
public class TaskReceiverMgr {
    private static TaskReceiverMgr s_Instance = new TaskReceiverMgr();

    public static TaskReceiverMgr getInstance() {
        return s_Instance;
    }

    public void beginTask(int taskType, Object taskData, Runnable runnable) {
        if (mReceiver != null) {
            mReceiver.onTaskBegin(taskType, taskData, runnable);
        }
    }

    public void beginTask(Context context, int taskType, Object taskData, Runnable runnable) {
        if (mReceiver != null) {
            mReceiver.onTaskBegin(context, taskType, taskData, runnable);
        }
    }

    public void setTaskReceiver(ITaskReceiver receiver) {
        mReceiver = receiver;
    }

    public Object getCustomData(int dataType, Object... params) {
        if (mReceiver != null) {
            return mReceiver.getCustomData(dataType, params);
        } else {
            return null;
        }
    }

    /**
     * The single receiver shared by all callers of the singleton; it may be null.
     */
    private ITaskReceiver mReceiver;

}
