/*
 * Sees each touch before its children do and turns vertical finger movement into deltas for a
 * ScrollEventListener. It then hands every event on unchanged, so listening never takes a touch
 * from the children. With no listener set it only dispatches.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports the vertical drags over it to a ScrollEventListener, while its children
 * still get every touch.
 */
public class FrameLayoutEx extends FrameLayout {

    private ScrollEventListener mListener;
    /**
     * Y of the previous down or move event, the base for the next delta.
     */
    private float mLastY;

    public FrameLayoutEx(Context context) {
        super(context);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListenerEx(ScrollEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is positive when the finger moves up: going from y 300 to y 280
                    // reports 300 - 280 = 20.
                    mListener.onScroll(mLastY - ev.getY());
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Both up and cancel report the end, so the listener learns that the gesture
                    // ended either way.
                    mListener.onComplete();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
