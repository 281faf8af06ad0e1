package com.alibaba.mobileim.ui.multi.lightservice;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list comes within a few items of its end.
 */
public abstract class EndLessOnScrollListener implements AbsListView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 5;

	private int mCurrentPage = 0;
	private int mPreviousTotal = 0;
	private boolean mLoading = true;

	public abstract void onLoadMore(int page);

	/**
	 * Starts counting pages again, for a list that is filled anew.
	 */
	public void reset() {
		mCurrentPage = 0;
		mPreviousTotal = 0;
		mLoading = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoading && totalItemCount > mPreviousTotal) {
			mLoading = false;
			mPreviousTotal = totalItemCount;
		}
		if (totalItemCount < mPreviousTotal) {
			mPreviousTotal = totalItemCount;
		}
		if (!mLoading && totalItemCount > 0 && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
			mCurrentPage++;
			mLoading = true;
			onLoadMore(mCurrentPage);
		}
	}
}
