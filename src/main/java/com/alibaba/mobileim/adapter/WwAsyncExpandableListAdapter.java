/*
 * A BaseExpandableListAdapter base whose notifyDataSetChangedWithAsyncLoad refreshes views at once
 * and posts an ExpandableAdapterLoadRunnable 100 ms later. Each call first cancels any pending
 * run, so after a burst of calls only the last one fires.
 */
package com.alibaba.mobileim.adapter;

import android.os.Handler;
import android.widget.BaseExpandableListAdapter;

import unnamed.ExpandableAdapterLoadRunnable;
import unnamed.IAsyncLoadAdapter;

/**
 * 带有异步解析数据数据的ExpandableListAdapter
 */
public abstract class WwAsyncExpandableListAdapter extends BaseExpandableListAdapter implements IAsyncLoadAdapter {
	
	private Handler handler = new Handler();

	private Runnable loadTaskRunable = new ExpandableAdapterLoadRunnable(this);

	@Override
	public void notifyDataSetChangedWithAsyncLoad() {
		notifyDataSetChanged();
		handler.removeCallbacks(loadTaskRunable);
		handler.postDelayed(loadTaskRunable, 100);
	}

	@Override
	public void filterResult() {
	}
}
