/*
 * GetPreviewUrl fills either the url on success, which can be null when the callback gave no
 * result, or the error code and tip on failure. The other fields keep their defaults.
 */
package com.alibaba.mobileim.filetransfer.base.domain.model.response;

/**
 * The preview address of a stored file, or why there is none.
 */
public class ResponseGetPreviewUrl {

    private String url;
    private int errorCode;
    private String errorTip;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
