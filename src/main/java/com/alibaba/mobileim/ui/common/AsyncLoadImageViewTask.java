/*
 * Shows a loaded bitmap in a View once the image task finishes, on the UI thread. The constructors
 * forward the shape options to AsyncLoadImageTask and also set the target view, an online flag and
 * an optional fallback drawable. An ImageView receives the bitmap as its image, and any other View
 * receives it as a background drawable. When isOnline is false, a grayscale copy is shown instead.
 * If loading fails and a default resource was given, that resource becomes the view's background.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

/**
 * description 异步加载图库到ImageView上的task，使用时需要创建该类，为了方便使用，书写了一些构建函数
 */
public class AsyncLoadImageViewTask extends AsyncLoadImageTask {
    private boolean isOnline = true;   //如果Online值为false，则说明联系人不在线，图片显示为灰度
    /**
     * Typed as View so that targets other than ImageView can also be filled; onPostExecute picks
     * the setter at runtime.
     */
    private View imageView;
    private
    @DrawableRes
    int defaultResource = 0;

    /**
     * @param cache     BitmapCache对象，从Bitmap的缓存池中加载出来的Bitmap
     * @param imageView 需要异步设置的ImageView对象
     * @param context   EgoAccount类型对象，下载文件时需要该参数
     */
    public AsyncLoadImageViewTask(BitmapCache cache, View imageView, EgoAccount context) {
        super(cache, context);
        this.imageView = imageView;
    }

    /**
     * @param cache       BitmapCache对象，从Bitmap的缓存池中加载出来的Bitmap
     * @param imageView   需要异步设置的ImageView对象
     * @param context     EgoAccount类型对象，下载文件时需要该参数
     * @param roundPixels 圆角矩形的半径，只有需要的时候才需要设置该参数
     */
    public AsyncLoadImageViewTask(BitmapCache cache, View imageView, EgoAccount context, int roundPixels) {
        // Always requests the rounded shape. A roundPixels of 0 leaves the corner size to
        // ImageUtils.
        super(cache, context, true, roundPixels);
        this.imageView = imageView;
    }

    /**
     * @param cache     BitmapCache对象，从Bitmap的缓存池中加载出来的Bitmap
     * @param imageView 需要异步设置的ImageView对象
     * @param context   EgoAccount类型对象，下载文件时需要该参数
     * @param isOnline  如果为false，表示联系人为离线状态
     * @param shape     图片外观，范围请参见 AsyncLoadImageTask.SHAPE_CIRCLE 之类的
     */
    public AsyncLoadImageViewTask(BitmapCache cache, View imageView, EgoAccount context, boolean isOnline, int shape) {
        super(cache, context, shape);
        this.imageView = imageView;
        this.isOnline = isOnline;
    }

    /**
     * @param cache     BitmapCache对象，从Bitmap的缓存池中加载出来的Bitmap
     * @param imageView 需要异步设置的ImageView对象
     * @param context   EgoAccount类型对象，下载文件时需要该参数
     * @param isOnline  如果为false，表示联系人为离线状态
     * @param padding   圆形图片时每个边缩小的像素数
     * @param shape     图片外观，范围请参见 AsyncLoadImageTask.SHAPE_CIRCLE 之类的
     */
    public AsyncLoadImageViewTask(BitmapCache cache, View imageView, EgoAccount context, boolean isOnline, int shape, int padding,
                                  int radiusRate,@DrawableRes int defaultResource) {
        // The only constructor that sets defaultResource; with the others it stays 0.
        super(cache, context, shape, padding, radiusRate);
        this.imageView = imageView;
        this.isOnline = isOnline;
        this.defaultResource = defaultResource;
    }

    public AsyncLoadImageViewTask(BitmapCache cache, ImageView imageView, EgoAccount context, boolean isOnline, int shape, int padding) {
        // Leaves radiusRate at the parent's default of 2.
        super(cache, context, shape, padding);
        this.imageView = imageView;
        this.isOnline = isOnline;
    }

    public AsyncLoadImageViewTask(BitmapCache cache, ImageView imageView, EgoAccount context, boolean isOnline, int shape, int padding, int radiusRate) {
        super(cache, context, shape, padding, radiusRate);
        this.imageView = imageView;
        this.isOnline = isOnline;
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result, from a failed load or a decode miss, skips display entirely.
        if (imageView != null && result != null) {
            // 显示
            if (isOnline)
                if(imageView instanceof ImageView){
                    ((ImageView)imageView).setImageBitmap(result);
                }else {
                    imageView.setBackgroundDrawable(new BitmapDrawable(result));
                }
            else {
                // The grayscale copy is made on the UI thread on every offline load.
                Bitmap gBitmap = ImageUtils.toGrayscale(result);
                if(imageView instanceof ImageView){
                    ((ImageView)imageView).setImageBitmap(gBitmap);
                }else {
                    imageView.setBackgroundDrawable(new BitmapDrawable(gBitmap));
                }
            }
            imageView.invalidate();
        } else if (imageView != null && defaultResource != 0) {
            imageView.setBackgroundResource(defaultResource);
        }
        // Called last so the url is removed from the in-load set only after the view has been
        // updated.
        super.onPostExecute(result);
    }
}
