package com.alibaba.mobileim.utility;

/**
 * Older clients load expression images over plain http.
 */
public class OldVersionAdaptUtil {

    public static String httpsUrltoHttpUrl(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
