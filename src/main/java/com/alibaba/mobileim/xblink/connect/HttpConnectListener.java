package com.alibaba.mobileim.xblink.connect;

/**
 * Told when a request of the web container finishes, or fails with a code and message.
 */
public abstract class HttpConnectListener<T> {

    public abstract void onFinish(T data, int id);

    public void onError(int code, String message) {
    }
}
