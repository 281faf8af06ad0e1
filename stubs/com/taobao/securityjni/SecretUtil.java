// Stand-in for the security guard's request signer: HMAC-SHA256 over the parameters in their
// order ("k1=v1&k2=v2"), keyed with a secret made once per installation for the app key and kept
// in the security guard's data store.
package com.taobao.securityjni;

import android.app.Application;
import android.util.Base64;

import com.taobao.securityjni.tools.DataContext;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final DynamicDataStore store;

    public SecretUtil(Application application) {
        store = new DynamicDataStore(application);
    }

    public String getExternalSign(Map<String, String> params, DataContext context) {
        if (params == null || context == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(getSecret(context), "HmacSHA256"));
            byte[] sign = mac.doFinal(text.toString().getBytes(UTF8));
            StringBuilder hex = new StringBuilder(sign.length * 2);
            for (byte b : sign) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private synchronized byte[] getSecret(DataContext context) {
        String appKey = context.extData != null ? new String(context.extData, UTF8) : "";
        String key = "secret_" + context.category + "_" + context.type + "_" + appKey;
        String secret = store.getString(key);
        if (secret == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            store.putString(key, secret);
        }
        return Base64.decode(secret, Base64.NO_WRAP);
    }
}
