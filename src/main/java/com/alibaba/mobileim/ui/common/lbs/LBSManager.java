/*
 * Finds the phone's location once per request through the platform's network and GPS providers,
 * and reports it as an AMapLocation with its address. Requests queue their notifies on the main
 * thread: the first request starts updates and a 30-second timeout, and later ones only join the
 * queue. The first fix, or at timeout the newest last-known fix, is geocoded on a worker thread.
 * The result is stored as the current location and passed to each waiting notify, and then the
 * queue is emptied.
 */
package com.alibaba.mobileim.ui.common.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds where the phone is with the system's location providers, with the address of the place,
 * and keeps the last location found.
 */
public class LBSManager {

	private static final String TAG = "LBSManager";
	private static final long TIMEOUT = 30000;

	private static LBSManager sInstance;

	private final Context mContext;
	private final LocationManager mLocationManager;
	/**
	 * Requests, the timeout and geocoded results are posted here, and provider updates are
	 * delivered on the same main looper.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LBSLocationNotify> mNotifies = new ArrayList<LBSLocationNotify>();
	private AMapLocation mCurrentLocation;
	private boolean mRequesting;

	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The first fix from either provider ends the search, removing both registrations and
			// the timeout, so later fixes are not resolved again.
			stopLocation();
			resolve(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			stopLocation();
			// No fix arrived in time, so this falls back to the newest last-known fix of any
			// enabled provider, or tells the notifies null.
			Location last = lastKnownLocation();
			if (last != null) {
				resolve(last);
			} else {
				notifyFound(null);
			}
		}
	};

	private LBSManager() {
		mContext = IMChannel.getApplication();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LBSManager getInstance() {
		if (sInstance == null) {
			sInstance = new LBSManager();
		}
		return sInstance;
	}

	public AMapLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	public void setCurrentLocation(AMapLocation location) {
		mCurrentLocation = location;
	}

	public boolean isAnyProviderEnabled() {
		return mLocationManager != null && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Finds the location once; notify (when given) is told it with its address.
	 */
	public void requestLocationUpdates(LBSLocationNotify notify) {
		request(notify);
	}

	/**
	 * Finds the location once, for the city it lies in.
	 */
	public void requestCityLocation(LBSLocationNotify notify) {
		request(notify);
	}

	private void request(final LBSLocationNotify notify) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (notify != null && !mNotifies.contains(notify)) {
					mNotifies.add(notify);
				}
				// A search is already running, and this notify will be told its result.
				if (mRequesting) {
					return;
				}
				if (!isAnyProviderEnabled()) {
					notifyFound(null);
					return;
				}
				try {
					// Registers for each enabled provider, network first, with no minimum time or
					// distance.
					for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
						if (mLocationManager.isProviderEnabled(provider)) {
							mLocationManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
						}
					}
					mRequesting = true;
					mHandler.postDelayed(mTimeout, TIMEOUT);
				} catch (SecurityException e) {
					WxLog.w(TAG, "no location permission", e);
					// Removes any provider registered before the exception; mRequesting is not yet
					// set, so stopLocation would skip the removal.
					mLocationManager.removeUpdates(mListener);
					notifyFound(null);
				}
			}
		});
	}

	private Location lastKnownLocation() {
		Location best = null;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				// Keeps the fix with the latest timestamp; for example, a network fix from 10 s
				// ago wins over a GPS fix from 5 minutes ago.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			WxLog.w(TAG, "no location permission", e);
		}
		return best;
	}

	/**
	 * Looks the address of location up away from the main thread, then tells the waiting
	 * notifies.
	 */
	private void resolve(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts from the raw fix, so a failed or absent geocoder still yields a location,
				// just without address fields.
				final AMapLocation result = new AMapLocation(location);
				try {
					if (Geocoder.isPresent()) {
						List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
								.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (addresses != null && !addresses.isEmpty()) {
							Address address = addresses.get(0);
							result.setProvince(address.getAdminArea());
							result.setCity(address.getLocality());
							result.setDistrict(address.getSubLocality());
							StringBuilder line = new StringBuilder();
							// Address lines are joined without separators; getMaxAddressLineIndex
							// is -1 when there are no lines, which gives an empty address.
							for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
								line.append(address.getAddressLine(i));
							}
							result.setAddress(line.toString());
						}
					}
				} catch (Exception e) {
					WxLog.w(TAG, "geocode failed", e);
				}
				// Goes back to the main thread before the notify list and the current location are
				// touched.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCurrentLocation = result;
						notifyFound(result);
					}
				});
			}
		}, TAG).start();
	}

	private void notifyFound(AMapLocation location) {
		// Copies and clears the list first, so a notify that changes the list from its callback,
		// for example through onDestory, does not disturb this loop.
		List<LBSLocationNotify> notifies = new ArrayList<LBSLocationNotify>(mNotifies);
		mNotifies.clear();
		for (LBSLocationNotify notify : notifies) {
			notify.onLocationFind(location);
		}
	}

	public void stopLocation() {
		mHandler.removeCallbacks(mTimeout);
		if (mRequesting) {
			mLocationManager.removeUpdates(mListener);
			mRequesting = false;
		}
	}

	/**
	 * Stops finding and forgets who waits for it.
	 */
	public void onDestory() {
		stopLocation();
		mNotifies.clear();
	}
}
