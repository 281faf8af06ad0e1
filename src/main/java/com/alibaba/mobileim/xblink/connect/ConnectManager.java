/*
 * Runs a blocking HttpConnector GET on WVThreadPool and passes the resulting HttpResponse to the
 * listener on that worker. Failures are not raised as errors: the listener still gets onFinish,
 * with a response whose code is 0 or non-200.
 */
package com.alibaba.mobileim.xblink.connect;

import com.alibaba.mobileim.xblink.thread.WVThreadPool;

/**
 * Runs GET requests in the background and hands the response to the listener.
 */
public class ConnectManager {

    private static final ConnectManager sInstance = new ConnectManager();

    public static ConnectManager getInstance() {
        return sInstance;
    }

    public void connect(final String url, final HttpConnectListener<HttpResponse> listener) {
        WVThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = new HttpConnector().syncConnect(url);
                if (listener != null) {
                    // The id is always 0, and onError is never called from here.
                    listener.onFinish(response, 0);
                }
            }
        });
    }
}
