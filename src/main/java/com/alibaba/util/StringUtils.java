package com.alibaba.util;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The text of the bytes in the charset; "" when they can't be read.
     */
    public static String newStringByBytes(byte[] bytes, String charset) {
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
