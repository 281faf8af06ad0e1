/*
 * Hashes text or bytes with MD5 or SHA-256 and returns the digest as lowercase hex, two characters
 * per byte. Text is encoded as UTF-8 first. Null input, or an encoding or algorithm that cannot be
 * found, gives null instead of an exception.
 */
package com.alibaba.mobileim.xblink.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    public static String md5ToHex(String text) {
        if (text == null) {
            return null;
        }
        try {
            return md5ToHex(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String md5ToHex(byte[] data) {
        return digestToHex("MD5", data);
    }

    public static String sha256ToHex(byte[] data) {
        return digestToHex("SHA-256", data);
    }

    private static String digestToHex(String algorithm, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble comes first, then the low one, each through forDigit in radix
                // 16, so byte 0x0A becomes "0a" and a 16-byte MD5 digest gives 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
