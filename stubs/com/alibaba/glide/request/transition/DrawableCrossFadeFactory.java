/*
 * Stands in for the image loading library's cross-fade settings (glide).
 */
package com.alibaba.glide.request.transition;

public class DrawableCrossFadeFactory {

    public static class Builder {

        private static final int DEFAULT_DURATION_MS = 300;

        private boolean crossFadeEnabled;

        public Builder setCrossFadeEnabled(boolean crossFadeEnabled) {
            this.crossFadeEnabled = crossFadeEnabled;
            return this;
        }

        public boolean isCrossFadeEnabled() {
            return crossFadeEnabled;
        }

        /**
         * This is always 300 ms, while Glide's Builder accepts a custom duration.
         */
        public int getDuration() {
            return DEFAULT_DURATION_MS;
        }
    }
}
