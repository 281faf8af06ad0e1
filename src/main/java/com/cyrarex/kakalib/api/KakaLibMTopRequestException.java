package com.cyrarex.kakalib.api;

/**
 * The gateway refused a request; errorInfo is its message.
 */
public class KakaLibMTopRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorInfo;

    public KakaLibMTopRequestException(String errorCode, String errorInfo) {
        super(errorCode + ": " + errorInfo);
        this.errorInfo = errorInfo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
