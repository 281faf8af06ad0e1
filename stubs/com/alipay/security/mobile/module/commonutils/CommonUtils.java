// Stand-in for the Alipay security module's string helpers.
package com.alipay.security.mobile.module.commonutils;

public class CommonUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
