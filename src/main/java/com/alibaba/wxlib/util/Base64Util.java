/*
 * Converts text to and from UTF-8 Base64 without line breaks. It applies the same conversion to
 * long user ids, keeping the first eight characters as they are and encoding or decoding only the
 * rest.
 */
package com.alibaba.wxlib.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text, and the channel's form of a long user id: the eight-letter site prefix followed by
 * the Base64 of the name.
 */
public class Base64Util {

    private static final int PREFIX_LENGTH = 8;

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            // Text that Base64 rejects is returned unchanged instead of raising an error.
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String fetchEcodeLongUserId(String userId) {
        // Ids of eight characters or fewer have nothing to encode and are returned as given. A
        // twelve-character id keeps its first eight characters and gets the eight-character Base64
        // of its last four.
        if (TextUtils.isEmpty(userId) || userId.length() <= PREFIX_LENGTH) {
            return userId;
        }
        return userId.substring(0, PREFIX_LENGTH) + encode(userId.substring(PREFIX_LENGTH));
    }

    public static String fetchDecodeLongUserId(String userId) {
        if (TextUtils.isEmpty(userId) || userId.length() <= PREFIX_LENGTH) {
            return userId;
        }
        return userId.substring(0, PREFIX_LENGTH) + decode(userId.substring(PREFIX_LENGTH));
    }
}
