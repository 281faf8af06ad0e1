/*
 * Callbacks for a video download: the finished file, progress and errors, each tagged with its
 * source URL.
 */
package com.alibaba.mobileim.kit.video;

/**
 * 短视频下载的结果回调
 */
public interface ILoadVideo {

    /**
     * @param uri 下载好的本地文件
     */
    void onLoadImage(String uri, String url);

    void notfiyProgress(int progress, String url);

    void notifyError(int errorType, String errorDesc, String url);
}
