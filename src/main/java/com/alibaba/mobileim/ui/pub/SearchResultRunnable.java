/*
 * Posted after a search: hides the loading view and shows the list, plus the empty page when
 * nothing was found.
 */
package com.alibaba.mobileim.ui.pub;

import android.view.View;

/**
 * Shows a search's result, or the empty page when nothing was found.
 */
class SearchResultRunnable implements Runnable {
    private final PublicPlatformListActivity mActivity;
    private final boolean mHasResult;

    SearchResultRunnable(PublicPlatformListActivity activity, boolean hasResult) {
        mActivity = activity;
        mHasResult = hasResult;
    }

    @Override
    public void run() {
        mActivity.mLoadLayout.setVisibility(View.GONE);
        // The list is made visible here, whether or not anything was found.
        mActivity.mPullToRefreshListView.setVisibility(View.VISIBLE);
        mActivity.mNoFriendsLayout.setVisibility(mHasResult ? View.GONE : View.VISIBLE);
    }
}
