/*
 * Draws a rounded progress bar as a Drawable. A background round rect fills the vertically scaled
 * bounds, and a second round rect in the progress color covers the left part of it. Both setters
 * clamp or store their value and then request a redraw.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded bar filled from the left to percent of its width, used as the download button's
 * background while a package downloads. scaleY is the bar's height as a part of the bounds' height,
 * centred.
 */
public class ProgressDrawable extends Drawable {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final RectF mRect = new RectF();
    /**
     * Starts at 1, so the bar fills the full height until setScaleY changes it.
     */
    private float mScaleY = 1f;
    private int mPercent;

    public ProgressDrawable(int backgroundColor, int progressColor, float radius) {
        mBackgroundPaint.setColor(backgroundColor);
        mProgressPaint.setColor(progressColor);
        mRadius = radius;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
        invalidateSelf();
    }

    public void setPercent(int percent) {
        // Clamps the value to 0..100, so 150 becomes 100 and -5 becomes 0.
        mPercent = Math.max(0, Math.min(100, percent));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds 0..200 wide and 40 high with scaleY 0.5 give a height of 20; centerY is
        // 20, so the bar spans y from 10 to 30.
        float height = bounds.height() * mScaleY;
        float top = bounds.centerY() - height / 2;
        // The single RectF is reused on each draw, so drawing allocates nothing.
        mRect.set(bounds.left, top, bounds.right, top + height);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mBackgroundPaint);
        // The right edge is the only change for the progress layer. With percent 30 on those
        // bounds it becomes 0 + 200 * 30 / 100f = 60; the float division keeps fractional pixels.
        mRect.right = bounds.left + bounds.width() * mPercent / 100f;
        canvas.drawRoundRect(mRect, mRadius, mRadius, mProgressPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha is applied to both paints so that the background and the progress fade
        // together.
        mBackgroundPaint.setAlpha(alpha);
        mProgressPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
        mProgressPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners stay uncovered and the colors may carry
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
