/*
 * An unchecked exception of the library, built with or without a message.
 */
package com.alibaba.wxlib.exception;

public class WXRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WXRuntimeException() {
    }

    public WXRuntimeException(String message) {
        super(message);
    }
}
