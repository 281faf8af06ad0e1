package com.alibaba.mobileim.fundamental.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * ScrollView whose only child can sit shifted up by a negative top margin. Dragging down at the
 * top pulls the child toward its natural position, and releasing animates it back to the offset.
 */
@TargetApi(9)
public class OffsetScrollView extends ScrollView {

    public OffsetScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OffsetScrollView(Context context) {
        super(context);
    }

    public OffsetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int mOffsetPixel;//子View顶部偏移量
    private View mChildOffsetView;
    /**
     * Zero or positive clears the offset. A negative value needs exactly one child, otherwise this
     * throws.
     */
    public void setOffsetPixel(int offsetPixel) {

        // 非负偏移量不做偏移处理
        if (offsetPixel == 0 || offsetPixel > 0) {
            if (mOffsetPixel < 0 && mChildOffsetView != null) {
                setLayout(mChildOffsetView, 0, 0);
            }
            mOffsetPixel = 0;
            mChildOffsetView = getChildAt(0);
            return;
        }

        if (getChildCount() != 1) {
            throw new RuntimeException("can not use OffsetScrollView");
        }

        mOffsetPixel = offsetPixel;
        mChildOffsetView = getChildAt(0);
        setLayout(mChildOffsetView, 0, mOffsetPixel);
    }


    @SuppressLint("NewApi")
    private void setLayout(View view, int leftMargin, int topMargin) {
        // Margins change only when SDK_INT is above 11. On older builds mOffsetPixel is still
        // stored, but the child does not move.
        if (Build.VERSION.SDK_INT > 11) {
            MarginLayoutParams margin = new MarginLayoutParams(view.getLayoutParams());
            margin.setMargins(leftMargin, topMargin, 0, 0);
            // The params are wrapped as FrameLayout.LayoutParams so that the cast in getTopMargin
            // holds.
            view.setLayoutParams(new FrameLayout.LayoutParams(margin));
            requestLayout();
        }
    }

    /**
     * Throws ClassCastException if the child's params are not FrameLayout.LayoutParams.
     */
    private int getTopMargin(View view) {
        FrameLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Compute the amount to scroll in the Y direction in order to get
     * a rectangle completely on the screen.
     *
     * @param rect The rectangle.
     * @return The scroll delta.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {

        if (getChildCount() == 0) return 0;

        int height = getHeight();
        int screenTop = getScrollY();
        int screenBottom = screenTop + height;

        int fadingEdge = getVerticalFadingEdgeLength();

        // leave room for top fading edge as long as rect isn't at very top
        if (rect.top > 0) {
            screenTop += fadingEdge;
        }

        // leave room for bottom fading edge as long as rect isn't at very bottom
        if (rect.bottom < getChildAt(0).getHeight()) {
            screenBottom -= fadingEdge;
        }

        int scrollYDelta = 0;

        if (rect.bottom > screenBottom && rect.top > screenTop) {
            // need to move down to get it in view: move down just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).

            if (rect.height() > height) {
                // just enough to get screen size chunk on
                scrollYDelta += (rect.top - screenTop);
            } else {
                // get entire rect at bottom of screen
                scrollYDelta += (rect.bottom - screenBottom);
            }

            // make sure we aren't scrolling beyond the end of our content
            int bottom = getChildAt(0).getBottom();
            int distanceToBottom = bottom - screenBottom;
            scrollYDelta = Math.min(scrollYDelta, distanceToBottom);

        } else if (rect.top < screenTop && rect.bottom < screenBottom) {
            // need to move up to get it in view: move up just enough so that
            // entire rectangle is in view (or at least the first screen
            // size chunk of it).

            if (rect.height() > height) {
                // screen size chunk
                scrollYDelta -= (screenBottom - rect.bottom);
            } else {
                // entire rect at top
                scrollYDelta -= (screenTop - rect.top);
            }

            // make sure we aren't scrolling any further than the top of our content
            scrollYDelta = Math.max(scrollYDelta, -getScrollY());
        }
        return scrollYDelta;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        // Acts only on a touch drag downward (deltaY < 0) while scrolled to the very top with an
        // offset set.
        if (deltaY < 0 && mChildOffsetView != null && getTopMargin(mChildOffsetView) <= 0 && isTouchEvent
                && getScrollY() == 0 && mOffsetPixel != 0) {
            // The margin grows by half the drag. For example, margin -100 with deltaY -40 gives
            // -80. A step that would push the margin above 0 is ignored, not clamped, so the child
            // never goes below its natural top.
            if (getTopMargin(mChildOffsetView) - deltaY / 2 <= 0) {//回弹
                setLayout(mChildOffsetView, 0, getTopMargin(mChildOffsetView) - deltaY / 2 < 0 ? getTopMargin(mChildOffsetView) - deltaY / 2 : 0);
                requestLayout();
            }

        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // 滚动超过子View底部时，限制在底部位置
        if (mChildOffsetView != null && scrollY >= (mChildOffsetView.getBottom() - getHeight()) && mOffsetPixel != 0) {
            scrollTo(0, mChildOffsetView.getBottom() - getHeight());
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * The same bottom clamp as onOverScrolled, applied here so flings stop at the child's bottom
     * too.
     */
    @Override
    public void computeScroll() {

        // 滚动超过子View底部时，限制在底部位置
        if (mChildOffsetView != null && getScrollY() >= (mChildOffsetView.getBottom() - getHeight()) && mOffsetPixel != 0) {
            scrollTo(0, mChildOffsetView.getBottom() - getHeight());
        } else {
            super.computeScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        // A margin greater than mOffsetPixel means the child was pulled down; on release it
        // animates back over 300 ms.
        if (ev.getAction() == MotionEvent.ACTION_UP && mOffsetPixel != 0 && mOffsetPixel < getTopMargin(mChildOffsetView)) {
            // 松手时回弹到初始偏移位置
            ResetAnimimation r = new ResetAnimimation(mChildOffsetView, mOffsetPixel);
            r.setDuration(300);
            mChildOffsetView.startAnimation(r);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Animates the child's top margin from its current value to targetTop.
     */
    public class ResetAnimimation extends Animation {

        protected ResetAnimimation(View mView, int top) {
            super();
            this.mView = mView;
            targetTop = top;
            originalTop = getTopMargin(this.mView);
            extraTop = targetTop - originalTop;
        }

        View mView;
        int targetTop, originalTop, extraTop;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // For target -100 and original -40, extraTop is -60. At time 0 this gives -40, and at
            // time 1 it gives -100.
            int top = (int) (targetTop - extraTop * (1f - interpolatedTime));
            setLayout(mView, 0, top);
            mView.requestLayout();

        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {

            super.initialize(width, height, parentWidth, parentHeight);
        }


    }

}
