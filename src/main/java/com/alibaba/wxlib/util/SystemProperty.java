/*
 * Reads an Android system property through reflection on android.os.SystemProperties.get, and
 * returns null when the class, the method or the call fails, as it does off Android.
 */
package com.alibaba.wxlib.util;

import java.lang.reflect.Method;

class SystemProperty {

    static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
