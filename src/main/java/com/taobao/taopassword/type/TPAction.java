package com.taobao.taopassword.type;

/**
 * What is done with a password once it is made.
 */
public enum TPAction {
    COPY,
}
