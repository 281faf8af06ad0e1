/*
 * Rounds a bitmap's corners through ImageUtils over its full width and height; the int overload
 * only widens the radius to float.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alibaba.mobileim.utility.ImageUtils;

/**
 * 圆角图片，半径为宽的一半时为圆形
 */
public class BitmapUtils {

    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        return roundBitmap(bitmap, radius);
    }

    public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
        return ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius);
    }
}
