/*
 * Draws a horizontal row of dots, one per page, filling the current page's dot with the focus
 * color and the others with the unfocus color, each ringed by a stroke. The page count sets the
 * measured width, and setIndex clamps the current index into 0..total-1 through judgeIndex. Radius
 * and gap start as dp values and are turned into pixels only when the view is inflated with
 * attributes. Nothing is drawn unless there are at least two pages.
 */
package com.alibaba.mobileim.fundamental.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alibaba.mobileim.R;

/**
 * 圆点页面指示器
 */
public class CircleLoopPageIndicator extends View {

    private int mTotal = 1;
    private int mIndex = 0;
    private int mFocusColor = Color.parseColor("#b3ffffff");
    private int mFocusStrokeColor = Color.parseColor("#eeeeee");
    private int mUnfocusColor = Color.parseColor("#0c000000");
    private int mStrokeColor = Color.parseColor("#b3ffffff");
    private int mRadius = 3;
    /**
     * Derived from mRadius, so it has to be recomputed whenever the radius changes, as the
     * constructor and setRadius do.
     */
    private int mDiameter = mRadius * 2;
    private int mGapMargin = 5;
    private float mStrokeWidth = 1.0f;

    private Paint mPaint = new Paint();

    public CircleLoopPageIndicator(Context context) {
        this(context, null);
    }

    public CircleLoopPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoopPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setAntiAlias(true);

        if (attrs != null) {
            // Only inflated views convert radius and gap from dp, so a view built in code keeps
            // the raw pixel values 3 and 5. With density 2.0, radius 3 becomes 6 px, diameter 12,
            // and gap 5 becomes 10 px.
            mStrokeWidth = getResources().getDimension(R.dimen.default_circle_indicator_stroke_width);
            judgeIndex();
            mRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mRadius, context.getResources().getDisplayMetrics());
            mDiameter = 2 * mRadius;
            mGapMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mGapMargin, context.getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int resultWidth;
        int resultHeight;

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            // An exact size smaller than the dots is still widened to fit them all.
            resultWidth = Math.max(getDesiredWidth(), widthSpecSize);
        } else {
            resultWidth = getDesiredWidth();

            if (widthSpecMode == MeasureSpec.AT_MOST) {
                resultWidth = Math.min(resultWidth, widthSpecSize);
            }
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            resultHeight = Math.max(getDesiredHeight(), heightSpecSize);
        } else {
            resultHeight = getDesiredHeight();

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                resultHeight = Math.min(resultHeight, heightSpecSize);
            }
        }

        setMeasuredDimension(resultWidth, resultHeight);
    }

    private int getDesiredHeight() {
        return mDiameter + getPaddingTop() + getPaddingBottom();
    }

    private int getDesiredWidth() {
        // Gaps only fall between dots. For example, 4 pages with diameter 12, gap 10 and no
        // padding give 48 + 30 = 78 px.
        return (mTotal * mDiameter) + ((mTotal - 1) * mGapMargin) + getPaddingLeft() + getPaddingRight();
    }

    private void judgeIndex() {
        if (mIndex < 0) {
            mIndex = 0;
        }

        // Runs after the negative check, so with total 3 an index of 5 becomes 2. setTotal keeps
        // mTotal at least 1, so the result never drops below 0.
        if (mTotal - 1 < mIndex) {
            mIndex = mTotal - 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = 0;
        canvas.drawColor(color);

        // With one page the view still measures one dot's width but leaves it blank.
        if (mTotal > 1) {
            int centerX = mRadius + getPaddingLeft();
            int centerY = mRadius + getPaddingTop();

            for (int i = 0; i < mTotal; i++) {
                if (i == mIndex) {

                    mPaint.setColor(mFocusColor);
                    mPaint.setStyle(Paint.Style.FILL);
                    // Each dot is one diameter plus one gap to the right of the previous one. With
                    // radius 6, gap 10 and no padding, dot 2 is centered at 6 + 22 * 2 = 50.
                    final float cx = centerX + ((mDiameter + mGapMargin) * i);
                    final float cy = centerY;
                    canvas.drawCircle(cx, cy, mRadius, mPaint);

                    mPaint.setColor(mFocusStrokeColor);
                    mPaint.setStyle(Paint.Style.STROKE);
                    // A stroke straddles its path, so the ring is pulled in by half the stroke
                    // width to keep its outer edge on the filled circle's edge.
                    canvas.drawCircle(cx, cy, mRadius - (mStrokeWidth * 0.5f), mPaint);

                } else {

                    mPaint.setColor(mUnfocusColor);
                    mPaint.setStyle(Paint.Style.FILL);
                    final float cx = centerX + ((mDiameter + mGapMargin) * i);
                    final float cy = centerY;
                    canvas.drawCircle(cx, cy, mRadius, mPaint);

                    mPaint.setColor(mStrokeColor);
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, mRadius - (mStrokeWidth * 0.5f), mPaint);
                }
            }
        }
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        // Counts below 1 become 1. Layout is requested because the desired width depends on the
        // count.
        mTotal = total < 1 ? 1 : total;
        requestLayout();
        invalidate();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
        judgeIndex();
        invalidate();
    }

    /**
     * Color setters do not invalidate, so a new color appears on the next redraw.
     */
    public void setFocusColor(int focusColor) {
        mFocusColor = focusColor;
    }

    public void setUnfocusColor(int unfocusColor) {
        mUnfocusColor = unfocusColor;
    }

    /**
     * Takes pixels, not dp, and triggers neither layout nor redraw. The caller must request these.
     */
    public void setRadius(int radius) {
        mRadius = radius;
        mDiameter = 2 * mRadius;
    }

    public int getGapMargin() {
        return mGapMargin;
    }

    public void setGapMargin(int gapMargin) {
        mGapMargin = gapMargin;
    }

}
