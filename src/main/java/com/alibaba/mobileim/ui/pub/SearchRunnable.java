package com.alibaba.mobileim.ui.pub;

/**
 * Searches the public account list for the word the screen was opened with.
 */
class SearchRunnable implements Runnable {
    private final PublicPlatformListActivity mActivity;
    private final String mWord;

    SearchRunnable(PublicPlatformListActivity activity, String word) {
        mActivity = activity;
        mWord = word;
    }

    @Override
    public void run() {
        mActivity.publicPlatformListPresenter.search(mWord, false, mActivity.searchMode);
        mActivity.searchMode = true;
    }
}
