/*
 * Stands in for the image loading library's transition options (glide): whether and how long the
 * new image fades in over the old one.
 */
package com.alibaba.glide;

public abstract class TransitionOptions {

    private final int duration;
    private final boolean crossFadeEnabled;

    protected TransitionOptions(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCrossFadeEnabled() {
        return crossFadeEnabled;
    }
}
