/*
 * Passes messages from verbose up to error level to the Android log only while a process-wide
 * static switch is on. Every call is dropped otherwise.
 */
package com.alibaba.mobileim.xblink.util;

import android.util.Log;

/**
 * Log of the hybrid web container; silent until setLogSwitcher(true).
 */
public class TaoLog {

    /**
     * Static, so one setLogSwitcher call changes logging for every caller. It is a plain field
     * with no synchronization.
     */
    private static boolean sLogOn = false;

    public static void setLogSwitcher(boolean on) {
        sLogOn = on;
    }

    public static boolean getLogStatus() {
        return sLogOn;
    }

    public static void v(String tag, String msg) {
        if (sLogOn) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLogOn) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogOn) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogOn) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogOn) {
            Log.e(tag, msg);
        }
    }
}
