/*
 * Stands in for the map search library's input tips (amap services): the places offered for the
 * text typed are found with Android's android.location.Geocoder on a worker thread.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {

        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private static final int MAX_TIPS = 10;

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** The listener hears on the worker thread: the tips, or an empty list with CODE_FAILED. */
    public void requestInputtipsAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Tip> tips = new ArrayList<Tip>();
                int code = GeocodeSearch.CODE_SUCCESS;
                try {
                    for (Address a : GeocodeSearch.search(context, query.getKeyword(), query.getCity(), MAX_TIPS)) {
                        String name = a.getFeatureName() != null ? a.getFeatureName() : query.getKeyword();
                        String district = (a.getAdminArea() == null ? "" : a.getAdminArea())
                                + (a.getLocality() == null ? "" : a.getLocality())
                                + (a.getSubLocality() == null ? "" : a.getSubLocality());
                        tips.add(new Tip(name, new LatLonPoint(a.getLatitude(), a.getLongitude()), district));
                    }
                } catch (Exception e) {
                    code = GeocodeSearch.CODE_FAILED;
                }
                if (listener != null) {
                    listener.onGetInputtips(tips, code);
                }
            }
        }).start();
    }
}
