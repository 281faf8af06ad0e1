package com.taobao.taopassword.check;

public interface UrlVerifyAdapter {
    /**
     * The url when its signature is right, else "".
     */
    String verifyUrl(String url);
}
