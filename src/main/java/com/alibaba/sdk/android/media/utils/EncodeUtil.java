/*
 * Base64 helpers over UTF-8 text, plus a reader that pulls the namespace out of an AK token's
 * Base64 JSON policy. Encoding and reading both return null instead of throwing when the input or
 * the decoding fails.
 */
package com.alibaba.sdk.android.media.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public final class EncodeUtil {

    private static final String TAG = "EncodeUtil";

    public static String encodeBase64(String str) {
        return encode(str, Base64.NO_WRAP);
    }

    public static String encodeWithURLSafeBase64(String str) {
        return encode(str, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Null input yields null. NO_WRAP keeps line breaks out of the output, and URL_SAFE swaps +
     * and / for - and _.
     */
    private static String encode(String str, int flags) {
        if (str == null) {
            return null;
        }
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), flags);
        } catch (UnsupportedEncodingException e) {
            MediaLog.printStack(e);
            return null;
        }
    }

    /**
     * The namespace of an AK token, whose last ':'-separated part is its upload policy (see
     * UploadPolicy.getEncodedPolicy); null when the token carries none.
     */
    public static String getNamespace(String akToken) {
        try {
            // With no ':' in the token, lastIndexOf gives -1, so the whole token is taken as the
            // policy.
            String policy = akToken.substring(akToken.lastIndexOf(':') + 1);
            String json = new String(Base64.decode(policy, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
            return new JSONObject(json).optString("namespace", null);
        } catch (Exception e) {
            MediaLog.e(TAG, "getNamespace: " + e.toString());
            return null;
        }
    }
}
