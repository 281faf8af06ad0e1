package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.FailReason;

/**
 * Hears an upload's progress and end, on the main thread.
 */
public interface UploadListener {

    void onUploading(UploadTask uploadTask);

    void onUploadComplete(UploadTask uploadTask);

    void onUploadFailed(UploadTask uploadTask, FailReason failReason);

    void onUploadCancelled(UploadTask uploadTask);
}
