/*
 * Draws inside the largest square that fits the padded area, centred, and inset by half the
 * thicker stroke so that neither ring is cut off. The layers are a background circle, a full rim,
 * the bar and then the text. A positive progress draws a fixed arc starting from the top. A
 * progress of zero makes the bar spin: its start angle comes from the clock, and the view asks to
 * be redrawn on every animation frame. The text is centred in the ring.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, given in degrees (360 is done), with an optional
 * text in its middle.
 */
public class ProgressWheel extends View {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * Degrees of the fixed arc; 0 means the progress is unknown and switches onDraw to spinning.
     */
    private int mProgress;
    private int mBarLength = 60;
    private int mSpinSpeed = 2;
    private String mText = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(2 * density);
        mBarPaint.setColor(0xff00a0e9);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(2 * density);
        mRimPaint.setColor(0x44000000);
        // Transparent by default, so the background circle cannot be seen until setCircleColor is
        // called.
        mCirclePaint.setColor(0x00000000);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress in degrees, 0 to 360
     */
    public void setProgress(int progress) {
        // Clamped to the range: -5 becomes 0, which means spinning, and 400 becomes 360.
        mProgress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    /**
     * The length in degrees of the bar that spins while no progress is known.
     */
    public void setBarLength(int barLength) {
        mBarLength = barLength;
    }

    public void setBarWidth(int width) {
        mBarPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
        invalidate();
    }

    public void setRimWidth(int width) {
        mRimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    /**
     * Degrees that the bar turns each frame while no progress is known.
     */
    public void setSpinSpeed(int spinSpeed) {
        mSpinSpeed = spinSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thicker of the two strokes sets the inset, so a wide rim under a thin bar is not cut
        // off at the edge.
        float stroke = Math.max(mBarPaint.getStrokeWidth(), mRimPaint.getStrokeWidth());
        // Side of the square: a 100 x 60 view with no padding gives 60.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // For a 100 x 60 view with a 4 px stroke, left = (100 - 60) / 2 + 2 = 22 and top = 0 + 2 =
        // 2, which gives bounds from 22 to 78 across and 2 to 58 down.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        mBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mBounds, 0, 360, false, mCirclePaint);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        if (mProgress > 0) {
            // Starting at -90 puts the start at the top, and Canvas angles grow clockwise.
            canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
        } else {
            // Time is counted in 16 ms steps, each adding mSpinSpeed degrees. At the default of 2
            // degrees, one turn takes 180 steps, about 2.9 s.
            float start = (System.currentTimeMillis() / 16 * mSpinSpeed) % 360;
            canvas.drawArc(mBounds, start, mBarLength, false, mBarPaint);
            // The next frame is requested only in this branch, so the view stops redrawing itself
            // once the progress is set above zero.
            postInvalidateOnAnimation();
        }
        if (mText.length() > 0) {
            // Moves the baseline by half of ascent plus descent, so the middle of the glyphs, not
            // their baseline, sits at the centre of the ring.
            float y = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mText, mBounds.centerX(), y, mTextPaint);
        }
    }
}
