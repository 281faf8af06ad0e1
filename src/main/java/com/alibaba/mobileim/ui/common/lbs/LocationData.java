package com.alibaba.mobileim.ui.common.lbs;

/**
 * What a location lookup answers.
 */
public class LocationData {

	/**
	 * A position in degrees, with its accuracy in metres as text (null when unknown).
	 */
	public static class LocationInfo {
		private final double latitude;
		private final double longitude;
		private final String accuracy;

		public LocationInfo(double latitude, double longitude, String accuracy) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.accuracy = accuracy;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getAccuracy() {
			return accuracy;
		}
	}
}
