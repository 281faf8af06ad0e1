/*
 * Runs an image load and hands the resulting bitmap to a listener before the base class completes
 * its own post-processing.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadImageTask;
import com.alibaba.mobileim.utility.BitmapCache;

/**
 * 带有回调的异步图片加载
 */
public class AsyncLoadImageWithCallbackTask extends AsyncLoadImageTask {
	private OnRefreshListener<Bitmap> onRefreshListener;
	
	public AsyncLoadImageWithCallbackTask(BitmapCache cache,EgoAccount account, OnRefreshListener<Bitmap> onRefreshListener){
		super(cache, account);
		this.onRefreshListener = onRefreshListener;
	}
	
    @Override
    protected void onPostExecute(Bitmap result) {
	   // The listener is called even when the load failed, with null, so it must handle a null
	   // bitmap.
	   if(onRefreshListener != null)
		  onRefreshListener.onRefresh(result);
       super.onPostExecute(result);
    } 
}
