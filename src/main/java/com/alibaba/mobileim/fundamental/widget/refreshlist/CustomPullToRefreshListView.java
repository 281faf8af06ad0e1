/*
 * Supplies a plain ListView as the scrolling view of the pull layout and, while overscroll is
 * enabled, lets that list overscroll vertically by the configured distance.
 */
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomPullToRefreshListView extends CustomPullToRefreshBase<ListView> {

    public CustomPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs) {
            @Override
            protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                    int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
                // Only the vertical overscroll limit is replaced, and both fields are read on each
                // call, so later setter calls take effect at once; while overscroll is off, the
                // platform's own limit passes through unchanged.
                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                        mEnableOverScroll ? mMaxYOverscrollDistance : maxOverScrollY, isTouchEvent);
            }
        };
        listView.setId(android.R.id.list);
        return listView;
    }
}
