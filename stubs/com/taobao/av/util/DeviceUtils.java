// Stand-in for the Taobao short-video SDK's device checks.
package com.taobao.av.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.Camera;
import android.os.Build;

public class DeviceUtils {
    /** Below this much memory a phone counts as too weak to record. */
    private static final long LOW_PHONE_MEMORY = 512L * 1024 * 1024;

    public static Application sApplication;

    public static boolean isApkDebugable() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getCameraFacingBack() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getCameraFacingFront() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Joining the clips needs MediaMuxer, which came with Android 4.3.
     */
    public static boolean isSpecialMobileType() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLowPhone(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < LOW_PHONE_MEMORY;
    }

    /**
     * No model is known here whose camera breaks when the focus mode is changed.
     */
    public static boolean isMobileInFocusModeBlackList() {
        return false;
    }
}
