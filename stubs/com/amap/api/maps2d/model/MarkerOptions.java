/*
 * Stands in for the map library's marker settings (amap maps2d).
 */
package com.amap.api.maps2d.model;

/**
 * Chained setters fill fields that the Marker constructor reads directly.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
