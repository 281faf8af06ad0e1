package com.alibaba.mobileim.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.wxlib.util.SysUtil;

import java.security.SecureRandom;

/**
 * The app's private store for secrets: the login id and the per-install keys that guard the
 * databases. A static key is made at random on first use and kept from then on.
 */
public class WXSecurityStoreWrapper {

    private static final String NAME = "wx_security_store";
    private static final String STATIC_PREFIX = "static_";

    private static SharedPreferences prefs() {
        return SysUtil.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized String getStaticDataStore(String key) {
        SharedPreferences sp = prefs();
        String value = sp.getString(STATIC_PREFIX + key, null);
        if (value == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            sp.edit().putString(STATIC_PREFIX + key, value).commit();
        }
        return value;
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static boolean putString(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public static boolean removeString(String key) {
        return prefs().edit().remove(key).commit();
    }
}
