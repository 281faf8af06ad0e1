/*
 * Writes warnings to the Android log with no on/off switch.
 */
package com.cyvomex.util;

import android.util.Log;

public class LogUtil {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
