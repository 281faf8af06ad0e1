/*
 * Reads the host app's version name, version code and label from the package manager, using the
 * Application held by SysUtil, which must be set before any call.
 */
package com.alibaba.wxlib.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApplicationBuildInfo {

    private static PackageInfo info() {
        try {
            return SysUtil.getApplication().getPackageManager().getPackageInfo(SysUtil.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = info();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = info();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName() {
        return String.valueOf(SysUtil.getApplication().getApplicationInfo().loadLabel(SysUtil.getApplication().getPackageManager()));
    }
}
