/*
 * Gates each call on the process-wide level sLevel before handing it to android.util.Log. A
 * message goes out when its priority is at least sLevel. With WARN, for example, v, d and i are
 * dropped, and w and e are written.
 */
package com.alibaba.tcms.utils;

import android.util.Log;

/**
 * The push service's log, with a level of its own.
 */
public class PushLog {

    /**
     * The debug default drops only verbose output.
     */
    private static int sLevel = Log.DEBUG;

    public static void initLogLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= Log.VERBOSE) {
            // String.valueOf turns a null message into the text "null".
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.WARN) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (sLevel <= Log.ERROR) {
            // With no message given, the throwable's own string is used as the message.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
