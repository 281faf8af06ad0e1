/*
 * Shows toasts and does nothing when no context is given.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastLongMsg(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * resId is a string resource shown briefly.
     */
    public static void toastShortMsg(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
