/*
 * Loads an image through AsyncLoadImageTask and, when a bitmap comes back, shows it in the given
 * IColumnView before the superclass's post-execute handling runs. A null result or null view
 * leaves the view untouched.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.utility.BitmapCache;

/**
 * <p>Title: AsyncLoadColumnViewTask.java</p>
 */
public class AsyncLoadColumnViewTask extends AsyncLoadImageTask{
	private IColumnView imageView;
	public AsyncLoadColumnViewTask(BitmapCache bitmapCache, IColumnView view,  EgoAccount wxContext,  int emotionType) {
		super(bitmapCache, wxContext, emotionType);
		imageView = view;
	}
	
	public AsyncLoadColumnViewTask(BitmapCache bitmapCache, IColumnView view,  EgoAccount wxContext) {
		super(bitmapCache, wxContext);
		imageView = view;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if(imageView != null){
			if(result != null){
				imageView.setImage(result);
			}
		}
		super.onPostExecute(result);
	}
	
	
}
