package com.alibaba.mobileim.gingko.utility.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap, or the default shown meanwhile, into an image view.
 */
public interface ISetImage {

	void setImage(ImageView imageView, Bitmap bitmap);

	void setDefaultImage(ImageView imageView, BitmapDrawable defaultDrawable, int resource);
}
