package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pull-to-refresh layout that tells a listener how far the header is pulled (as a share of its
 * own height) and may let its scrolling view overscroll by a bounded distance.
 */
public abstract class CustomPullToRefreshBase<T extends View> extends PullToRefreshBase<T> {

    public interface OnPullYEvent {
        void onPullY(float y);

        void resetPullY();
    }

    private OnPullYEvent mOnPullYEvent;
    protected boolean mEnableOverScroll;
    protected int mMaxYOverscrollDistance;

    public CustomPullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullYEvent(OnPullYEvent onPullYEvent) {
        mOnPullYEvent = onPullYEvent;
    }

    public void setEnableOverScroll(boolean enable) {
        mEnableOverScroll = enable;
    }

    public void setMaxYOverscrollDistance(int distance) {
        mMaxYOverscrollDistance = distance;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnPullYEvent == null || getHeight() == 0) {
            return;
        }
        if (t < 0) {
            mOnPullYEvent.onPullY(-t / (float) getHeight());
        } else {
            mOnPullYEvent.resetPullY();
        }
    }
}
