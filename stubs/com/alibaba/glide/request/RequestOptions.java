/*
 * Stands in for the image loading library's request options (glide): placeholder and error images.
 */
package com.alibaba.glide.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.alibaba.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {

    private int placeholderId;
    private Drawable placeholderDrawable;
    private int errorId;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        placeholderDrawable = null;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        placeholderId = 0;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /** The stand-in keeps no disk cache, so any strategy reads the source anew. */
    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public Drawable getPlaceholder(Context context) {
        return placeholderDrawable != null ? placeholderDrawable : load(context, placeholderId);
    }

    public Drawable getError(Context context) {
        return load(context, errorId);
    }

    private static Drawable load(Context context, int id) {
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
