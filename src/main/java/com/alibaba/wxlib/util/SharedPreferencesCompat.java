/*
 * Commits an editor with apply, which writes in the background, and always reports true.
 */
package com.alibaba.wxlib.util;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static boolean apply(SharedPreferences.Editor editor) {
        editor.apply();
        return true;
    }
}
