/*
 * Forwards each log level, and the log upload, to WxLog with the same arguments, so library code
 * logs through one place. It keeps no state and does no filtering of its own.
 */
package com.alibaba.wxlib.log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * The log of the shared library code; it writes through the SDK's log.
 */
public class BaseLog {

    public static void v(String tag, String msg) {
        WxLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        WxLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        WxLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        WxLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        WxLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        WxLog.e(tag, msg, tr);
    }

    public static void uploadIMLog(String fileName, IWxCallback callback) {
        WxLog.uploadIMLog(fileName, callback);
    }
}
