/*
 * Decodes drawable resources once and keeps the bitmaps in a shared IMBitmapCache, keyed by the
 * TAG prefix plus the resource id, e.g. "YWIMImageUtils42". A missing entry is decoded with the
 * application's resources and saved before it is returned.
 */
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.YWChannel;

/**
 * 图片工具类，带缓存地解码资源图片
 * 
 */
@SuppressWarnings("deprecation")
public class YWIMImageUtils {

	private static final String TAG = "YWIMImageUtils";
	protected static IMBitmapCache mCache = IMBitmapCache.getInstance(2);
	
	
	@SuppressWarnings("deprecation")
	public static Bitmap getFromCacheOrDecodeResource(int resId) {
		String key = TAG+resId;
		Bitmap bmp = mCache.get(key);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(YWChannel.getApplication().getResources(), resId);
			mCache.save(key, bmp);
		}
		return bmp;
	}
}
