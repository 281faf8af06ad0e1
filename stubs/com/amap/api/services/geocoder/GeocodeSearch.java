/*
 * Stands in for the map search library's geocoder (amap services): geocoding and reverse geocoding
 * are handed on to Android's android.location.Geocoder on a worker thread.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    /** the answer code of a search that went through, as the map screens read it */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = 1800;

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The listener hears on the worker thread: a result with the address, or null with CODE_FAILED. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(
                            query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        result = new RegeocodeResult(new RegeocodeAddress(found.get(0)));
                    }
                } catch (Exception e) {
                    result = null;
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(result, result != null ? CODE_SUCCESS : CODE_FAILED);
                }
            }
        }).start();
    }

    /** The name is searched as "city name"; the listener hears on the worker thread as above. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeocodeResult result = null;
                try {
                    List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
                    for (Address a : search(context, query.getLocationName(), query.getCity(), 10)) {
                        addresses.add(new GeocodeAddress(a));
                    }
                    result = new GeocodeResult(addresses);
                } catch (Exception e) {
                    result = null;
                }
                if (listener != null) {
                    listener.onGeocodeSearched(result, result != null ? CODE_SUCCESS : CODE_FAILED);
                }
            }
        }).start();
    }

    /** Places named so, in the city when one is given, that have coordinates. */
    public static List<Address> search(Context context, String name, String city, int max) {
        String text = city == null || city.length() == 0 ? name : city + " " + name;
        List<Address> found;
        try {
            found = new Geocoder(context).getFromLocationName(text, max);
        } catch (java.io.IOException e) {
            // the device has no geocoding service: no place is known by that name
            found = null;
        }
        List<Address> located = new ArrayList<Address>();
        if (found != null) {
            for (Address a : found) {
                if (a.hasLatitude() && a.hasLongitude()) {
                    located.add(a);
                }
            }
        }
        return located;
    }
}
