package com.ali.user.mobile.rpc.login.model;

/**
 * What a sign-in returns. data is the session as JSON: nick, userId, sid, ecode, autoLoginToken,
 * havanaSsoToken, headPicLink and loginTime.
 */
public class LoginReturnData {

    public String data;
    public String showLoginId;
    public String mobile;
    public String email;
    public String taobaoNick;
    public String accountId;
    public String loginType;
    public long hid;
    public Long alipayHid;
    public boolean alipayCrossed;
    public DeviceToken deviceToken;

    /** Key and salt that a saved account's auto-login token is kept with. */
    public static class DeviceToken {
        public String key;
        public String salt;
    }
}
