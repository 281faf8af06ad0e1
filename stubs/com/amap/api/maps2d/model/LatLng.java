/*
 * Stands in for the map library's coordinate (amap maps2d).
 */
package com.amap.api.maps2d.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
