// Stand-in for the Alipay security module's Base64, handed on to Android's.
package com.alipay.security.mobile.module.commonutils.crypto;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
