/*
 * Draws a progress value as a circle whose unfinished part is a filled translucent sector, with a
 * thin translucent rim around the whole circle. setProgress clamps the value and asks for a
 * redraw. onDraw works out square bounds centered in the current size on each draw, so a resize is
 * followed.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle whose part still to go is shaded, like a clock running out, for a progress in percent.
 */
public class SectorProgressWheel extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;

    public SectorProgressWheel(Context context) {
        this(context, null);
    }

    public SectorProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x99000000);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mRimPaint.setColor(0x99ffffff);
    }

    /**
     * @param progress in percent, 0 to 100
     */
    public void setProgress(float progress) {
        // Values below 0 become 0 and values above 100 become 100, so the sweep stays between 0
        // and 360 degrees.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRimPaint.getStrokeWidth();
        // The stroke width is taken off so the rim, which is stroked centered on the oval's edge,
        // stays inside the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mBounds.set(left, top, left + size, top + size);
        // Example: at 25 percent, done is 90, so the sector starts at 0 degrees (three o'clock)
        // and sweeps 270 degrees clockwise back to twelve o'clock, leaving the done quarter clear.
        float done = 360 * mProgress / 100;
        canvas.drawArc(mBounds, -90 + done, 360 - done, true, mPaint);
        canvas.drawOval(mBounds, mRimPaint);
    }
}
