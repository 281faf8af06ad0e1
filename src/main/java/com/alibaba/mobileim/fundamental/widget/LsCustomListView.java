/*
 * In onScroll the list compares the visible range with the range from the previous call. Rows that
 * have just come into view at the top or bottom are animated with the effect. When the last item
 * is reached while more items exist and no load is running, the list sets the loading flag and
 * calls the listener. The listener's owner then calls onFinishLoading or onFinishAllLoading. These
 * clear the flag, add or drop the footer, and pass the items to the PagingBaseAdapter behind the
 * list. No further request is made while the flag is set.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.mobileim.fundamental.widget.jazzylistview.JazzyEffect;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that asks its Pagingable listener for the next page when it is scrolled to its end, shows
 * a loading footer meanwhile, and brings rows in with a JazzyEffect as they scroll into sight.
 */
public class LsCustomListView extends ListView implements AbsListView.OnScrollListener {

    private static final int ANIMATION_DURATION = 600;

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable mPagingableListener;
    private boolean mIsLoading;
    private boolean mHasMoreItems;
    private final View mLoadingView;
    private JazzyEffect mTransitionEffect;
    private boolean mEnableAnim = true;
    /**
     * First and last visible positions from the previous onScroll. Both are -1 before the first
     * call, which skips the animation for the first range shown.
     */
    private int mFirstVisible = -1;
    private int mLastVisible = -1;

    public LsCustomListView(Context context) {
        this(context, null);
    }

    public LsCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingView = new ProgressBar(context);
        // The list registers itself as its own scroll listener through super; onScroll carries all
        // the paging and animation work.
        super.setOnScrollListener(this);
    }

    public void setPagingableListener(Pagingable listener) {
        mPagingableListener = listener;
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        mHasMoreItems = hasMoreItems;
        if (hasMoreItems) {
            // The footer is added only when there is no footer yet, so repeated calls do not stack
            // it.
            if (getFooterViewsCount() == 0) {
                // Added as not selectable, so the loading row cannot be selected or clicked.
                addFooterView(mLoadingView, null, false);
            }
        } else {
            removeFooterView(mLoadingView);
        }
    }

    public void setTransitionEffect(JazzyEffect effect) {
        mTransitionEffect = effect;
    }

    public void setEnableAnim(boolean enable) {
        mEnableAnim = enable;
    }

    private PagingBaseAdapter getPagingAdapter() {
        Adapter adapter = getAdapter();
        // Once footer or header views are present, the ListView wraps the adapter in a
        // HeaderViewListAdapter, so this unwraps it to reach the paging adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PagingBaseAdapter ? (PagingBaseAdapter) adapter : null;
    }

    /**
     * A page has come: its items are added after those shown.
     */
    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
        PagingBaseAdapter adapter = getPagingAdapter();
        // A null or empty page leaves the adapter untouched.
        if (adapter != null && newItems != null && newItems.size() > 0) {
            adapter.addMoreItems(newItems);
        }
    }

    /**
     * The whole list has come: it replaces the items shown.
     */
    @SuppressWarnings("unchecked")
    public void onFinishAllLoading(boolean hasMoreItems, List<?> allItems) {
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
        PagingBaseAdapter adapter = getPagingAdapter();
        if (adapter != null) {
            // The copy is taken before removeAllItems runs, so the items survive even if allItems
            // is a list that the removal clears. A null list is passed on as null.
            List<?> items = allItems == null ? null : new ArrayList<Object>(allItems);
            adapter.removeAllItems();
            adapter.addMoreItems(items);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mTransitionEffect != null && mEnableAnim && visibleItemCount > 0 && mFirstVisible >= 0) {
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            // Positions above the previous first one have come into view at the top and are
            // animated with direction -1. Going from 10..19 to 8..17 animates positions 8 and 9,
            // which are child indexes 0 and 1.
            for (int position = firstVisibleItem; position < mFirstVisible; position++) {
                animate(position - firstVisibleItem, position, -1);
            }
            // Positions past the previous last one have come into view at the bottom and are
            // animated with direction 1. Going from 10..19 to 12..21 animates positions 20 and 21,
            // which are children 8 and 9.
            for (int position = mLastVisible + 1; position <= lastVisibleItem; position++) {
                animate(position - firstVisibleItem, position, 1);
            }
        }
        // Stored after animating, so the next call compares against this range.
        mFirstVisible = firstVisibleItem;
        mLastVisible = firstVisibleItem + visibleItemCount - 1;
        // Fires once the visible range reaches the last item. Setting mIsLoading first stops later
        // scroll events from calling again until setIsLoading(false) or an onFinish method clears
        // it.
        if (mPagingableListener != null && !mIsLoading && mHasMoreItems && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoading = true;
            mPagingableListener.onLoadMoreItems();
        }
    }

    private void animate(int childIndex, int position, int scrollDirection) {
        View child = getChildAt(childIndex);
        // Skips children that are missing and the loading footer.
        if (child == null || child == mLoadingView) {
            return;
        }
        // Stops any running animation, so a row that comes back into view quickly starts again
        // from the effect's initial state.
        child.animate().cancel();
        mTransitionEffect.initView(child, position, scrollDirection);
        ViewPropertyAnimator animator = child.animate().setDuration(ANIMATION_DURATION);
        mTransitionEffect.setupAnimation(child, position, scrollDirection, animator);
        animator.start();
    }
}
