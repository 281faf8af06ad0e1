/*
 * Draws one line through the center of the view along the chosen orientation. The stroke is as
 * thick as the view is across, so the line fills the view. A dash path effect makes the line
 * dotted.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A vertical or horizontal line, solid or dotted, across the middle of the view.
 */
public class StyledLine extends View {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int STYLE_DOT = 3;
    public static final int STYLE_SOLID = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Any value other than VERTICAL draws a horizontal line, because onDraw checks only for
     * VERTICAL.
     */
    private int mOrientation = HORIZONTAL;

    public StyledLine(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffdddddd);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStyle(int style) {
        float density = getResources().getDisplayMetrics().density;
        // Any style other than STYLE_DOT clears the effect and gives a solid line. Dots are 2 dp
        // on and 2 dp off: at density 2 that is 4 px dashes with 4 px gaps.
        mPaint.setPathEffect(style == STYLE_DOT ? new DashPathEffect(new float[]{2 * density, 2 * density}, 0) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        if (mOrientation == VERTICAL) {
            // The stroke width is set on every draw, so the line keeps the view's current
            // thickness after a resize.
            mPaint.setStrokeWidth(getWidth());
            mPath.moveTo(getWidth() / 2f, 0);
            mPath.lineTo(getWidth() / 2f, getHeight());
        } else {
            mPaint.setStrokeWidth(getHeight());
            mPath.moveTo(0, getHeight() / 2f);
            mPath.lineTo(getWidth(), getHeight() / 2f);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
