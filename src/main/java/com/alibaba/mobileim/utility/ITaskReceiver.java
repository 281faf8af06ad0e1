package com.alibaba.mobileim.utility;

import android.content.Context;

/**
 * Runs tasks the SDK hands to the app: a self-help menu click, an online-status refresh and the
 * like, calling finishCallBack when done.
 */
public interface ITaskReceiver {
    void onTaskBegin(Context context, int type, Object data, Runnable finishCallBack);

    void onTaskBegin(int type, Object data, Runnable finishCallBack);

    Object getCustomData(int type, Object... params);
}
