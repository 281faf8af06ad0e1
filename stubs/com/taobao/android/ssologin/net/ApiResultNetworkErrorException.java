/*
 * Stands in for the single sign-on library's network error (ssologin).
 */
package com.taobao.android.ssologin.net;

public class ApiResultNetworkErrorException extends Exception {

    public ApiResultNetworkErrorException(String message) {
        super(message);
    }
}
