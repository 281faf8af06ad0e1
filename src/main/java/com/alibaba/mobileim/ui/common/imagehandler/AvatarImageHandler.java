/*
 * Implements the image-loader cache hook for avatars. Incoming bitmaps are reshaped to square,
 * rounded or circular form and stored in the bitmap cache under their URL. They are later read
 * back from that cache unchanged.
 */
package com.alibaba.mobileim.ui.common.imagehandler;

import android.graphics.Bitmap;

import com.alibaba.mobileim.gingko.utility.imageload.ImageHandler;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

/**方形头像 ，圆角头像 ，圆形头像
 *
 */
public class AvatarImageHandler implements ImageHandler {

	protected BitmapCache bitmapCache;
	protected int mShape;
	protected int mPadding;

	public final static int SHAPE_NORMAL = 0;
	public final static int SHAPE_ROUNDED = 1;
	public final static int SHAPE_CIRCLE = 2;
	private int roundPixels;

	public AvatarImageHandler(BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	/**
	 * shape is one of the SHAPE constants, and padding is used only by the circle shape.
	 */
	public AvatarImageHandler(BitmapCache bitmapCache, int shape, int padding) {
		this.bitmapCache = bitmapCache;
		mShape = shape;
		mPadding = padding;
	}

	/**
	 * A false flag leaves the shape at SHAPE_NORMAL. A roundPixels of 0 selects the two-argument
	 * rounding call.
	 */
	public AvatarImageHandler(BitmapCache bitmapCache, boolean isRoundAvartar, int roundPixels) {
		this.bitmapCache = bitmapCache;
		if(isRoundAvartar) {
			mShape = SHAPE_ROUNDED;
		}
		this.roundPixels = roundPixels;
	}

	@Override
	public Bitmap setCacheBitmap(String url, Bitmap bitmap) {
		Bitmap setBmp = null;
		if (bitmap == null) {
			bitmap = null;
		} else {
			setBmp = getShapeBitmap(bitmap);
			if (setBmp != null) {
				if (bitmapCache != null) {
					bitmapCache.save(url, setBmp);
				}
			}
		}

		return setBmp;
	}

	/**
	 * The source bitmap is recycled once a rounded or circular copy is made, so callers must not
	 * reuse the bitmap they passed in. The circle radius is half the width, for example 96 for a
	 * 192-pixel-wide image.
	 */
	private Bitmap getShapeBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			if (mShape == SHAPE_ROUNDED) {
				Bitmap oldBitmap = bitmap;
				if(roundPixels != 0) {
					bitmap = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), roundPixels);
				} else {
					bitmap = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth());
				}
				oldBitmap.recycle();
			} else if (mShape == SHAPE_CIRCLE) {
				Bitmap oldBitmap = bitmap;
				bitmap = ImageUtils.getCircleBitmap(bitmap, oldBitmap.getWidth()/2,mPadding);
				oldBitmap.recycle();
			}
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
