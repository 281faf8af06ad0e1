/*
 * Draws a 270 degree arc whose start angle a looping animator turns from 0 to 360 once per second.
 * Each animator frame stores the angle and invalidates the drawable, so draw only repaints the arc
 * at the latest angle. start and stop drive the animator, and the paint carries the color, alpha
 * and filter.
 */
package com.alibaba.mobileim.kit.video.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 转动的圆弧，表示进度未知的等待
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final float SWEEP_ANGLE = 270;
    private static final long DURATION = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final float mBorderWidth;
    /**
     * Going from 0 to 360 with a linear interpolator gives a constant speed, and each repeat
     * restarts at the angle where the last one ended.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 360);
    private float mStartAngle;

    public CircularProgressDrawable(int color, float borderWidth) {
        mBorderWidth = borderWidth;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A stroke is centred on its path, so the arc is inset by half the stroke to stay inside
        // the bounds; bounds 0..100 with width 8 give 4..96.
        float half = mBorderWidth / 2;
        mBounds.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(mBounds, mStartAngle, SWEEP_ANGLE, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // This guard stops a second start from restarting the spin at 0 degrees.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        // Cancelling leaves mStartAngle at its last value, so the arc stays drawn where it
        // stopped.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
