/*
 * Wraps one child. When a drag goes past the top or bottom, the child is offset by half the
 * finger's travel, and on release or cancel it animates back to zero. The fields mDownY, mLastY
 * and mMoved carry state from one touch event to the next. A touch that ends with ACTION_UP and
 * never moved beyond the touch slop is sent to the listener as a click and is consumed.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 拉过顶部或底部时内容跟随手指移动、松手后回弹的ScrollView，点击（短按或长按）时通知监听者
 */
public class BounceScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onShortOrLongClick();
    }

    /** 拉过边缘时内容移动距离与手指移动距离之比 */
    private static final float BOUNCE_RATIO = 0.5f;

    /**
     * This listener is optional; when it is null, a click simply falls through to the ScrollView.
     */
    private ScrollViewListener mListener;
    private final int mTouchSlop;
    /**
     * The Y of the most recent ACTION_DOWN; the touch slop is measured from this point.
     */
    private float mDownY;
    /**
     * The Y of the previous event, so each move applies only its own change since the last event.
     */
    private float mLastY;
    /**
     * Set once the finger strays past the slop, and stays set until the next ACTION_DOWN.
     */
    private boolean mMoved;

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View inner = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (Math.abs(y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (inner != null && isAtEdge(inner, y - mLastY)) {
                    // Adds half of this move's change to the current offset. If the result has the
                    // opposite sign to the current offset, it snaps to 0 so that a pull-back never
                    // overshoots. Example: offset 10 and finger up 30 gives t = 10 − 15 = −5; 10 ×
                    // −5 is negative, so the offset becomes 0.
                    float t = inner.getTranslationY() + (y - mLastY) * BOUNCE_RATIO;
                    inner.setTranslationY(inner.getTranslationY() * t < 0 ? 0 : t);
                    mLastY = y;
                    // The move is consumed here so the ScrollView does not also scroll while the
                    // child is offset.
                    return true;
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inner != null && inner.getTranslationY() != 0) {
                    // Any offset left over springs back over 200 ms, on cancel as well as on up.
                    inner.animate().translationY(0).setDuration(200).start();
                }
                if (ev.getAction() == MotionEvent.ACTION_UP && !mMoved && mListener != null) {
                    mListener.onShortOrLongClick();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 在顶部向下拉，或在底部向上拉，或内容已经移开 */
    private boolean isAtEdge(View inner, float dy) {
        if (inner.getTranslationY() != 0) {
            return true;
        }
        // offset is the maximum scroll position. Example: a child 1000 px tall in an 800 px view
        // gives 200, so scrollY 200 with an upward pull counts as an edge. A child that fits in
        // the view gives 0 or less, so any upward pull counts.
        int offset = inner.getMeasuredHeight() - getHeight();
        return (dy > 0 && getScrollY() == 0) || (dy < 0 && (offset <= 0 || getScrollY() >= offset));
    }
}
