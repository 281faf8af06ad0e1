/*
 * Detects when a RecyclerView has been scrolled to its end and then calls onBottom, which does
 * nothing here and is meant to be overridden. onScrolled runs on every scroll step: it records
 * whether the last movement was upward, resolves the layout manager kind once, and stores the last
 * visible and last completely visible positions. onScrollStateChanged reads those stored values
 * when scrolling settles to idle, so it relies on onScrolled having run first. Only the three
 * stock layout manager kinds are accepted.
 */
package com.alibaba.mobileim.questions.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView滑动到底监听器
 */
public class RecyclerViewBottomListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    public static final int SCROLL_ORIENTATION_GO_TOP = 1;
    public static final int SCROLL_ORIENTATION_GO_BOTTOM = 2;
    private static final String TAG = "RecyclerViewBottomListener";
    /**
     * Number of trailing non-content rows to discount in the end check; it stays 0 unless passed
     * to the constructor.
     */
    private int footerCount = 0;
    private int currentScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int lastVisibleItemPosition = 0;
    private int lastCompleteVisibleItemPosition = 0;
    /**
     * Starts as GO_BOTTOM, so an idle event that arrives before any scroll step is not blocked by
     * direction.
     */
    private int currentScrollOrientation = SCROLL_ORIENTATION_GO_BOTTOM;

    private int[] lastPositions;
    /**
     * Null until the first onScrolled call fills it; it is protected, so a subclass may set it
     * beforehand.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    public RecyclerViewBottomListener(){

    }
    public RecyclerViewBottomListener(int footerCount) {
        this.footerCount = footerCount;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only a mostly vertical upward move can set GO_TOP; for example dx=5, dy=-3 counts as
        // horizontal and leaves GO_BOTTOM.
        if (Math.abs(dy) > Math.abs(dx)) {
            if (dy < 0) {
                currentScrollOrientation = SCROLL_ORIENTATION_GO_TOP;
            } else if (dy > 0) {
                currentScrollOrientation = SCROLL_ORIENTATION_GO_BOTTOM;
            } else {
                currentScrollOrientation = SCROLL_ORIENTATION_GO_BOTTOM;
            }
        } else {
            currentScrollOrientation = SCROLL_ORIENTATION_GO_BOTTOM;
        }

        RecyclerView.LayoutManager layoutManager =  recyclerView.getLayoutManager();

        // The kind is resolved once and then kept, so later calls skip the instanceof checks; any
        // other manager kind throws here on the first scroll.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        // Only LINEAR and STAGGERED_GRID update lastCompleteVisibleItemPosition, the value
        // onScrollStateChanged compares.
        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                lastCompleteVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                // The array is sized by the span count on first use and then reused for both
                // queries, each of which overwrites it.
                if (lastPositions == null)
                    lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                // Staggered spans end at different positions, so the largest per-span value is
                // taken as the overall last position.
                lastVisibleItemPosition = findMax(lastPositions);
                ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(lastPositions);
                lastCompleteVisibleItemPosition = findMax(lastPositions);
                break;
        }

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        this.currentScrollState = newState;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // This fires only once scrolling has settled to idle with at least one child laid out, so
        // an empty list never triggers onBottom.
        if (visibleItemCount > 0 && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Example: 20 items with footerCount 1 give a threshold of 18, so onBottom runs when
            // position 18 or later is fully visible and the last move was not upward.
            if (lastCompleteVisibleItemPosition >= totalItemCount - 1 - footerCount
                    && currentScrollOrientation == SCROLL_ORIENTATION_GO_BOTTOM) {
                onBottom();
            }
        }
    }

    /**
     * Empty hook; a subclass overrides it to react when the end is reached.
     */
    @Override
    public void onBottom() {

    }

    /**
     * Index 0 is read first, so the array must hold at least one element; for example {7, 12, 9}
     * yields 12.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

}
