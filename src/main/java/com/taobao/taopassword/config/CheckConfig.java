package com.taobao.taopassword.config;

import com.taobao.taopassword.check.DefaultUrlVerifyAdapter;
import com.taobao.taopassword.check.TPRegexLoaderAdapter;
import com.taobao.taopassword.check.UrlVerifyAdapter;

/**
 * How the checkers find a password in a text: the pattern of a password key and the check of a
 * signed url.
 */
public class CheckConfig {
    /**
     * A password key: eleven letters or digits between two yuan signs.
     */
    private static final String DEFAULT_REGEX = "[\u00a5\uffe5][a-zA-Z0-9]{11}[\u00a5\uffe5]";

    private static TPRegexLoaderAdapter regexLoader = new TPRegexLoaderAdapter() {
        @Override
        public String load() {
            return DEFAULT_REGEX;
        }
    };
    private static UrlVerifyAdapter urlVerifyAdapter = new DefaultUrlVerifyAdapter();

    public static String getRegex() {
        return regexLoader.load();
    }

    public static UrlVerifyAdapter getUrlVerifyAdapter() {
        return urlVerifyAdapter;
    }
}
