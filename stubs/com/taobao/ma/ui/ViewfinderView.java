/*
 * Stands in for the barcode scanning engine's viewfinder (taobao ma): dims the camera preview
 * around a clear square of VIEWFINDER_WIDTH pixels in the middle and outlines it.
 */
package com.taobao.ma.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    public final int VIEWFINDER_WIDTH;

    private final Paint mask = new Paint();
    private final Paint frame = new Paint();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        VIEWFINDER_WIDTH = (int) (240 * context.getResources().getDisplayMetrics().density);
        mask.setColor(0x99000000);
        frame.setColor(Color.GREEN);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int left = (w - VIEWFINDER_WIDTH) / 2;
        int top = (h - VIEWFINDER_WIDTH) / 2;
        int right = left + VIEWFINDER_WIDTH;
        int bottom = top + VIEWFINDER_WIDTH;
        canvas.drawRect(0, 0, w, top, mask);
        canvas.drawRect(0, top, left, bottom, mask);
        canvas.drawRect(right, top, w, bottom, mask);
        canvas.drawRect(0, bottom, w, h, mask);
        canvas.drawRect(left, top, right, bottom, frame);
    }
}
