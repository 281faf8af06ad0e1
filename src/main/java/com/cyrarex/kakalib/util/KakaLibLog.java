package com.cyrarex.kakalib.util;

import android.util.Log;

/**
 * The scan SDK's log, written only while switched on (not in release mode).
 */
public class KakaLibLog {

    private static boolean logOn = true;

    public static void setLogSwitcher(boolean on) {
        logOn = on;
    }

    public static void Logd(String tag, String msg) {
        if (logOn) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void Logi(String tag, String msg) {
        if (logOn) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void Loge(String tag, String msg) {
        if (logOn) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
