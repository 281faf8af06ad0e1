/*
 * Reads and writes string values in one private shared-preferences file through a single shared
 * instance, with the caller supplying the Context on each call. putString uses apply, so the value
 * is written to disk in the background while later reads in the process already see it.
 */
package com.alibaba.wxlib.store;

import android.content.Context;

/**
 * Values that must survive restarts of the push service.
 */
public class PersistManager {

    private static final String PREFS = "wx_persist";
    private static final PersistManager sInstance = new PersistManager();

    public static PersistManager getInstance() {
        return sInstance;
    }

    public String getString(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }

    public void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
