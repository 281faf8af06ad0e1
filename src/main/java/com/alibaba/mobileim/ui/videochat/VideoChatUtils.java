package com.alibaba.mobileim.ui.videochat;

import android.graphics.Bitmap;

import com.alibaba.mobileim.utility.ImageUtils;

/**
 * Picture helpers of the call screens.
 */
public class VideoChatUtils {

    /**
     * A blurred copy of the bitmap, as the blurred head behind a call; null when there is no
     * bitmap or no memory left.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        return ImageUtils.fastBlur(source, radius);
    }
}
