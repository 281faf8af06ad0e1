/*
 * Lays each child out as one full-size page, side by side to the right, and moves between pages by
 * scrolling this view horizontally. A horizontal drag past the touch slop is taken from the
 * children and follows the finger within the page range. On release a page is picked by fling
 * velocity or as the nearest page, and scrollToScreen animates there with a Scroller that
 * computeScroll steps each frame. mCurrentScreen holds the page last chosen and is reapplied when
 * the layout changes.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as this view, flipped by a horizontal swipe or
 * scrollToScreen(); the callback hears of each page that comes to rest.
 */
public class ViewScroller extends ViewGroup {

    /**
     * Fling speed in pixels per second, matching computeCurrentVelocity(1000). Above it a release
     * moves one page whatever the scroll position.
     */
    private static final int SNAP_VELOCITY = 600;

    public interface ScrollToScreenCallback {
        void callback(int currentIndex);
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private ScrollToScreenCallback mScrollToScreenCallback;
    /**
     * Set as soon as scrollToScreen starts, before the animation ends.
     */
    private int mCurrentScreen;
    private float mLastX;
    private float mDownX;
    /**
     * True once this view has taken the current gesture away from its children.
     */
    private boolean mDragging;

    public ViewScroller(Context context) {
        this(context, null);
    }

    public ViewScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollToScreenCallback(ScrollToScreenCallback callback) {
        mScrollToScreenCallback = callback;
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is measured at exactly this view's size, so each page is one full view
            // wide.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i starts at x = i × width: with width 1080, page 2 covers 2160 to 3240.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed) {
            // On a size change the scroll jumps to the current page, so the page stays aligned
            // with the new width.
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    public void scrollToScreen(int whichScreen) {
        // Clamped to the existing pages. With no children it becomes 0, because max(0, -1) is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is 2 ms per pixel, capped at 500 ms: 100 px takes 200 ms, and a full 1080
        // px page takes 500 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
        mCurrentScreen = whichScreen;
        invalidate();
        // The callback fires when the animation starts, not when it ends, and it fires even if the
        // page did not change.
        if (mScrollToScreenCallback != null) {
            mScrollToScreenCallback.callback(whichScreen);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the animation runs. Each frame applies the new offset
        // and asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A touch that lands while an animation runs is taken at once, so the user can
                // catch the moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance from the down point counts, so vertical gestures stay
                // with the children.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // mLastX restarts where the slop was crossed, so the page does not jump by the
                    // slop distance.
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained on first use and recycled at each release, so each gesture feeds a
        // fresh tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which scrolls toward later pages.
                int deltaX = (int) (mLastX - event.getX());
                mLastX = event.getX();
                // The scroll is clamped between the first page and the start of the last page.
                // With no children, max is 0.
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, which goes back to the
                // previous page.
                if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                    scrollToScreen(mCurrentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    scrollToScreen(mCurrentScreen + 1);
                } else if (getWidth() > 0) {
                    // Otherwise the nearest page is chosen: width 1000 and scrollX 1600 give (1600
                    // + 500) / 1000 = 2. The width check avoids a division by zero.
                    scrollToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
