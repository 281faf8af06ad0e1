package com.ali.user.mobile.login;

/**
 * The kind of account a sign-in page signs in with.
 */
public enum LoginType {
    TAOBAO_ACCOUNT
}
