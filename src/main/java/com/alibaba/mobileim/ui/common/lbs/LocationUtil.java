package com.alibaba.mobileim.ui.common.lbs;

import android.location.Location;

/**
 * Compares two fixes of the phone's position.
 */
public class LocationUtil {
	private static final long TWO_MINUTES = 2 * 60 * 1000;

	/**
	 * A fix is better than none, than one more than two minutes older, and than an as recent one
	 * that is less accurate.
	 */
	public static boolean isBetterLocation(Location location, Location current) {
		if (current == null) {
			return true;
		}
		long delta = location.getTime() - current.getTime();
		if (delta > TWO_MINUTES) {
			return true;
		}
		if (delta < -TWO_MINUTES) {
			return false;
		}
		return !current.hasAccuracy() || location.hasAccuracy() && location.getAccuracy() <= current.getAccuracy();
	}
}
