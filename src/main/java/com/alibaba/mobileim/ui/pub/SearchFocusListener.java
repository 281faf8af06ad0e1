package com.alibaba.mobileim.ui.pub;

import android.view.View;

/**
 * The search key of the public account list: while it has focus, its button is shown.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    private final PublicPlatformListActivity mActivity;

    SearchFocusListener(PublicPlatformListActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mActivity.mSearchBtn.setVisibility(View.VISIBLE);
        }
    }
}
