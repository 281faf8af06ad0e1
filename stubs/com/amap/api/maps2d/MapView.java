/*
 * Stands in for the map library's map view (amap maps2d): a plain stand-in with no map tiles. It
 * draws the markers of its AMap where they stand relative to the camera (Web Mercator at the
 * camera's zoom), shows a marker's info window above it, and hands touches to the map's listeners.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends FrameLayout implements Marker.Host {

    private final AMap map = new AMap(this);
    private View infoWindow;
    private Marker infoWindowMarker;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The body is empty here, so getMap works without this call; the map library's MapView creates
     * its map in onCreate and needs it called first.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * This only hides an open info window; the map library's MapView destroys its map on this
     * call.
     */
    public void onDestroy() {
        hideInfoWindow(infoWindowMarker);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    private Point toScreen(Marker marker) {
        if (marker.getPixelPosition() != null) {
            return marker.getPixelPosition();
        }
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        LatLng p = marker.getPosition();
        double dx = (worldX(p) - worldX(camera.target)) * scale;
        double dy = (worldY(p) - worldY(camera.target)) * scale;
        return new Point((int) (getWidth() / 2 + dx), (int) (getHeight() / 2 + dy));
    }

    @Override
    public LatLng fromScreen(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = 256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        double x = worldX(camera.target) + (getWidth() == 0 ? 0 : point.x - getWidth() / 2) / scale;
        double y = worldY(camera.target) + (getHeight() == 0 ? 0 : point.y - getHeight() / 2) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, p.latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (icon != null) {
                Point p = toScreen(marker);
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindowMarker != null) {
            Point p = toScreen(infoWindowMarker);
            Bitmap icon = infoWindowMarker.getIcon() == null ? null : infoWindowMarker.getIcon().getBitmap(getContext());
            int x = p.x - infoWindow.getMeasuredWidth() / 2;
            int y = p.y - (icon == null ? 0 : icon.getHeight()) - infoWindow.getMeasuredHeight();
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (map.mapTouchListener != null) {
            map.mapTouchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            for (Marker marker : map.markers) {
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
                Point p = toScreen(marker);
                if (icon != null && Math.abs(event.getX() - p.x) <= icon.getWidth() / 2f
                        && event.getY() <= p.y && event.getY() >= p.y - icon.getHeight()
                        && map.markerClickListener.onMarkerClick(marker)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        invalidate();
        requestLayout();
    }

    @Override
    public void showInfoWindow(Marker marker) {
        hideInfoWindow(infoWindowMarker);
        View view = null;
        if (map.infoWindowAdapter != null) {
            view = map.infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + marker.getSnippet());
            view = text;
        }
        infoWindow = view;
        infoWindowMarker = marker;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (infoWindow != null && marker == infoWindowMarker) {
            removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }
}
