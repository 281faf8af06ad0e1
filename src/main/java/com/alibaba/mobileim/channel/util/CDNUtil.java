package com.alibaba.mobileim.channel.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Whether a URL is served by the image CDN (a host of the form img*.* or *.cdn.*).
 */
public class CDNUtil {

    public static boolean isCDNUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.startsWith("img") || host.contains(".cdn.") || host.startsWith("cdn.");
    }
}
