package com.alibaba.tcms;

/**
 * The answer to an asynchronous push service call.
 */
public interface TCMCallback<T> {

    void onSuccess(T result);

    void onError(int code, String info);
}
