// Stand-in for the Google Maps add-on library (maps: plain stand-in; no map tiles are drawn): moves the map's center and zoom.
package com.google.android.maps;

public class MapController {
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;

    MapController() {
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            center = point;
        }
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        zoom = zoomLevel;
        return zoom;
    }

    GeoPoint getCenter() {
        return center;
    }
}
