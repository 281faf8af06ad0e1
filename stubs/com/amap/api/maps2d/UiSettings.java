/*
 * Stands in for the map library's control settings (amap maps2d): the stand-in map draws no
 * controls, so the setting is only kept.
 */
package com.amap.api.maps2d;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
