/*
 * Wraps LocationManager so that location fixes reach a caller through a TCMCallback. The
 * constructor fetches the location service, and registerLocation picks a provider from a Criteria
 * and subscribes this object on the main thread. Each onLocationChanged then forwards the fix to
 * the callback. The looper flag chooses between continuous updates and a single fix, and stop
 * clears it and unsubscribes at once. getAddress is a separate reverse-geocoding helper that uses
 * the same context.
 */
package com.alibaba.tcms.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.tcms.TCMCallback;
import com.alibaba.tcms.utils.PushLog;

import java.util.List;

public class TCMLocation implements LocationListener{

    private static final String TAG = "TCMLocation";
    /**
     * The minimum interval between updates is in milliseconds, so 5*1000 gives five seconds; a
     * distance of 0 means movement alone never filters out an update.
     */
    private static final int MIN_TIME = 5*1000;
    private static final int MIN_DISTANCE = 0;
    private LocationManager locationManager;
    /**
     * When false, onLocationChanged removes the listener after delivering a fix, so the callback
     * receives only one fix.
     */
    private boolean looper = true;
    /**
     * Bound to the main looper so that a registration requested from a background thread runs on a
     * thread that has a looper to deliver updates.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TCMCallback<Location> locationCallback;
    private Context mContext;
    public TCMLocation(Context context, boolean looper, TCMCallback<Location> locationCallback){
        this.mContext = context;
        this.locationCallback = locationCallback;
        this.looper = looper;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void stop(){
        looper = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if(locationCallback != null){
            locationCallback.onSuccess(location);
        }
        // The listener is removed after the callback runs, so in single-fix mode the callback
        // still receives this fix.
        if(!looper){
            locationManager.removeUpdates(this);
        }
    }

    public Address getAddress(double lat,double lon){
        Geocoder geocoder = new Geocoder(mContext);
        try {
            // Asks for at most one result; a null or empty list and any thrown exception both make
            // the method return null.
            List<Address> list = geocoder.getFromLocation(lat, lon, 1);
            if(list != null && list.size()>0){
                return list.get(0);
            }
        }catch (Exception e){
            PushLog.e(TAG,e);
        }
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        PushLog.i(TAG,"onStatusChanged: provider"+provider+"---status:"+status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        PushLog.i(TAG,"onProviderEnable provideEnable "+provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A disabled provider is reported as error code 1, with the provider name as the message.
        if(locationCallback != null) locationCallback.onError(1,provider);
    }

    public void registerLocation(boolean optimus){
        final Criteria criteria = getCriteria(optimus);
        // A listener registered here receives updates on the calling thread's looper, so
        // registration from the main thread happens directly and any other thread posts it to
        // handler.
        if(Looper.myLooper() == Looper.getMainLooper()){
            registerLocation(criteria);
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    registerLocation(criteria);
                }
            });
        }
    }

    private void registerLocation(Criteria criteria){
        try {
            String provider = locationManager
                    .getBestProvider(criteria, true);
            // Only enabled providers are considered, and when the best one is GPS the network
            // provider is used instead. Any exception from the lookup or the registration is
            // logged, and the listener stays unregistered.
            if ("gps".equals(provider)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            PushLog.d(TAG,"provider:"+provider);
        }catch (Exception e){
            PushLog.e(TAG,e);
        }
    }

    private Criteria getCriteria(boolean optimus){
        Criteria criteria = new Criteria();
        // Fine accuracy is set only when optimus is true; altitude, bearing and speed are always
        // required, cost is disallowed and low power is requested.
        if(optimus){
           criteria.setAccuracy(Criteria.ACCURACY_FINE);
        }
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
