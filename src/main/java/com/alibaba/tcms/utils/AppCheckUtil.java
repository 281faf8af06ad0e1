/*
 * Reports whether another installed package declares the push service class in its manifest.
 */
package com.alibaba.tcms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alibaba.tcms.service.TCMSService;

import java.util.List;

public class AppCheckUtil {

    /**
     * Whether the app appName is installed and has the push service.
     */
    public static boolean isTCMServiceExists(Context context, String appName) {
        Intent intent = new Intent();
        // The explicit component matches only that package's declaration of the same class name.
        intent.setClassName(appName, TCMSService.class.getName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // An empty list covers both a missing package and a package without the service.
        return services != null && !services.isEmpty();
    }
}
