/*
 * Groups constant holders for the IM channel: app ids, reception states and a lookup of logon
 * error texts.
 */
package com.alibaba.mobileim.channel.constant;

public class WXConstant {

    public static class APPID {
        public static final int APPID_WANGXIN = 2;
        public static final int APPID_OPENIM = 65;
    }

    /**
     * The customer-service (e-service) reception states.
     */
    public static class E_SERVICE_STATUS {
        public static final byte E_SERVICE_STATUS_OFF = 0;
        public static final byte E_SERVICE_STATUS_ON = 1;
        public static final byte E_SERVICE_STATUS_ERR = -1;
    }

    public static class LOGONTYPE {

        /**
         * Unlisted codes get a generic text with the code in parentheses, e.g. 5 yields one ending
         * in "(5)".
         */
        public static String getErrorDescription(int code) {
            switch (code) {
                case 2:
                    return "密码错误";
                case 78:
                    return "需要验证码";
                default:
                    return "未知错误(" + code + ")";
            }
        }
    }
}
