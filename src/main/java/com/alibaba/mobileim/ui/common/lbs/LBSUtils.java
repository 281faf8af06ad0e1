package com.alibaba.mobileim.ui.common.lbs;

/**
 * Facts about the map support of this device.
 */
public class LBSUtils {

	/**
	 * Whether the Google map library is installed.
	 */
	public static boolean hasGoogleMap() {
		try {
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
