/*
 * Stands in for the image loading library's request manager (glide): starts builders and clears
 * the request that a view holds.
 */
package com.alibaba.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.glide.load.resource.gif.GifDrawable;
import com.alibaba.glide.request.Request;
import com.alibaba.glide.request.target.ImageViewTarget;

public class RequestManager {

    private final Context context;

    /**
     * This manager is not tied to any activity or fragment lifecycle, so its loads are never
     * paused or cleared with it, unlike Glide.
     */
    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<Bitmap>(context, RequestBuilder.BITMAP);
    }

    public RequestBuilder<GifDrawable> asGif() {
        return new RequestBuilder<GifDrawable>(context, RequestBuilder.GIF);
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<Drawable>(context, RequestBuilder.DRAWABLE).load(url);
    }

    public void clear(ImageView view) {
        Request request = ImageViewTarget.getRequest(view);
        if (request != null) {
            request.clear();
        }
    }
}
