/*
 * Stands in for the Weex engine's log (weex), on android.util.Log.
 */
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
