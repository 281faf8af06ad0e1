/*
 * getCacheBitmap answers lookups by url, and setCacheBitmap receives each decoded bitmap and
 * returns the one to display. A null cache makes both pass-throughs that store nothing.
 */
package com.alibaba.mobileim.widget.imagehandler;

import android.graphics.Bitmap;

import com.alibaba.mobileim.gingko.utility.imageload.ImageHandler;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

/**
 * Shapes a loaded head (square, rounded or circle) and keeps the shaped copy in an IMBitmapCache.
 * The input bitmap is recycled when a shape applies.
 */
public class AvatarImageHandler implements ImageHandler {

    public final static int SHAPE_NORMAL = 0;
    public final static int SHAPE_ROUNDED = 1;
    public final static int SHAPE_CIRCLE = 2;

    private IMBitmapCache mBitmapCache;
    private int mShape;
    private int mPadding;

    public AvatarImageHandler(IMBitmapCache bitmapCache, int shape, int padding) {
        mBitmapCache = bitmapCache;
        mShape = shape;
        mPadding = padding;
    }

    @Override
    public Bitmap getCacheBitmap(String url) {
        return mBitmapCache != null ? mBitmapCache.get(url) : null;
    }

    @Override
    public Bitmap setCacheBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // SHAPE_NORMAL, or any unknown shape, keeps the input unrecycled and caches it as it is.
        Bitmap shaped = bitmap;
        if (mShape == SHAPE_ROUNDED) {
            shaped = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth());
            // The original is recycled right after shaping, so callers must use the returned
            // bitmap.
            bitmap.recycle();
        } else if (mShape == SHAPE_CIRCLE) {
            // The radius is half the width, for example 120 for a 240 px head, with mPadding
            // passed along.
            shaped = ImageUtils.getCircleBitmap(bitmap, bitmap.getWidth() / 2, mPadding);
            bitmap.recycle();
        }
        if (shaped != null && mBitmapCache != null) {
            mBitmapCache.save(url, shaped);
        }
        return shaped;
    }
}
