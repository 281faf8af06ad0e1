/*
 * Inflates one child per adapter item and keeps at most one of them visible, with the others GONE.
 * A single Runnable posted on this view steps the visible index every mSpentTime milliseconds
 * while mRunning is set. stop clears the flag and removes any pending post. Both setTabAdapter and
 * startAutoScroll call stop first, so only one step is pending at a time.
 */
package com.alibaba.mobileim.ui.lightservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the items of its TabAdapter one at a time and, once started, moves on to the next item
 * every spent time (direction 1 forwards, else backwards), round and round.
 */
public class VerticalScrollView extends FrameLayout {

    private TabAdapter mAdapter;
    private int mDirection = 1;
    /**
     * Delay between steps in milliseconds; it is read each time a step is posted, so a change
     * applies from the next step.
     */
    private int mSpentTime = 3000;
    private int mCurrent;
    private boolean mRunning;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            int count = getChildCount();
            if (count > 0) {
                // Going backwards adds count - 1, which is one step back modulo count: with 3
                // children at index 0 it gives (0 + 2) % 3 = 2.
                show((mCurrent + (mDirection == 1 ? 1 : count - 1)) % count);
            }
            if (mRunning) {
                postDelayed(this, mSpentTime);
            }
        }
    };

    public VerticalScrollView(Context context) {
        this(context, null);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setSpentTime(int spentTime) {
        mSpentTime = spentTime;
    }

    public void setTabAdapter(TabAdapter adapter) {
        stop();
        removeAllViews();
        mAdapter = adapter;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = inflater.inflate(adapter.getLayoutId(), this, false);
            adapter.getView(item, i);
            addView(item);
        }
        show(0);
    }

    public void startAutoScroll() {
        stop();
        // A single item has nothing to rotate to, so no timer is started.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mRunning = true;
            postDelayed(mNext, mSpentTime);
        }
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mNext);
    }

    private void show(int index) {
        mCurrent = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
