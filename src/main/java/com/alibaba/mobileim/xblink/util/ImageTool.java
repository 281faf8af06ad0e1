/*
 * Decodes image files at reduced size, and shrinks, crops, rotates and compresses bitmaps.
 * readZoomImage with a length turns a longest-side limit into a scale and hands it to
 * readZoomImage with a scale, which decodes with a power-of-two sample size and then scales the
 * rest of the way. readRotationDegree gives the EXIF turn that rotate can apply. Null or
 * unreadable input gives null, or 0 for the degree, rather than an exception.
 */
package com.alibaba.mobileim.xblink.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reading, scaling, cropping and rotating the photos that pages take or pick.
 */
public class ImageTool {

    /**
     * The image decoded at the given scale (1.0 is full size).
     */
    /** Width and height of the image file at path, or null when it cannot be read. */
    public static int[] getBitmapInfo(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded here, so no pixels are allocated; outWidth and outHeight
        // stay non-positive when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static Bitmap readZoomImage(String path, double scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Finds the largest power of two not above 1/scale. For scale 0.3, sample becomes 2,
        // because 0.3*2*2 = 1.2 exceeds 1. A scale of 0 or less leaves sample at 1.
        while (scale > 0 && scale * sample * 2 <= 1.0) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        // A scale of 0 or less, or of 1 and above, returns the decode as it is, which is full size
        // since sample stayed 1.
        if (bitmap == null || scale <= 0 || scale >= 1.0) {
            return bitmap;
        }
        // After the full decode, outWidth and outHeight hold the sampled size, so multiplying by
        // sample gives back the file size. A 4000-pixel width at scale 0.3 decodes to 2000 and is
        // scaled to 1200.
        int w = (int) Math.max(1, Math.round(options.outWidth * scale * sample));
        int h = (int) Math.max(1, Math.round(options.outHeight * scale * sample));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The image decoded so that its longer side is at most maxLength.
     */
    public static Bitmap readZoomImage(String path, int maxLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        // A limit at or above the long side, or one of 0 or less, gives a full-size decode.
        // 3000x2000 with maxLength 1000 gives scale 1/3, sample 2 and a 1000x667 result.
        return readZoomImage(path, maxLength >= longSide ? 1.0 : maxLength / (double) longSide);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int maxLength) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Returns the same bitmap when it already fits or when maxLength is 0 or less. Otherwise
        // 2000x1000 with maxLength 500 scales by 0.25 to 500x250, and neither side drops below 1.
        if (longSide <= maxLength || maxLength <= 0) {
            return bitmap;
        }
        float scale = maxLength / (float) longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The part of the bitmap at x, y of size w x h, kept inside the bitmap.
     */
    public static Bitmap reduceBitmap(Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        // Clamps the origin into the bitmap and the size to what remains, never below 1. In a
        // 100x80 bitmap, x 120, y -5, w 50 and h 200 give a 1x80 strip at column 99.
        int left = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        int top = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        int width = Math.max(1, Math.min(w, bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(h, bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    public static int readRotationDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, undefined and mirrored orientations all map to 0, as does a file whose
                // EXIF cannot be read.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
