/*
 * Stands in for the Weex engine's environment (weex): keeps the custom options the app passes in.
 * It also keeps the application and the design width (750) that page sizes are given in.
 */
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {

    public static int sDefaultWidth = 750;

    static Application sApplication;

    private static final Map<String, String> sCustomOptions = new HashMap<String, String>();

    public static synchronized void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isApkDebugable() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
