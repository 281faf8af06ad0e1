/*
 * Receives the results of loading a large image. A result is either a decoded bitmap or GIF frames
 * with their raw bytes, a progress update, or an error code, and each is tagged with the url it
 * belongs to.
 */
package com.alibaba.mobileim.kit.chat.view;

import android.graphics.Bitmap;

import com.alibaba.mobileim.fundamental.graphic.GifFrame;

import java.util.List;

/**
 * 大图加载的结果回调
 */
public interface ILoadBigImageView {

    /**
     * @param isGif 1为gif
     */
    void onLoadImage(Bitmap bitmap, String url, int cancelId, boolean isFromCache, int isGif);

    void onLoadGif(List<GifFrame> frames, byte[] data, String url, int cancelId);

    void notfiyProgress(int progress, String url);

    void notifyError(String url, int error);
}
