package com.alibaba.mobileim.search.task.ui;

import android.content.Context;

import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;

/**
 * The "search online" row a search task may add under its results: its title, and what a tap on
 * it does.
 */
public abstract class OnlineViewItemInflater {

    private final Context mContext;
    private final String mTitle;

    public OnlineViewItemInflater(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return mTitle;
    }

    public abstract void onItemClick(SearchResultData searchResultData);
}
