/*
 * Stands in for the image loading library's drawable transition options (glide).
 */
package com.alibaba.glide.load.resource.drawable;

import com.alibaba.glide.TransitionOptions;
import com.alibaba.glide.request.transition.DrawableCrossFadeFactory;

public final class DrawableTransitionOptions extends TransitionOptions {

    private DrawableTransitionOptions(DrawableCrossFadeFactory.Builder builder) {
        super(builder.getDuration(), builder.isCrossFadeEnabled());
    }

    public static DrawableTransitionOptions withCrossFade(DrawableCrossFadeFactory.Builder builder) {
        return new DrawableTransitionOptions(builder);
    }
}
