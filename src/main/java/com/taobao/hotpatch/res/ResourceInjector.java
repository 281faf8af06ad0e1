package com.taobao.hotpatch.res;

import android.app.Application;
import android.content.res.Resources;

import com.taobao.android.dexposed.XposedHelpers;

/**
 * Puts a patch's resources in place of the application's; screens started later get them through
 * InstrumentationHook.
 */
public class ResourceInjector {

    public static Resources patchResources;

    public static boolean Inject(Application application, Resources resources) {
        try {
            XposedHelpers.setObjectField(application.getBaseContext(), "mResources", resources);
        } catch (Throwable e) {
            android.util.Log.w("ResourceInjector", "inject failed", e);
            return false;
        }
        patchResources = resources;
        return true;
    }
}
