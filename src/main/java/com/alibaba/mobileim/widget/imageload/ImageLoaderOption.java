/*
 * Immutable settings for one ImageLazyLoader bind, built with Builder; any field left unset on the
 * builder is null.
 */
package com.alibaba.mobileim.widget.imageload;

import android.graphics.Bitmap;

import com.alibaba.mobileim.gingko.utility.imageload.ImageHandler;

/**
 * How ImageLazyLoader shows one image: the handler that shapes and caches it, and the bitmap
 * shown until it is loaded.
 */
public class ImageLoaderOption {

    /**
     * A null handler means ImageLazyLoader skips the cache lookup and shows the downloaded bitmap
     * unshaped.
     */
    private final ImageHandler imageHandler;
    private final Bitmap defaultBitmap;

    /**
     * Copies the builder's fields, so later builder changes do not affect an option that is
     * already built.
     */
    private ImageLoaderOption(Builder builder) {
        imageHandler = builder.imageHandler;
        defaultBitmap = builder.defaultBitmap;
    }

    public ImageHandler getImageHandler() {
        return imageHandler;
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public static class Builder {

        private ImageHandler imageHandler;
        private Bitmap defaultBitmap;

        public Builder setImageHandler(ImageHandler handler) {
            imageHandler = handler;
            return this;
        }

        public Builder setDefaultBitmap(Bitmap bitmap) {
            defaultBitmap = bitmap;
            return this;
        }

        public ImageLoaderOption build() {
            return new ImageLoaderOption(this);
        }
    }
}
