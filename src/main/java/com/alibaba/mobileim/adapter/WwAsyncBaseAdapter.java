/*
 * A BaseAdapter base whose notifyDataSetChangedWithAsyncLoad refreshes views at once and posts an
 * AdapterLoadRunnable 100 ms later on its handler. Each call first cancels any pending run, so
 * after a burst of calls only the last one fires.
 */
package com.alibaba.mobileim.adapter;

import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;

import unnamed.AdapterLoadRunnable;
import unnamed.IAsyncLoadAdapter;

/**
 * 带有异步解析数据数据的BaseAdapter
 */
public abstract class WwAsyncBaseAdapter extends BaseAdapter implements IAsyncLoadAdapter{
	private Handler handler = new Handler();

	private Runnable loadTaskRunable = new AdapterLoadRunnable(this);

	@Override
	public void notifyDataSetChangedWithAsyncLoad() {
		notifyDataSetChanged();
		Log.d("debug", "notifyDataSetChanged");
		handler.removeCallbacks(loadTaskRunable);
		handler.postDelayed(loadTaskRunable, 100);
	}

	@Override
	public void filterResult() {
	}
}
