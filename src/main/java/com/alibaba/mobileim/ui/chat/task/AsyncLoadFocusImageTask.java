/*
 * Loads an image through the base image task and refreshes the given adapter when a bitmap
 * arrives. A task built with an IMBitmapCache also saves the bitmap under its url in that cache.
 * isPathInLoading always returns false.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadImageTask;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.IMBitmapCache;

public class AsyncLoadFocusImageTask extends AsyncLoadImageTask{

	private IWwAsyncBaseAdapter mAdapter;
	/**
	 * Stays null when the BitmapCache constructor is used, so the extra save is skipped.
	 */
	private IMBitmapCache mIMBitmapCache;
	
	public AsyncLoadFocusImageTask(BitmapCache bc, IWwAsyncBaseAdapter adapter , EgoAccount account) {
		super(bc, account);
		mAdapter  = adapter;
	}

	/**
	 * The loaded image is also kept in the IM cache, where the chat screen looks for it.
	 */
	public AsyncLoadFocusImageTask(IMBitmapCache bc, IWwAsyncBaseAdapter adapter , EgoAccount account) {
		// The base load always goes through the shared IMAGE_CACHE.
		this(BitmapCache.getInstance(BitmapCache.IMAGE_CACHE), adapter, account);
		mIMBitmapCache = bc;
	}
	 @Override
	 protected void onPostExecute(Bitmap result) {
		 if(result != null){
			if (mIMBitmapCache != null) {
				mIMBitmapCache.save(url, result);
			}
			// The adapter must be non-null. It is refreshed only on success; a failed load leaves
			// the list as it was.
			mAdapter.notifyDataSetChanged();
		 }
		 super.onPostExecute(result);
	 } 
	
	public static boolean isPathInLoading(String path){
		return false ;
	}
}
