// Stand-in for the crash reporter's log: to Logcat.
package com.alibaba.motu.crashreporter.logger;

import android.util.Log;

public class MotuLogger {
    private static final String TAG = "MotuCrashReporter";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
