package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan box over the camera preview: a frame in the middle (two thirds of the narrower side)
 * with a line that sweeps down through it while scanning.
 */
public class KakaLibBarCodeScanView extends View {

    private static final long SWEEP_MILLIS = 2000;

    private final Paint frame = new Paint();
    private final Paint line = new Paint();
    private final Rect box = new Rect();

    public KakaLibBarCodeScanView(Context context) {
        this(context, null);
    }

    public KakaLibBarCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        line.setColor(Color.GREEN);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The frame, in this view's coordinates.
     */
    public Rect getBox() {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        box.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        return box;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getBox();
        canvas.drawRect(r, frame);
        float progress = (System.currentTimeMillis() % SWEEP_MILLIS) / (float) SWEEP_MILLIS;
        float y = r.top + progress * r.height();
        canvas.drawLine(r.left, y, r.right, y, line);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}
