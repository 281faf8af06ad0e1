/*
 * Posted once the recommended accounts have loaded: it hides the loading view, ends any
 * pull-to-refresh and marks the screen as initialised.
 */
package com.alibaba.mobileim.ui.pub;

import android.view.View;

/**
 * Shows the recommended accounts once loaded, or the empty page when there are none.
 */
class RecommendsRunnable implements Runnable {
    private final PublicPlatformListActivity mActivity;
    private final boolean mHasRecommends;

    RecommendsRunnable(PublicPlatformListActivity activity, boolean hasRecommends) {
        mActivity = activity;
        mHasRecommends = hasRecommends;
    }

    @Override
    public void run() {
        mActivity.mLoadLayout.setVisibility(View.GONE);
        // Completes the pull only if one is running, passing whether recommendations exist.
        if (mActivity.mIsRefreshing) {
            mActivity.mPullToRefreshListView.onRefreshComplete(false, mHasRecommends);
        }
        mActivity.mIsRefreshing = false;
        mActivity.mIsInit = true;
        // In search mode the empty page belongs to the search result, so it is left alone.
        if (!mActivity.searchMode) {
            mActivity.mNoFriendsLayout.setVisibility(mHasRecommends ? View.GONE : View.VISIBLE);
        }
    }
}
