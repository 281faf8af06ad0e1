/*
 * Handles a pull on the public account list by asking the presenter to reload the recommended
 * accounts.
 */
package com.alibaba.mobileim.ui.pub;

import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;

/**
 * Pulling the public account list up loads the recommended accounts again.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener {
    private final PublicPlatformListActivity mActivity;

    RefreshListener(PublicPlatformListActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onRefresh() {
        // While searching or already refreshing, the pull ends at once without a new load, so only
        // one load runs.
        if (mActivity.searchMode || mActivity.mIsRefreshing) {
            mActivity.mPullToRefreshListView.onRefreshComplete(false, false);
            return;
        }
        // Cleared again by RecommendsRunnable once the load reports back.
        mActivity.mIsRefreshing = true;
        mActivity.publicPlatformListPresenter.loadRecommends();
    }
}
