/*
 * Stands in for the map library's marker (amap maps2d): a point on the map, or one pinned to a
 * place on screen, with an icon, a title, a snippet and an info window.
 */
package com.amap.api.maps2d.model;

import android.graphics.Point;

public final class Marker {

    /** What a marker asks of the map it is on. */
    public interface Host {

        void onMarkerChanged(Marker marker);

        /** The place that the map shows at this point of the view. */
        LatLng fromScreen(Point point);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private Point pixelPosition;
    private BitmapDescriptor icon;
    private final String title;
    private String snippet;
    private boolean draggable;

    public Marker(Host host, MarkerOptions options, LatLng defaultPosition) {
        this.host = host;
        this.position = options.position != null ? options.position : defaultPosition;
        this.icon = options.icon;
        this.title = options.title;
        this.draggable = options.draggable;
    }

    /** The marker's place; for one pinned on screen, the place that the map shows under it. */
    public LatLng getPosition() {
        return pixelPosition != null ? host.fromScreen(pixelPosition) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixelPosition = null;
        host.onMarkerChanged(this);
    }

    /** Pins the marker at this place on screen, whatever the camera shows. */
    public void setPositionByPixels(int x, int y) {
        pixelPosition = new Point(x, y);
        host.onMarkerChanged(this);
    }

    public Point getPixelPosition() {
        return pixelPosition;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }
}
