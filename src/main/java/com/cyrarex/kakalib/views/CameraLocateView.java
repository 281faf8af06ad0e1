package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks where a code was found: its rectangle in the camera frame is drawn over the preview,
 * scaled to this view (the frame is landscape, the preview turned a quarter to portrait).
 */
public class CameraLocateView extends View {

    private final Paint paint = new Paint();
    private KakaLibBarCodeScanView boxView;
    private Point cameraResolution;
    private Rect found;

    public CameraLocateView(Context context) {
        this(context, null);
    }

    public CameraLocateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setBoxView(KakaLibBarCodeScanView boxView) {
        this.boxView = boxView;
    }

    public void setCameraResolution(Point cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public void setRects(Rect rect) {
        found = rect;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (found == null || cameraResolution == null || cameraResolution.x == 0 || cameraResolution.y == 0) {
            return;
        }
        // the frame's x runs down the portrait view, its y from right to left
        float sx = getWidth() / (float) cameraResolution.y;
        float sy = getHeight() / (float) cameraResolution.x;
        canvas.drawRect(getWidth() - found.bottom * sx, found.left * sy, getWidth() - found.top * sx, found.right * sy, paint);
    }
}
