/*
 * Keeps its own record of every header view added to the list, so setHeaderVisible can switch them
 * all at once. Hidden headers become INVISIBLE and keep their height, so the rows below stay where
 * they are, while the separate group view is made GONE.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose header views can be hidden while keeping their place, so the items do not jump.
 */
public class DummyHeadListView extends ListView {

    private boolean mHeaderVisible = true;
    /**
     * Mirrors the headers held by the base ListView; removeHeaderView keeps the two in step.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private View mDumyGroupView;

    public DummyHeadListView(Context context) {
        super(context);
    }

    public DummyHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        mHeaders.add(v);
        // Set after adding, so a header added while headers are hidden starts INVISIBLE as well.
        v.setVisibility(mHeaderVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean removeHeaderView(View v) {
        mHeaders.remove(v);
        return super.removeHeaderView(v);
    }

    /**
     * The pinned copy of a header's group bar, shown while setHeaderVisible(true) holds.
     */
    public void setDumyGroupView(View v) {
        mDumyGroupView = v;
    }

    public void setHeaderVisible(boolean visible) {
        // Returns at once when the state does not change, so repeated calls leave the views alone.
        if (mHeaderVisible == visible) {
            return;
        }
        mHeaderVisible = visible;
        if (mDumyGroupView != null) {
            mDumyGroupView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        for (View header : mHeaders) {
            header.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
