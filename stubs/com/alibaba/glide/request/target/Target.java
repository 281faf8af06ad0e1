/*
 * Stands in for the image loading library's target (glide): what a request loads into.
 */
package com.alibaba.glide.request.target;

import android.graphics.drawable.Drawable;

import com.alibaba.glide.TransitionOptions;
import com.alibaba.glide.request.Request;

public interface Target<R> {

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    /** transition is null when the image is set without a fade. */
    void onResourceReady(R resource, TransitionOptions transition);

    void onLoadCleared(Drawable placeholder);

    void setRequest(Request request);

    Request getRequest();
}
