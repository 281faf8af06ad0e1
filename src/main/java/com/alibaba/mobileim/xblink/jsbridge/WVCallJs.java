package com.alibaba.mobileim.xblink.jsbridge;

/**
 * Answers a call made on an object added with addJsObject; callback is the call's context.
 */
public class WVCallJs {

    public static void callSuccess(Object callback, String json) {
        if (callback instanceof WVCallBackContext) {
            ((WVCallBackContext) callback).success(json);
        }
    }

    public static void callFailure(Object callback, String json) {
        if (callback instanceof WVCallBackContext) {
            ((WVCallBackContext) callback).error(json);
        }
    }
}
