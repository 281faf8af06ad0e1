package com.alibaba.mobileim.ui.lightservice.widget;

import android.view.View;

import java.util.List;

/**
 * Items of a VerticalScrollView: one view of the given layout per item, bound by getView.
 */
public abstract class TabAdapter {

    private final int mLayoutId;
    private final List mList;

    public TabAdapter(int layoutId, List list) {
        mLayoutId = layoutId;
        mList = list;
    }

    public int getLayoutId() {
        return mLayoutId;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Binds the item at position to a view inflated from the layout.
     */
    public abstract void getView(View convertView, int position);
}
