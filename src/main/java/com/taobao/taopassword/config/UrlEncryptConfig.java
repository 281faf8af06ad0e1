package com.taobao.taopassword.config;

import com.taobao.taopassword.url.SignedUrlEncryptor;
import com.taobao.taopassword.url.URLEncryptAdapter;

public class UrlEncryptConfig {
    /**
     * A new signer each time, since a signer keeps the sign of its last url.
     */
    public static URLEncryptAdapter getURLEncryptAdapter() {
        return new SignedUrlEncryptor();
    }
}
