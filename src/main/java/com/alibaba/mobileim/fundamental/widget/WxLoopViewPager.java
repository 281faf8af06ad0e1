/*
 * While looping is on, wraps any index passed to setCurrentItem(int) into the adapter's range. A
 * page change listener records whether the user is dragging.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A view pager that, with looping on, goes from its last page on to its first and back.
 */
public class WxLoopViewPager extends ViewPager {

    private boolean mLoopEnable = true;
    private boolean mBeingDragged;

    public WxLoopViewPager(Context context) {
        this(context, null);
    }

    public WxLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // True only in the dragging state; both settling and idle clear it.
                mBeingDragged = state == SCROLL_STATE_DRAGGING;
            }
        });
    }

    public void setLoopEnable(boolean loopEnable) {
        mLoopEnable = loopEnable;
    }

    public boolean IsBeingDragged() {
        return mBeingDragged;
    }

    @Override
    public void setCurrentItem(int item) {
        // With no adapter or no pages, the item is passed on unchanged.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (mLoopEnable && count > 0) {
            // The double modulo also wraps negative indexes: with 5 pages, -1 becomes 4 and 7
            // becomes 2.
            item = (item % count + count) % count;
        }
        super.setCurrentItem(item);
    }
}
