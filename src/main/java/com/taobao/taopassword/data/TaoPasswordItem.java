package com.taobao.taopassword.data;

/**
 * A text, as pasted or received, that may hold a password.
 */
public class TaoPasswordItem {
    public String text;
}
