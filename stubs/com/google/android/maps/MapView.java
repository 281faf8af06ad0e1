// Stand-in for the Google Maps add-on library (maps: plain stand-in; no map tiles are drawn): an empty view that keeps its center, zoom and overlays, and lays out its child views.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController();
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return controller.getCenter();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setTraffic(boolean on) {
    }

    public void setStreetView(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int BOTTOM_CENTER = 81;

        public final GeoPoint point;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height, alignment);
            this.point = point;
        }
    }
}
