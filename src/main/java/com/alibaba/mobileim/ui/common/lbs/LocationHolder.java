package com.alibaba.mobileim.ui.common.lbs;

import android.location.Location;

/**
 * The best position of the phone found so far in this process.
 */
public class LocationHolder {
	private static final LocationHolder instance = new LocationHolder();
	private volatile Location currentLocation;

	public static LocationHolder getInstance() {
		return instance;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(Location location) {
		currentLocation = location;
	}
}
