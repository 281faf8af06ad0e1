/*
 * Stands in for the image loading library's bitmap transition options (glide).
 */
package com.alibaba.glide.load.resource.bitmap;

import com.alibaba.glide.TransitionOptions;
import com.alibaba.glide.request.transition.DrawableCrossFadeFactory;

public final class BitmapTransitionOptions extends TransitionOptions {

    private BitmapTransitionOptions(DrawableCrossFadeFactory.Builder builder) {
        super(builder.getDuration(), builder.isCrossFadeEnabled());
    }

    public static BitmapTransitionOptions withCrossFade(DrawableCrossFadeFactory.Builder builder) {
        return new BitmapTransitionOptions(builder);
    }
}
