/*
 * Wraps one private SharedPreferences file as a process-wide singleton for string values. Writes
 * go through commit, which stores the value synchronously before it returns.
 */
package com.alibaba.sdk.android.media.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file, holding strings by key.
 */
public final class PreferenceUtils {

    private static final String NAME = "alimedia_preferences";
    private static PreferenceUtils sInstance;
    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        // Uses the application context, so the singleton holds no Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first non-null context creates the instance. A null context before that returns null,
     * and any later context is ignored.
     */
    public static synchronized PreferenceUtils getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new PreferenceUtils(context);
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public String getValue(String key) {
        return mPreferences.getString(key, null);
    }

    public void commit(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
