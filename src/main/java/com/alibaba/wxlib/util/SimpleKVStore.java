/*
 * Only getIntPrefs has a form that takes a Context; the others use SysUtil's Application, which
 * must be set first. Writes go through apply, so they are queued for disk while later reads in the
 * process see them at once.
 */
package com.alibaba.wxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small key-value store in the app's shared preferences.
 */
public class SimpleKVStore {

    private static final String NAME = "wxlib_simple_kv";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getIntPrefs(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setIntPrefs(String key, int value) {
        prefs(SysUtil.getApplication()).edit().putInt(key, value).apply();
    }

    public static int getIntPrefs(String key, int def) {
        return getIntPrefs(SysUtil.getApplication(), key, def);
    }

    public static long getLongPrefs(String key, long def) {
        return prefs(SysUtil.getApplication()).getLong(key, def);
    }

    public static void setLongPrefs(String key, long value) {
        prefs(SysUtil.getApplication()).edit().putLong(key, value).apply();
    }

    public static boolean getBooleanPrefs(String key, boolean def) {
        return prefs(SysUtil.getApplication()).getBoolean(key, def);
    }

    public static void setBooleanPrefs(String key, boolean value) {
        prefs(SysUtil.getApplication()).edit().putBoolean(key, value).apply();
    }
}
