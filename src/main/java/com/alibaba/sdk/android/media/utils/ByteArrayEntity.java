/*
 * Wraps a slice of a byte array as an upload body and writes it to a stream, either in one call or
 * in progress-sized chunks. When a ProgressListener is given, the inner helper reports progress
 * after each chunk. If that listener is an UploadInfo, writing stops once its state leaves
 * UPLOADING. For block uploads the helper records per-block progress on the UploadInfo and passes
 * 0 on as the completed count.
 */
package com.alibaba.sdk.android.media.utils;

import com.alibaba.sdk.android.media.upload.Upload;
import com.alibaba.sdk.android.media.upload.UploadInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayEntity implements Cloneable {
    // 上传进度相关常量
    private static final int maxStep = 1024;
    private static final int minStep = 2;

    private final byte[] buffer;
    private final int off;
    private final int len;
    private String contentType;
    private final TransferProgressHelper progressHelper;
    private final int progressStep;

    public ByteArrayEntity(final byte[] b, ProgressListener listener, int blockIndex) {
        this(b, 0, b.length, listener, blockIndex);
    }

    public ByteArrayEntity(final byte[] b, int off, int len, ProgressListener listener, int blockIndex) {

        // The off + len < 0 test catches int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) < 0) || ((off + len) > b.length)) {
            throw new IndexOutOfBoundsException(
                    "off: " + off + " len: " + len + " b.length: " + b.length);
        }
        this.buffer = b;
        this.off = off;
        this.len = len;
        this.progressHelper = new TransferProgressHelper(listener, blockIndex);
        this.progressStep = initProgressStep();
    }

    /**
     * The chunk size is floor(len / 1024 / 20) KiB clamped to 2..1024 KiB: 10 MiB gives 512 KiB
     * chunks, 20 KiB gives 2 KiB, and anything from 20 MiB up gives 1 MiB.
     */
    private int initProgressStep() {
        int step = Math.max(len / 1024 / 20, minStep);
        step = Math.min(step, maxStep);
        return step * 1024;
    }


    public long getContentLength() {
        return this.len;
    }

    public InputStream getContent() {
        return new ByteArrayInputStream(this.buffer, off, len);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    // 开始将数据上传
    public void writeTo(final OutputStream out) throws IOException {
        // When the listener is an UploadInfo, each chunk on the progress path first checks its
        // state.
        if (progressHelper.listener != null) {
            writeWithProgress(out);
        } else {
            out.write(buffer, off, len);
            out.flush();
        }
        out.flush();
    }

    private void writeWithProgress(final OutputStream out) throws IOException {
        int written = 0;
        // Stopping on a non-UPLOADING state leaves the loop with no exception, so writeTo returns
        // normally after a partial write.
        while (written < len) {
            //每次最多写progressStep字节直到写完
            int str = len - written >= progressStep ? progressStep : len - written;
            if (progressHelper.isTaskStatusUploading()) {
                out.write(buffer, off + written, str);
                written = written + str;
                // Progress is cumulative: for 10 MiB in 512 KiB chunks the calls pass 524288,
                // 1048576 and so on up to len.
                progressHelper.transfer(written, len);
            } else {
                MediaLog.w("ByteArrayEntity", "Task's status is not UPLOADING, stop writing date.");
                break;
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // 上传进度helper类
    private class TransferProgressHelper {
        final ProgressListener listener;
        private final int blockIndex;
        private final UploadInfo blockUploadInfo;
        private boolean isBlock = false;

        public TransferProgressHelper(ProgressListener listener, int blockIndex) {
            this.listener = listener;
            this.blockIndex = blockIndex;
            blockUploadInfo = (listener instanceof UploadInfo) ? (UploadInfo) listener : null;
            checkIsBlock();
        }

        public void transfer(long completed, long total) {
            if (isBlock) {
                // For block uploads the block's progress is stored on the UploadInfo, and the
                // listener receives 0 as completed.
                blockUploadInfo.setUploadProgress(blockIndex, completed);
                completed = 0;
            }
            listener.transferred(completed, total);
        }

        public boolean isTaskStatusUploading() {
            // Listeners that are not an UploadInfo never stop the write.
            return blockUploadInfo == null
                    || blockUploadInfo.getState() == Upload.UploadImpl.UploadState.UPLOADING;
        }

        private void checkIsBlock() {
            if (blockIndex < 0) {
                isBlock = false;
            }
            if (blockUploadInfo != null) {
                isBlock = blockUploadInfo.isBlockUpload();
            }
        }
    }
}
