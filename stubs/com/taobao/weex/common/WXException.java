/*
 * Stands in for the Weex engine's error (weex).
 */
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
