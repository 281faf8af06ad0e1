package com.alibaba.wxlib.jnilib;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the app's native libraries, each once.
 */
public class SoInstallMgrSdk {

    private static final String TAG = "SoInstallMgrSdk";
    private static Context sContext;
    private static final Set<String> sLoaded = new HashSet<String>();

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * version is the library's expected version ("" for any); quiet keeps a failure out of the
     * error log.
     */
    public static synchronized boolean loadSo(String libName, String version, boolean quiet) {
        if (sLoaded.contains(libName)) {
            return true;
        }
        try {
            System.loadLibrary(libName);
            sLoaded.add(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            if (!quiet) {
                Log.e(TAG, "load " + libName + " failed", e);
            }
            return false;
        }
    }
}
