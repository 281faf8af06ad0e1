/*
 * Runs the base pager's touch interception and touch handling, but turns an
 * IllegalArgumentException thrown from either into a plain false, so the gesture goes on without
 * the app stopping.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager that ignores a touch it cannot handle instead of failing on it.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False means the pager does not intercept, so the touch keeps going to its children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports this event as not consumed by the pager.
            return false;
        }
    }
}
