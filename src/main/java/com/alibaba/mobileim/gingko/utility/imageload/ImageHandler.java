package com.alibaba.mobileim.gingko.utility.imageload;

import android.graphics.Bitmap;

/**
 * Caches the bitmaps of loaded urls; setCacheBitmap returns the bitmap as kept (it may be
 * reshaped).
 */
public interface ImageHandler {

	Bitmap getCacheBitmap(String url);

	Bitmap setCacheBitmap(String url, Bitmap bitmap);
}
