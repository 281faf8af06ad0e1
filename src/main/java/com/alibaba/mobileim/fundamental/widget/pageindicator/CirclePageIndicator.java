/*
 * Draws one dot for each page of the attached ViewPager, with the filled current dot sliding
 * between positions as the pager scrolls. It registers itself as the pager's page listener, keeps
 * the page and scroll offset from those calls, redraws, and passes each call on to the listener
 * set on it. With no pager or no adapter it counts no pages and draws nothing.
 */
package com.alibaba.mobileim.fundamental.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a ViewPager, the current one filled; it follows the pager
 * and hands the pager's page changes on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A radius of 3 density-independent pixels, in pixels: 6 at density 2.
        mRadius = 3 * density;
        mPageFill.setColor(0x33000000);
        mCurrentFill.setColor(0xff00a0e9);
    }

    public void setViewPager(ViewPager viewPager) {
        // Skipping the same pager avoids adding this listener to it twice; a new pager first takes
        // the listener off the old one.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            mCurrentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots are one diameter across with one diameter between them: 3 pages at radius 6 take 36
        // + 24 + 1 = 61 pixels plus padding. resolveSize then fits that into the parent's spec.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * 2 * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 4 * mRadius;
        // The centre of the first dot, with the row centred in the view; step is one diameter of
        // dot plus one of gap.
        float left = (getWidth() - (count * 2 * mRadius + (count - 1) * 2 * mRadius)) / 2 + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPageFill);
        }
        // Drawn last, over the plain dots: at page 1 with offset 0.5 it sits halfway between the
        // second and third dots.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mCurrentFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
