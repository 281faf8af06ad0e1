/*
 * Holds global static switches and decides whether a URL's scheme and host fit a domain regex. The
 * regex is compiled lazily on the first non-empty URL and cached in domainPat. Only later calls
 * see a new DOMAIN_PATTERN, and only while domainPat is null.
 */
package com.alibaba.mobileim.xblink.config;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 存储配置信息
 *
 */
public class WVServerConfig {

    public static boolean CACHE = true;
    public static boolean URL_FILTER = true;
    public static boolean LOG = false;
    public static boolean STATISTICS = false;
    /**
     * 匹配可信域名的规则
     */
    public static String DOMAIN_PATTERN = "^(http|https)://([^/\\?#]+\\.)*((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn|weibo)\\.cn|lwurl\\.to)$";
    /**
     * The compiled form of DOMAIN_PATTERN. Once it is set, changes to DOMAIN_PATTERN are ignored
     * until this field is reset to null.
     */
    public static Pattern domainPat = null;

    public static boolean isTrustedUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            if (domainPat == null) {
                // An emptied pattern is restored to the built-in one before compiling.
                if (TextUtils.isEmpty(DOMAIN_PATTERN)) {
                    DOMAIN_PATTERN = "^(http|https)://([^/\\?#]+\\.)*((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn|weibo)\\.cn|lwurl\\.to)$";
                }
                try {
                    domainPat = Pattern.compile(DOMAIN_PATTERN);
                    if (TaoLog.getLogStatus()) {
                        TaoLog.d("WVServerConfig", "compile pattern rule, " + DOMAIN_PATTERN);
                    }
                } catch (PatternSyntaxException e) {
                    // If compilation fails, domainPat stays null, every call returns false, and
                    // compilation is tried again on the next call.
                    TaoLog.e("WVServerConfig", " PatternSyntaxException pattern:" + e.getMessage());
                }
            }

            if (domainPat != null) {
                Uri uri = Uri.parse(url);
                return domainPat.matcher(uri.getScheme() + "://" + uri.getHost()).matches();
            }
        }
        return false;
    }
}
