/*
 * Appends a signature to a URL as the sm query parameter and keeps the last signature for getSign.
 */
package com.taobao.taopassword.url;

import android.text.TextUtils;

import com.taobao.taopassword.helper.AppHelper;

public class SignedUrlEncryptor implements URLEncryptAdapter {

    private String sign;

    @Override
    public String encryptURL(String url) {
        String finalUrl = null;
        if (url != null) {
            // A null URL or an empty signature gives null; for example, "a?b=1" becomes
            // "a?b=1&sm=" plus the sign, and "a" becomes "a?sm=" plus the sign.
            sign = AppHelper.staticEncryptData(url, "YOUR_SIGN_KEY");
            if (!TextUtils.isEmpty(sign)) {
                if (url.contains("?")) {
                    finalUrl = url.concat("&sm=".concat(sign));
                } else {
                    finalUrl = url.concat("?sm=".concat(sign));
                }
            }
        }
        return finalUrl;
    }

    @Override
    public String getSign() {
        return sign;
    }
}
