package com.taobao.cli.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts text (a password) with the server's RSA public key, given as Base64 of its X.509 form.
 * The result is Base64 text; null when the key is missing or unusable.
 */
public class RSAUtil {

    public static String encode(String text, String pubKey) {
        if (text == null || pubKey == null) {
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(pubKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            TaoLog.Loge("RSAUtil", "encode: " + e);
            return null;
        }
    }
}
