/*
 * Loads a URL into a view with a default resource, reporting success as a drawable or failure as
 * code plus text.
 */
package com.alibaba.mobileim.fundamental.widget.image.load;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IYWImageLoader {

  void load(ImageView imageView, String url, int defaultImageId,
      boolean grey, IYWImageLoadCallback callback);

  interface IYWImageLoadCallback {

    void onLoadSuccess(Drawable drawable);

    void onLoadFail(int code, String info);
  }
}
