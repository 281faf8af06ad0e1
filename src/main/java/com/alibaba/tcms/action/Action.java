package com.alibaba.tcms.action;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * One command of the push service: its parameter is parsed from the request's query and the
 * answer goes to the caller's receiver.
 */
public interface Action<T> {

    void setContext(Context context);

    T parser(String data);

    void process(T param, ResultReceiver receiver);

    /**
     * Whether the command needs the push connection to be up.
     */
    boolean checkLogin();
}
