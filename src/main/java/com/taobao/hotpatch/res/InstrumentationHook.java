/*
 * Wraps the platform Instrumentation so that each Activity it creates is built by the wrapped
 * instance and then has its resources swapped for ResourceInjector.patchResources. Both
 * newActivity overloads delegate first and then set the activity's mResources field by reflection,
 * so the activity resolves resources through the patched object.
 */
package com.taobao.hotpatch.res;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;

import com.taobao.android.dexposed.XposedHelpers;

public class InstrumentationHook extends Instrumentation {

    /**
     * Receives every creation call; this class only post-processes the activity it returns.
     */
    private Instrumentation mBase;

    public InstrumentationHook(Instrumentation base, Context c) {
        mBase = base;
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context,
                                IBinder token, Application application, Intent intent,
                                ActivityInfo info, CharSequence title,
                                Activity parent, String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {

        Activity activity = mBase.newActivity(clazz, context, token, application,
                intent, info, title, parent, id, lastNonConfigurationInstance);
        // Only activities from the application's own package get the patched resources; activities
        // from other packages keep theirs.
        if (application.getPackageName().equals(info.packageName)) {
            try {
                // getDeclaredField throws NoSuchFieldException rather than returning null, so the
                // catch is what skips the swap. The swap only runs on API 17 and up.
                if (Build.VERSION.SDK_INT >= 17 && ContextThemeWrapper.class.getDeclaredField("mResources") != null) {
                    XposedHelpers.setObjectField(activity, "mResources", ResourceInjector.patchResources);
                }
            } catch (NoSuchFieldException e) {
            }
        }
        return activity;
    }
    @Override
    public Activity newActivity(ClassLoader cl, String className,
                                Intent intent)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        Activity activity = null;
        try {
            // Catching and rethrowing passes ClassNotFoundException to the caller unchanged.
            activity = mBase.newActivity(cl, className, intent);
        } catch (ClassNotFoundException e) {
            throw e;
        }
        // Unlike the other overload, this one has no package check, so every activity created
        // through this path is patched; a missing field is only logged.
        try {
            if (Build.VERSION.SDK_INT >= 17 && ContextThemeWrapper.class.getDeclaredField("mResources") != null) {
                XposedHelpers.setObjectField(activity, "mResources", ResourceInjector.patchResources);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return activity;
    }
}
