package com.alibaba.mobileim.channel.helper;

import android.content.Context;
import android.graphics.Rect;

/**
 * Sizes of image messages on this screen: the default size of an image of unknown size, and the
 * thumbnail size of an image, kept within bounds with its aspect ratio.
 */
public class ImageMsgPacker {

    private static final int DEFAULT_DP = 120;
    private static final int GIF_DP = 100;
    private static final int MAX_DP = 160;
    private static final int MIN_DP = 60;

    private final float mDensity;

    public ImageMsgPacker(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    private int px(int dp) {
        return (int) (dp * mDensity + 0.5f);
    }

    public int getDefaultWidth() {
        return px(DEFAULT_DP);
    }

    public int getDefaultHeight() {
        return px(DEFAULT_DP);
    }

    public int getDefaultGifWidth() {
        return px(GIF_DP);
    }

    public int getDefaultGifHeight() {
        return px(GIF_DP);
    }

    public int getMaxWidth() {
        return px(MAX_DP);
    }

    public int getMaxHeight() {
        return px(MAX_DP);
    }

    public int getMinWidth() {
        return px(MIN_DP);
    }

    public int getMinHeight() {
        return px(MIN_DP);
    }

    public Rect getOriImageSize() {
        return new Rect(0, 0, getDefaultWidth(), getDefaultHeight());
    }

    /**
     * The thumbnail of an image: scaled down to fit the maximum and up to reach the minimum.
     */
    public Rect getPreImageSize(Rect ori) {
        int w = Math.max(1, ori.width());
        int h = Math.max(1, ori.height());
        float scale = Math.min(1f, Math.min((float) getMaxWidth() / w, (float) getMaxHeight() / h));
        w = Math.round(w * scale);
        h = Math.round(h * scale);
        if (w < getMinWidth() && h < getMinHeight()) {
            float up = Math.max((float) getMinWidth() / w, (float) getMinHeight() / h);
            w = Math.min(getMaxWidth(), Math.round(w * up));
            h = Math.min(getMaxHeight(), Math.round(h * up));
        }
        return new Rect(0, 0, w, h);
    }
}
