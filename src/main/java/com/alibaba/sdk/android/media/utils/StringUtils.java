/*
 * Small string helpers: a blank test that treats null and whitespace-only text alike, and a
 * 32-character random UUID with its hyphens removed.
 */
package com.alibaba.sdk.android.media.utils;

import java.util.UUID;

public final class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
