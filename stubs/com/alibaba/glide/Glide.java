/*
 * Stands in for the image loading library (glide): each request reads its source off the main
 * thread, decodes it with Android's BitmapFactory (android.graphics.Movie for gifs) and sets the
 * result into the target view.
 */
package com.alibaba.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
