/*
 * Image loader variant that keys its memory cache and in-flight requests by the bare URL, ignoring
 * the requested size, and decodes misses as RGB_565 bitmaps. Requests for a URL already loading
 * join that batch, so one network fetch serves every waiting container.
 */
package com.alibaba.mobileim.gingko.utils;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.utility.IMImageCache;

public class CustomImageLoader extends ImageLoader {

    public CustomImageLoader(RequestQueue queue, IMImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    public ImageLoader.ImageContainer get(final String requestUrl, ImageListener imageListener, int maxwidth, int maxheight) {
        throwIfNotOnMainThread();
        String cacheKey = requestUrl;
        // A hit is delivered synchronously with immediate true, and the returned container has no
        // listener attached.
        Bitmap cachedBitmap = this.mCache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, (ImageListener)null);
            imageListener.onResponse(container, true);
            return container;
        } else {
            final ImageContainer imageContainer = new ImageContainer((Bitmap)null, requestUrl, requestUrl, imageListener);
            // Misses also notify the listener at once with a null bitmap, so it can show a
            // placeholder before the download finishes.
            imageListener.onResponse(imageContainer, true);
            BatchedImageRequest request = (BatchedImageRequest)this.mInFlightRequests.get(cacheKey);
            if (request != null) {
                request.addContainer(imageContainer);
                return imageContainer;
            } else {
                CustomImageRequest newRequest = new CustomImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                    public void onResponse(Bitmap response) {
                        CustomImageLoader.this.onGetImageSuccess(requestUrl, response);
                    }
                }, maxwidth, maxheight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        CustomImageLoader.this.onGetImageError(requestUrl, error);
                    }
                });
                this.mRequestQueue.add(newRequest);
                // Registering the batch under the url lets later calls for it attach here; the
                // success and error callbacks receive the same url used as this key.
                this.mInFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
                return imageContainer;
            }
        }
    }
}
