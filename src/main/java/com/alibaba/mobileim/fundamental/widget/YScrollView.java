/*
 * Passes the new vertical scroll offset to a single listener each time the scroll position
 * changes.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that tells how far it has scrolled.
 */
public class YScrollView extends ScrollView {

    /**
     * scrollY is the new top offset in pixels.
     */
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener mOnScrollListener;

    public YScrollView(Context context) {
        super(context);
    }

    public YScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // Only the new top offset is passed on; the horizontal value and the old values are
            // not reported.
            mOnScrollListener.onScroll(t);
        }
    }
}
