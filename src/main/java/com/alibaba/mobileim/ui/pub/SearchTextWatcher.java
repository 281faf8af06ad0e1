package com.alibaba.mobileim.ui.pub;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The search key of the public account list: the cancel button shows while there is text.
 */
class SearchTextWatcher implements TextWatcher {
    private final PublicPlatformListActivity mActivity;

    SearchTextWatcher(PublicPlatformListActivity activity) {
        mActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mActivity.mSearchBtn.setVisibility(s.length() > 0 || mActivity.searchMode ? View.VISIBLE : View.GONE);
    }
}
