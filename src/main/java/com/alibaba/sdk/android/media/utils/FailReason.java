package com.alibaba.sdk.android.media.utils;

/**
 * Why a request failed: the HTTP status (0 when no answer came) and the server's answer or the
 * error's message.
 */
public class FailReason {
    protected int code;
    protected String message;

    public FailReason() {
    }

    public FailReason(String message) {
        this.message = message;
    }

    public FailReason(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "code: " + code + ", message: " + message;
    }
}
