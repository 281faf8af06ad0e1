/*
 * Stands in for the single sign-on library's manager (sso, sign-on shared between apps): only its
 * refusal is used here.
 */
package com.taobao.android.sso;

public class SsoManager {

    public static class UnauthorizedAccessException extends Exception {

        public UnauthorizedAccessException(String message) {
            super(message);
        }
    }
}
