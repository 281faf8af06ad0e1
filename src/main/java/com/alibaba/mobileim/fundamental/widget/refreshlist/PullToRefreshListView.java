/*
 * Wraps a plain ListView for pull to refresh and, after a pull-down refresh ends, may select the
 * first row so the list shows from its top.
 */
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * On by default, and only pull-down refreshes use it.
     */
    private boolean mNeedAutoSetSelection = true;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * Whether the list goes back to its first item when a pull-down refresh ends.
     */
    public void setNeedAutoSetSelection(boolean need) {
        mNeedAutoSetSelection = need;
    }

    @Override
    protected void onRefreshFinished(Mode mode) {
        if (mNeedAutoSetSelection && mode == Mode.PULL_DOWN_TO_REFRESH) {
            // Runs from onRefreshComplete after the header is hidden; pull-up refreshes leave the
            // position alone.
            getRefreshableView().setSelection(0);
        }
    }
}
