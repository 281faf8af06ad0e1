package com.alibaba.mobileim.ui.common.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Locates the phone from its mobile network and Wi-Fi, through the platform's network location
 * provider.
 */
public class ApnWifiLocator {
	private final Context context;

	public ApnWifiLocator(Context context) {
		this.context = context;
	}

	/**
	 * The last position that the network provider knows; null when it knows none. Throws
	 * SecurityException without the location permission.
	 */
	public LocationData.LocationInfo doApnAndWifiPost() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			return null;
		}
		return new LocationData.LocationInfo(location.getLatitude(), location.getLongitude(),
				location.hasAccuracy() ? String.valueOf(location.getAccuracy()) : null);
	}
}
