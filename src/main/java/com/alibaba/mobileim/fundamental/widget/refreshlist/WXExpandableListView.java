/*
 * Each layout pass and each scroll reruns configureDumyGroupView. It finds the group of the first
 * visible row, and only when a header view is set, the adapter implements
 * WXExpandableListViewAdapter and that group is expanded does it have the adapter fill the header
 * and lay it out at the top. dispatchDraw then paints the header over the rows, and mHeaderVisible
 * carries that decision from the configure step to the drawing step.
 */
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that pins a group header (the dumy group view) over its top rows: while the
 * group of the first visible row is expanded, the header shows that group, filled in by the
 * adapter. The header is drawn, not added as a child.
 */
public class WXExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface WXExpandableListViewAdapter {
        void configureDumyGroupView(View view, int groupId, int childId, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private View mDumyGroupView;
    private boolean mHeaderVisible;
    private boolean mForceHideDumyGroupItem;

    public WXExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling; a listener set later replaces this one, and the
        // header then updates only on layout.
        setOnScrollListener(this);
    }

    /**
     * While set, no group header is pinned, as during a search.
     */
    public void setForceHideDumyGroupItem(boolean hide) {
        mForceHideDumyGroupItem = hide;
    }

    public void setDumyGroupView(View view) {
        mDumyGroupView = view;
        if (mDumyGroupView != null) {
            // No fading edge is drawn under the pinned header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDumyGroupView != null) {
            // Measured with the list's own specs so it can later be laid out at its measured size.
            measureChild(mDumyGroupView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        configureDumyGroupView();
    }

    private void configureDumyGroupView() {
        // Cleared first so that any early return leaves the header undrawn.
        mHeaderVisible = false;
        if (mDumyGroupView == null || mForceHideDumyGroupItem
                || !(getExpandableListAdapter() instanceof WXExpandableListViewAdapter)) {
            return;
        }
        // Packed position of the first visible row; its child part, passed on to the adapter, is
        // -1 when that row is the group itself.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0 || !isGroupExpanded(group)) {
            return;
        }
        ((WXExpandableListViewAdapter) getExpandableListAdapter()).configureDumyGroupView(mDumyGroupView, group,
                getPackedPositionChild(packed), MAX_ALPHA);
        // Placed at the top-left corner at its measured size; the alpha passed to the adapter is
        // always fully opaque.
        mDumyGroupView.layout(0, 0, mDumyGroupView.getMeasuredWidth(), mDumyGroupView.getMeasuredHeight());
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after the rows, so it covers the top of the list.
            drawChild(canvas, mDumyGroupView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureDumyGroupView();
        // Redraws so the header follows the new first row.
        invalidate();
    }
}
