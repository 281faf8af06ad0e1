/*
 * An image-load target that draws a loaded or default image into position mIndex of a
 * CircleImageView, through that view's index-taking setters; the index is fixed at construction.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.CircleImageView;
import com.alibaba.mobileim.gingko.utility.imageload.ISetImage;

public class MultiHeadDisplay implements ISetImage {

	private int mIndex;
	public MultiHeadDisplay(String url, int index) {
		mIndex = index;
	}
	
	@Override
	public void setImage(ImageView imageView, Bitmap bitmap) {
		// Other ImageView types and a null bitmap are ignored, so a failed load leaves the view
		// unchanged.
		if(!(imageView instanceof CircleImageView) || null == bitmap) //只对CircleImageView处理
			return;

		((CircleImageView)imageView).setImageBitmap(bitmap, mIndex);
	}

	@Override
	public void setDefaultImage(ImageView imageView, BitmapDrawable defaultDrawable, int resource) {
		if(null != defaultDrawable) {
			((CircleImageView)imageView).setImageDrawable(defaultDrawable, mIndex);
		}
	}

}
