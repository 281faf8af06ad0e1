/*
 * Gives avatars an offline look: when the contact is offline, bitmaps are grayed both when first
 * stored and when read back.
 */
package com.alibaba.mobileim.ui.common.imagehandler;

import android.graphics.Bitmap;

import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

/**在线显示彩图，离线显示灰度图。
 */
public class AvatarOnlineHandler extends AvatarImageHandler {
	private boolean mIsOnline;

	public AvatarOnlineHandler(BitmapCache bitmapCache, int shape, int padding,
			boolean online) {
		super(bitmapCache, shape, padding);
		this.mIsOnline = online;
	}

	@Override
	public Bitmap setCacheBitmap(String url, Bitmap bitmap) {
		// Graying happens after the superclass has already cached the shaped bitmap, which is why
		// getCacheBitmap grays again on each read.
		Bitmap setBmp = super.setCacheBitmap(url, bitmap);
		if (!mIsOnline){
			setBmp = ImageUtils.toGrayscale(setBmp);
		}
		return setBmp;
	}

	@Override
	public Bitmap getCacheBitmap(String url) {
		Bitmap bitmap = super.getCacheBitmap(url);
		if (bitmap != null && !mIsOnline) {
			bitmap = ImageUtils.toGrayscale(bitmap);
		}
		return bitmap;
	}

}
