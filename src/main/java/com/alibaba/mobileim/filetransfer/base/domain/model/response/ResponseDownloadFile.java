/*
 * The unique id and target path are fixed at construction, while progress and the error fields are
 * set later through setters. DownloadFile wraps each instance it gets from the repository's
 * callback in its own ResponseValue.
 */
package com.alibaba.mobileim.filetransfer.base.domain.model.response;

/**
 * Where a download stands: the file it writes, its progress in percent, or its error.
 */
public class ResponseDownloadFile {

    private String unqId;
    private String filePath;
    /**
     * Stays 0 until setProgress is called.
     */
    private int progress;
    private int errorCode;
    private String errorTip;

    public ResponseDownloadFile(String unqId, String filePath) {
        this.unqId = unqId;
        this.filePath = filePath;
    }

    public String getUnqId() {
        return unqId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorTip() {
        return errorTip;
    }

    public void setErrorTip(String errorTip) {
        this.errorTip = errorTip;
    }
}
