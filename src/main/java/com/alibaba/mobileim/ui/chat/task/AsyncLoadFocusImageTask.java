package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadImageTask;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;

public class AsyncLoadFocusImageTask extends AsyncLoadImageTask{

	private IWwAsyncBaseAdapter mAdapter;
	
	public AsyncLoadFocusImageTask(BitmapCache bc, IWwAsyncBaseAdapter adapter , EgoAccount account) {
		super(bc, account);
		mAdapter  = adapter;
	}
	 /**
	  * Refreshes only when a bitmap arrived; a null result leaves the list untouched. mAdapter
	  * must be non-null.
	  */
	 @Override
	 protected void onPostExecute(Bitmap result) {
		 if(result != null){
			mAdapter.notifyDataSetChanged();
		 }
		 super.onPostExecute(result);
	 } 
	
	/**
	 * Always reports false.
	 */
	public static boolean isPathInLoading(String path){
		return false ;
	}
}
