/*
 * Supplies the bitmap decoding that AsyncLoadFileTask needs, both from a saved file and from
 * downloaded bytes. Each successful decode is first reshaped by getShapeBitmap according to the
 * shape the constructor chose, then stored in the BitmapCache under the url. Downloaded bytes are
 * also written to the image root under md5Name for later runs. With the default SHAPE_NORMAL (0),
 * bitmaps pass through unchanged.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;

import java.io.File;

/**
 * description 异步加载图片处理类，包括从内存缓存和sdcard加载
 */
public class AsyncLoadImageTask extends AsyncLoadFileTask<Bitmap> {
    public static final int SHAPE_NORMAL = 0; //正常矩形
    public static final int SHAPE_ROUNDED = 1;//圆角矩形
    public static final int SHAPE_CIRCLE = 2; //圆形
    private BitmapCache bitmapCache;
    private int shape;
    private int roundPixels;
    private int padding;     //圆形时的Padding
    /**
     * Must be non-zero, because getShapeBitmap divides the bitmap width by it for SHAPE_CIRCLE.
     */
    private int radiusRate = 2; //圆形时的半径分母。半径= 图像边/radiusRate。

    public AsyncLoadImageTask(BitmapCache cache, EgoAccount context) {
        super(context);
        bitmapCache = cache;
    }

    public AsyncLoadImageTask(BitmapCache cache, EgoAccount context, int shape) {
        super(context);
        bitmapCache = cache;
        this.shape = shape;
    }

    public AsyncLoadImageTask(BitmapCache cache, EgoAccount context, int shape, int padding) {
        super(context);
        bitmapCache = cache;
        this.shape = shape;
        this.padding = padding;
    }

    public AsyncLoadImageTask(BitmapCache cache, EgoAccount context, int shape, int padding, int radiusRate) {
        super(context);
        bitmapCache = cache;
        this.shape = shape;
        this.padding = padding;
        this.radiusRate = radiusRate;
    }

    /**
     * When isRounded is false, shape stays SHAPE_NORMAL, and roundPixels is stored but never read
     * by getShapeBitmap.
     */
    public AsyncLoadImageTask(BitmapCache cache, EgoAccount context, boolean isRounded, int roundPixels) {
        super(context);
        bitmapCache = cache;
        if (isRounded)
            this.shape = SHAPE_ROUNDED;
        this.roundPixels = roundPixels;
    }

    @Override
    protected Bitmap decode(String url, String fileName) {
        // fileName is relative to Constants.imageRootPath, since doInBackground passes either the
        // url's own file name or md5Name.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
            Bitmap bitmap = FileTools.decodeBitmap(Constants.imageRootPath + File.separator + fileName);
            // The bitmap is shaped before it is cached, so the cache always holds the shaped
            // bitmap, not the raw decode.
            bitmap = getShapeBitmap(bitmap);
            if (bitmap != null) {
                if (bitmapCache != null) {
                    bitmapCache.save(url, bitmap);
                }
                return bitmap;
            }
        }
        return null;
    }

    @Override
    protected Bitmap decode(String url, byte[] buffer) {
        if (!TextUtils.isEmpty(url) && buffer != null) {
            Bitmap bitmap = FileTools.decodeBitmap(buffer);
            bitmap = getShapeBitmap(bitmap);
            // Runs after shaping and also receives the raw downloaded bytes, so subclasses can act
            // on both.
            bitmap = necessaryProcess(bitmap, buffer);
            if (bitmap != null) {
                if (bitmapCache != null) {
                    bitmapCache.save(url, bitmap);
                }
                // 保存文件
                FileTools.writeFile(Constants.imageRootPath, md5Name, buffer);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * For the rounded and circle shapes, the input bitmap is recycled and a new one is returned,
     * so callers must use only the return value. A null input, or the normal shape, returns the
     * input itself.
     */
    private Bitmap getShapeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (shape == SHAPE_ROUNDED) {
                Bitmap dest = null;
                // A roundPixels of 0 selects the overload without a corner size, leaving the
                // radius to ImageUtils.
                if (roundPixels != 0)
                    dest = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), roundPixels);
                else
                    dest = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth());
                bitmap.recycle();
                return dest;
            } else if (shape == SHAPE_CIRCLE) {
                // Example: a bitmap 120 px wide with the default radiusRate of 2 gives a radius of
                // 60, reduced by padding on each side.
                Bitmap dest = ImageUtils.getCircleBitmap(bitmap, bitmap.getWidth() / radiusRate, padding);
                bitmap.recycle();
                return dest;
            }
        }
        return bitmap;
    }

    /**
     * 其他操作，子类可覆盖
     *
     * @param bitmap
     * @return
     */
    protected Bitmap necessaryProcess(Bitmap bitmap, byte[] buffer) {
        return bitmap;
    }

}
