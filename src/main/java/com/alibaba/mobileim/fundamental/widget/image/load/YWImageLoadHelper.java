/*
 * Wraps a head image view and an image loader. setImageUrl hands the URL and the current default
 * resource to the loader, and the callback posts view updates to a main-looper Handler. Without an
 * explicit loader it uses the Glide-based default loader. The default resource is read at each
 * setImageUrl call, so setDefaultImageResource must come first to affect that request.
 */
package com.alibaba.mobileim.fundamental.widget.image.load;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.taobao.qui.cell.CeHeadImageView;

public class YWImageLoadHelper {

  private Handler mUIHandler;
  private Context mContext;
  private CeHeadImageView mHeadImageView;
  private IYWImageLoader mImageLoader;
  private int mDefaultImageResource;
  private static final String TAG = "YWImageLoadHelper";

  public YWImageLoadHelper(Context context, CeHeadImageView headImageView) {
    this(context, headImageView, new YWDefaultImageLoader(context));
  }

  public YWImageLoadHelper(Context context, CeHeadImageView headImageView, IYWImageLoader imageLoader) {
    checkNull(context);
    checkNull(headImageView);
    checkNull(imageLoader);

    mContext = context;
    mHeadImageView = headImageView;
    mImageLoader = imageLoader;
    // Bound to the main looper so that posted view changes run on the UI thread, whatever thread
    // the loader reports from.
    mUIHandler = new Handler(Looper.getMainLooper());
  }

  public void setImageUrl(final String url, final boolean isGray) {
    checkNull(url);
    mImageLoader.load(mHeadImageView, url, mDefaultImageResource, isGray,
        new IYWImageLoader.IYWImageLoadCallback() {
          @Override
          public void onLoadSuccess(final Drawable drawable) {
            mUIHandler.post(new Runnable() {
              @Override
              public void run() {
                // On each success the grey flag is set before the drawable.
                mHeadImageView.setIsGray(isGray);
                mHeadImageView.setImageDrawable(drawable);
              }
            });
          }

          @Override
          public void onLoadFail(int code, String info) {
            WxLog.e(TAG, "load image fail, code = " + code + ", info = " + info);
            // The default resource starts at 0, so until setDefaultImageResource sets a positive
            // id, a failure only logs and leaves the view unchanged.
            if (mDefaultImageResource > 0) {
              mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                  mHeadImageView.setImageResource(mDefaultImageResource);
                }
              });
            }
          }
        });
  }

  public void setImageUrl(String url) {
    // Convenience overload that loads without grey.
    setImageUrl(url, false);
  }

  public void setImageDrawable(Drawable drawable) {
    checkNull(drawable);
    mHeadImageView.setImageDrawable(drawable);
  }

  public void setImageResource(int resId) {
    mHeadImageView.setImageResource(resId);
  }

  public void setDefaultImageResource(int defaultImageResource) {
    this.mDefaultImageResource = defaultImageResource;
  }

  private void checkNull(Object obj) {
    if (obj == null) {
      new WXRuntimeException("参数不能为空!");
    }
  }
}
