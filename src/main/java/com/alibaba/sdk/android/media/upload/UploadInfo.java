/*
 * Holds the state of one upload: the source (a File or a byte array, chosen by type), token,
 * namespace, options, server upload id, block split, progress counters and final result. Total
 * size and MD5 are computed on first request and cached in their fields, while isRetry hands out a
 * single retry permission.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.Md5Utils;

import java.io.File;

public class UploadInfo {

    /**
     * These are the values for type; since the field defaults to TYPE_FILE, byte-array uploads
     * need type set to TYPE_BTYES.
     */
    static final int TYPE_FILE = 0;
    static final int TYPE_BTYES = 1;

    String dataName;
    String md5;
    String token;
    /**
     * File Object
     */
    File file;

    int type = TYPE_FILE;

    byte[] data;

    String uploadTaskId;

    Upload.UploadImpl.UploadState state;

    long total;

    long current;

    String uploadId;

    String namespace;

    Block[] blocks;

    UploadTask.Result result;

    UploadOptions uploadOptions;

    String uploadUniqueId;

    boolean isRetry = true;

    /**
     * Grants the retry once: the first call returns true and clears the flag, and every later call
     * returns false; synchronized so two threads cannot both get true.
     */
    public synchronized boolean isRetry() {
        if (isRetry) {
            isRetry = false;
            return true;
        }
        return false;
    }

    public UploadTask.Result getResult() {
        return result;
    }

    public void setResult(UploadTask.Result result) {
        this.result = result;
    }

    public String getUploadUniqueId() {
        return uploadUniqueId;
    }

    public void setUploadUniqueId(String uploadUniqueId) {
        this.uploadUniqueId = uploadUniqueId;
    }

    /*
    文件总大小
     */
    public long getTotal() {
        // Zero counts as not yet known, so the size is taken from the file length or, failing
        // that, the data length. An empty source stays zero and is recomputed on each call.
        if (total == 0) {
            if (file != null) {
                total = file.length();
            } else if (data != null) {
                total = data.length;
            }
        }
        return total;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadTaskId() {
        return uploadTaskId;
    }

    public void setUploadTaskId(String uploadTaskId) {
        this.uploadTaskId = uploadTaskId;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public String getMd5() {
        // Hashed from file only, never from data, and cached after the first call.
        if (md5 == null) {
            md5 = Md5Utils.getMD5(file);
        }
        return md5;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Upload.UploadImpl.UploadState getState() {
        return state;
    }

    public void setState(Upload.UploadImpl.UploadState state) {
        this.state = state;
    }

    /**
     * Todo 可以直接使用upload options
     */
    public UploadOptions getUploadOptions() {
        return uploadOptions;
    }

    public void setUploadOptions(UploadOptions uploadOptions) {
        this.uploadOptions = uploadOptions;
    }

    /**
     * A single block counts as a plain upload; only two or more blocks mean a block upload.
     */
    public boolean isBlockUpload() {
        return blocks != null && blocks.length > 1;
    }

    /**
     * Records the bytes sent for one block; blocks must already be set, and an index at or past
     * the end is ignored.
     */
    public void setUploadProgress(int index, long sendBytes) {
        if (index < blocks.length) {
            blocks[index].sendBytes = sendBytes;
        }

    }


}
