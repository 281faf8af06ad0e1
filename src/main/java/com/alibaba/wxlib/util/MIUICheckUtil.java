package com.alibaba.wxlib.util;

/**
 * Whether the system is Xiaomi's MIUI.
 */
public class MIUICheckUtil {

    public static boolean isMIUI() {
        String prop = SystemProperty.get("ro.miui.ui.version.name");
        return prop != null && prop.length() > 0;
    }
}
