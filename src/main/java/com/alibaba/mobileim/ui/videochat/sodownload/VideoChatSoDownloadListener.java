package com.alibaba.mobileim.ui.videochat.sodownload;

/**
 * Told how the download of the call engine's native libraries goes.
 */
public interface VideoChatSoDownloadListener {

    void onSuccess();

    void onProgress(int progress);

    /**
     * errorcode 100 for a bad checksum, 101 for a failed download, 102 for a failed unpack.
     */
    void onError(int errorcode);
}
