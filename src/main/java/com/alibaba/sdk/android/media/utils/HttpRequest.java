/*
 * Holds the fixed settings of one HTTP call (method, URL, headers, body, user agent and timeouts)
 * and a mutable retry budget that isNeedRetry uses up.
 */
package com.alibaba.sdk.android.media.utils;

import java.util.HashMap;

public class HttpRequest {
    public HttpRequest(Method method, String url, HashMap<String, String> headers, ByteArrayEntity entity, String userAgent, int readTimeout, int connectTimeout, int retryCount) {
        this.mMethod = method;
        this.mUrl = url;
        this.mHeaders = headers;
        this.mEntity = entity;
        this.mUserAgent = userAgent;
        this.mReadTimeout = readTimeout;
        this.mConnectTimeout = connectTimeout;
        this.mRetryCounts = retryCount;
    }

    public enum Method {
        GET("GET"),
        POST("POST");

        public final String format;

        Method(String method) {
            format = method;
        }
    }

    public final String mUrl;
    public final Method mMethod;
    public final HashMap<String, String> mHeaders;
    public final ByteArrayEntity mEntity;
    public final String mUserAgent;
    public final int mReadTimeout;
    public final int mConnectTimeout;
    public int mRetryCounts; // 重试次数

    /**
     * 检查是否还可以重试
     */
    public synchronized boolean isNeedRetry() {
        // Each true answer spends one retry, so a budget of 2 gives true, true, then false from
        // then on, and zero or negative gives false at once. The method is synchronized so two
        // threads cannot both spend the last retry.
        if (mRetryCounts > 0) {
            mRetryCounts--;
            return true;
        } else {
            return false;
        }
    }
}
