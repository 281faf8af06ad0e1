package com.taobao.hotpatch.util;

import android.content.Context;

/**
 * Whether the hot-patch engine runs on this device. The engine here (PatchMain) applies no patch
 * on any device, so every device is answered as supported and the managers' own checks run.
 */
public class HotPatchUtils {

    public static boolean isDeviceSupport(Context context) {
        return context != null;
    }
}
