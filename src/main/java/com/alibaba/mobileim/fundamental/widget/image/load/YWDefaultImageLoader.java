/*
 * Implements the loader contract with Glide. Each load builds request options from the default
 * resource, loads the URL as a bitmap into the view, and passes Glide's outcome to the caller's
 * callback. The Context given at construction both starts Glide and wraps the bitmap as a
 * drawable.
 */
package com.alibaba.mobileim.fundamental.widget.image.load;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.alibaba.glide.Glide;
import com.alibaba.glide.load.DataSource;
import com.alibaba.glide.load.engine.DiskCacheStrategy;
import com.alibaba.glide.load.engine.GlideException;
import com.alibaba.glide.request.RequestListener;
import com.alibaba.glide.request.RequestOptions;
import com.alibaba.glide.request.target.Target;
import com.alibaba.mobileim.fundamental.widget.feature.load.glide.GlideTagSetter;

public class YWDefaultImageLoader implements IYWImageLoader {

  static{
    GlideTagSetter.tryToSetGlideTag();
  }

  private Context mContext;

  /**
   * Package-private, so only code in this package can create it.
   */
  YWDefaultImageLoader(Context context) {
    this.mContext = context;
  }

  @Override
  public void load(ImageView imageView, String url, int defaultImageId, boolean grey, final IYWImageLoadCallback callback) {
    // Returns without calling the callback when there is no context, or when the Activity is
    // finishing or destroyed; the destroyed check only runs on API 17 and above, where isDestroyed
    // exists.
    if (mContext == null
        || (mContext instanceof Activity && (((Activity) mContext).isFinishing()
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) mContext).isDestroyed())))) {
      return;
    }
    RequestOptions requestOptions = new RequestOptions();
    requestOptions.placeholder(defaultImageId);
    requestOptions.error(defaultImageId);
    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

    Glide.with(mContext).asBitmap().load(url).apply(requestOptions).listener(new RequestListener<Bitmap>() {
      @Override
      public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // The failure code is always -1, and the message is empty when Glide supplies no
        // exception; returning false lets Glide still show the error image itself.
        callback.onLoadFail(-1, e == null ? "" : e.getMessage());
        return false;
      }

      @Override
      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), resource);
        callback.onLoadSuccess(bitmapDrawable);
        return false;
      }
    }).into(imageView);
  }


}
