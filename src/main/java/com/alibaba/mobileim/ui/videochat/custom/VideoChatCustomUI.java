package com.alibaba.mobileim.ui.videochat.custom;

/**
 * What the app's customer changes in the look of the video chat screens; registered with
 * VideoChatCustomManager.
 */
public interface VideoChatCustomUI {

    /**
     * Drawable resource of the beauty seek bar's track; 0 keeps the default.
     */
    int getBeautyCustomProgressDrawable();

    /**
     * Drawable resource of the beauty seek bar's thumb; 0 keeps the default.
     */
    int getBeautyProgressthumb();
}
