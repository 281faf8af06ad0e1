package com.alibaba.tcms.env;

import android.content.Context;

/**
 * Keeps the environment the app was switched to (online unless a debug switch chose another).
 */
public class YWEnvManager {

    private static final String PREFS = "yw_env";
    private static final String KEY = "env";

    public static YWEnvType getEnv(Context context) {
        return YWEnvType.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, YWEnvType.ONLINE.getValue()));
    }

    public static void prepare(Context context, YWEnvType type) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, type.getValue()).commit();
    }
}
