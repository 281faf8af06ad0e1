/*
 * Stores and fetches bitmaps in the bitmap cache keyed by URL without changing them. A null bitmap
 * or absent cache just skips saving.
 */
package com.alibaba.mobileim.ui.common.imagehandler;

import android.graphics.Bitmap;

import com.alibaba.mobileim.gingko.utility.imageload.ImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;

public class NormalImageHandler implements ImageHandler {
	protected BitmapCache bitmapCache;

	public NormalImageHandler(BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	@Override
	public Bitmap setCacheBitmap(String url, Bitmap bitmap) {
		if (bitmap != null) {
			if (bitmapCache != null) {
				bitmapCache.save(url, bitmap);
			}
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public Bitmap getCacheBitmap(String url) {
		Bitmap bitmap = null;
		if (bitmapCache != null) {
			bitmap = bitmapCache.get(url);
		}
		return bitmap;
	}
}
