/*
 * Loads an image file as a Bitmap that fits a box. It first reads only the dimensions and picks a
 * power-of-two subsample, then scales the decoded bitmap exactly.
 */
package com.cyrarex.kakalib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageTool {

    /**
     * The picture in file, scaled down to fit maxWidth x maxHeight (keeping its proportions when
     * keepRatio is true); null when it can't be read.
     */
    public static Bitmap createThumbnail(File file, int maxWidth, int maxHeight, boolean keepRatio) {
        if (file == null || !file.exists() || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, and no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // For 4000x3000 into 800x600: sample 2 gives 2000 ≥ 800, so sample becomes 4; 4000/8 = 500
        // and 3000/8 = 375 both fall short, so it stops at 4 and decodes 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float sx = maxWidth / (float) bitmap.getWidth();
        float sy = maxHeight / (float) bitmap.getHeight();
        if (keepRatio) {
            // With 1000x750 and a box of 800x600, both factors are 0.8, giving 800x600.
            sx = sy = Math.min(sx, sy);
        }
        // Math.max keeps each side at least 1 pixel after truncation.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * sx)),
                Math.max(1, (int) (bitmap.getHeight() * sy)), true);
    }
}
