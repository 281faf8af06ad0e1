package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner pager that lets its owner see each touch first (to pause turning the pages while the
 * user holds them).
 */
public class LoopViewPager extends ViewPager {

    public interface DispatchTouchEventListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    private DispatchTouchEventListener mDispatchTouchEventListener;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener listener) {
        mDispatchTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchTouchEventListener != null) {
            mDispatchTouchEventListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
