/*
 * Answers getLocation with the device's last cached position and never asks for a fresh fix;
 * latitude and longitude are sent as strings.
 */
package com.alibaba.mobileim.xblink.jsbridge.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

/**
 * Gives a page the device's last known position, when the app may read it.
 */
public class WVLocation extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        if (!"getLocation".equals(action)) {
            return false;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (lm != null) {
                // The network provider is tried first, and GPS only when the network provider has
                // nothing cached.
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the call throws SecurityException, which ends the same
            // way as having no position.
            location = null;
        }
        // A missing location service, no cached fix and no permission each end in
        // callback.error().
        if (location == null) {
            callback.error();
            return true;
        }
        WVResult result = new WVResult();
        result.setSuccess();
        result.addData("latitude", String.valueOf(location.getLatitude()));
        result.addData("longitude", String.valueOf(location.getLongitude()));
        callback.success(result);
        return true;
    }
}
