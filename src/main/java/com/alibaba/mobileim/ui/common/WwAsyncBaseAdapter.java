/*
 * Adapter base that refreshes the list immediately and then, 100 ms later, calls the subclass's
 * loadAsyncTask. Each call removes any pending load before posting again, so a burst of refreshes
 * produces a single load 100 ms after the last call. The Handler binds to the looper of the thread
 * that creates the adapter.
 */
package com.alibaba.mobileim.ui.common;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

public abstract class WwAsyncBaseAdapter extends BaseAdapter implements IWwAsyncBaseAdapter{

	private Handler handler= new Handler();
	@Override
	public void notifyDataSetChangedWithAsyncLoad() {
		if(IMChannel.DEBUG)
			WxLog.d(getClass().getSimpleName(), "notifyDataSetChangedWithAsyncLoad");
		notifyDataSetChanged();
		// Removing before reposting is what debounces: three calls 50 ms apart lead to one load,
		// 100 ms after the third.
		handler.removeCallbacks(loadTaskRunable);
		handler.postDelayed(loadTaskRunable, 100);
	}
	
	private Runnable loadTaskRunable = new Runnable() {

		@Override
		public void run() {
			if(IMChannel.DEBUG)
				WxLog.d(getClass().getSimpleName(), "loadAsyncTask");
			loadAsyncTask();
		}
	};

}
