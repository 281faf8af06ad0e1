// Stand-in for the security guard's on-device data store, kept in the app's private preferences.
package com.taobao.securityjni;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class DynamicDataStore {
    private final SharedPreferences prefs;

    public DynamicDataStore(Application application) {
        prefs = application.getSharedPreferences("security_dynamic_data_store", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
