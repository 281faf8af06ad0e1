/*
 * Reports EMUI when the system's EMUI version property is non-empty or the device maker matches,
 * compared ignoring case.
 */
package com.alibaba.wxlib.util;

import android.os.Build;

/**
 * Whether the system is Huawei's EMUI.
 */
public class EMUICheckUtil {

    public static boolean isEMUI() {
        String prop = SystemProperty.get("ro.build.version.emui");
        return prop != null && prop.length() > 0 || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
