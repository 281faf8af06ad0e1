// Stand-in for the Alipay security module's cipher of stored values: AES with a key made from the
// seed (SHA-256), the result in hex.
package com.alipay.security.mobile.module.commonutils.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode under the first 16 bytes of the seed's SHA-256 digest; encrypt gives lowercase
 * hex and decrypt reads that hex back.
 */
public class SecurityUtils {
    private static final String SEED = "com.alipay.apmobilesecuritysdk";

    public static String getSeed() {
        return SEED;
    }

    public static String encrypt(String seed, String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(plain.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String decrypt(String seed, String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(data), "UTF-8");
    }

    private static Cipher cipher(int mode, String seed) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }
}
