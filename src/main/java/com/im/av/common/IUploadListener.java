package com.im.av.common;

import mtopsdk.mtop.upload.domain.UploadFileInfo;

/**
 * Hears how the cover picture and the video of a short video upload.
 */
public interface IUploadListener {
    void onCoverUploadStart();

    void onCoverUploadProgress(int progress);

    void onCoverUploadSuccess(UploadFileInfo fileInfo, String url);

    void onCoverUploadError(String errorCode, String errorMessage, String errorDetail);

    void onVideoUploadStart();

    void onVideoUploadProgress(int progress);

    void onVideoUploadSuccess(UploadFileInfo fileInfo, String url);

    void onVideoUploadError(String errorCode, String errorMessage, String errorDetail);
}
