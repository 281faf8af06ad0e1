package com.alibaba.mobileim.fundamental.widget.clicktorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list inside a ClickToRefreshListView: it takes the outer view's footer loading row as its
 * last footer when its adapter is first set, and hands on its context menu information.
 */
class InternalListView extends ListView {

	private final ClickToRefreshListView mParent;
	private boolean mAddedFooter;

	InternalListView(ClickToRefreshListView parent, Context context, AttributeSet attrs) {
		super(context, attrs);
		mParent = parent;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mParent.mLvFooterLoadingFrame != null && !mAddedFooter) {
			addFooterView(mParent.mLvFooterLoadingFrame, null, false);
			mAddedFooter = true;
		}
		super.setAdapter(adapter);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return super.getContextMenuInfo();
	}
}
