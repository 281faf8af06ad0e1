package com.alibaba.mobileim.ui.chathead;

import android.os.Build;

/**
 * Sony phones on Android 4.0.4 lay floating chat heads out in a RelativeLayout parent.
 */
public class SonyDeviceUtils {

	public static boolean is_Sony_4_0_4_Sys() {
		return "sony".equalsIgnoreCase(Build.MANUFACTURER) && "4.0.4".equals(Build.VERSION.RELEASE);
	}
}
