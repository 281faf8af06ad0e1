/*
 * Stands in for the map library's camera position (amap maps2d): the point in the map's centre and
 * the zoom level.
 */
package com.amap.api.maps2d.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
