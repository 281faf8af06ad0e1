package com.alibaba.mobileim.channel.constant;

import android.text.TextUtils;

/**
 * The B2B (Alibaba international and 1688) sites: their app ids and account prefixes.
 */
public class B2BConstant {

    private static final String PREFIX_INTL = "enaliint";
    private static final String PREFIX_CHN = "cnalichn";

    /**
     * The app id that an app key stands for, or -1 for a key that is not a B2B site's.
     */
    public static int getAppId(String appKey) {
        return -1;
    }

    public static String getPrefixFromAppId(int appId) {
        switch (appId) {
            case 31:
                return PREFIX_INTL;
            case 32:
                return PREFIX_CHN;
            default:
                return null;
        }
    }

    /**
     * The id a B2B account logs in with: the account without its site prefix.
     */
    public static String getLoginId(String account) {
        if (!TextUtils.isEmpty(account) && (account.startsWith(PREFIX_INTL) || account.startsWith(PREFIX_CHN))) {
            return account.substring(PREFIX_INTL.length());
        }
        return account;
    }
}
