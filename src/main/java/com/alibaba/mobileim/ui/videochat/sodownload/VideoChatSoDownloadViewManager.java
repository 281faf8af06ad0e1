/*
 * Listener whose success, progress and error callbacks all do nothing, so downloads reported to it
 * show no UI.
 */
package com.alibaba.mobileim.ui.videochat.sodownload;

public class VideoChatSoDownloadViewManager implements VideoChatSoDownloadListener {

    @Override
    public void onSuccess() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(int errorcode) {

    }
}
