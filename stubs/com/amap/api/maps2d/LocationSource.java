/*
 * Stands in for the map library's source of the user's location (amap maps2d): the map activates
 * it when its my-location layer is turned on.
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
