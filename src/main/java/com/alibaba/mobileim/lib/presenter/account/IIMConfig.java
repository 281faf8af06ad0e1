package com.alibaba.mobileim.lib.presenter.account;

import android.content.Context;

/**
 * The IM account's settings, kept per account (plain keys) or for the app (common keys).
 */
public interface IIMConfig {
    String getStringPrefs(Context context, String key, String defaultValue);

    void setStringPrefs(Context context, String key, String value);

    void setBooleanPrefs(Context context, String key, boolean value);

    int getCommonIntPrefs(Context context, String key);

    int getCommonIntPrefs(Context context, String key, int defaultValue);
}
