// Stand-in for the statistics SDK's string helpers.
package com.taobao.statistic.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
