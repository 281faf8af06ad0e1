/*
 * Wraps the callback of a chunked file upload and starts the upload again on network or server
 * errors, passing itself as the callback so that later failures come back here. The retry counter
 * lives in this instance, and each attempt gets the same ChunkPosition object, so a retry
 * continues from whatever position that object holds.
 */
package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.channel.upload.WantuFileChunkUpload;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.util.Map;

/**
 * Callback of a block upload that starts the upload again, from the kept position, when it
 * broke off on the network or server side, up to {@link #MAX_RETRY} times; then the wrapped
 * callback hears of the failure. Success and progress pass through.
 */
public class UploadChunkFileCallbackWithRetry implements IWxCallback {

    private static final String TAG = "UploadChunkRetry";
    public static final int MAX_RETRY = 3;

    private final EgoAccount mAccount;
    private final String mUrl;
    private final File mFile;
    private final Map<String, String> mParams;
    private final ChunkPosition mPosition;
    private final IWxCallback mCallback;
    /**
     * Retries made so far; with MAX_RETRY at 3, an upload gets at most four attempts before the
     * error is passed on.
     */
    private int mRetries;

    public UploadChunkFileCallbackWithRetry(EgoAccount account, String url, File file, Map<String, String> params,
                                            ChunkPosition position, IWxCallback callback) {
        mAccount = account;
        mUrl = url;
        mFile = file;
        mParams = params;
        mPosition = position;
        mCallback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        if (mCallback != null) {
            mCallback.onSuccess(result);
        }
    }

    @Override
    public void onError(int code, String info) {
        // Any other code goes straight to the wrapped callback without a retry.
        boolean retryable = code == WantuFileChunkUpload.ERR_NET || code == WantuFileChunkUpload.ERR_SERVER;
        if (retryable && mRetries < MAX_RETRY) {
            mRetries++;
            WxLog.d(TAG, "retry " + mRetries + " after " + code + " " + info);
            // Passing this keeps the counter, so the fourth retryable failure is reported instead
            // of retried.
            HttpChannel.getInstance().syncChunkUploadFile(mAccount, mUrl, mParams, mFile, mPosition, this);
            return;
        }
        if (mCallback != null) {
            mCallback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (mCallback != null) {
            mCallback.onProgress(progress);
        }
    }
}
