package com.taobao.taopassword.url;

public interface URLEncryptAdapter {
    /**
     * The url with its signature added, or null when it cannot be signed.
     */
    String encryptURL(String url);

    /**
     * The signature made by the last encryptURL call.
     */
    String getSign();
}
