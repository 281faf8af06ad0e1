/*
 * Holds one saved account as public fields with no logic of its own. Callers either fill it
 * through the long constructor and then setAccountId, or assign fields one by one after the
 * no-argument constructor.
 */
package com.ali.user.mobile.rpc;

/**
 * An account that signed in on this device, offered again on the account page.
 */
public class HistoryAccount {

    public String userInputName;
    public String mobile;
    public String headImg;
    public long userId;
    public long alipayHid;
    public String autologinToken;
    public long loginTime;
    public String tokenKey;
    public String loginType;
    public String nick;
    public String email;
    public boolean alipayCrossed;
    public String accountId;

    /**
     * Leaves every String null, every long 0 and alipayCrossed false.
     */
    public HistoryAccount() {
    }

    /**
     * Sets every field except accountId, which stays null until setAccountId is called.
     */
    public HistoryAccount(String userInputName, String mobile, String headImg, long userId, long alipayHid,
                          String autologinToken, long loginTime, String tokenKey, String loginType, String nick,
                          String email, boolean alipayCrossed) {
        this.userInputName = userInputName;
        this.mobile = mobile;
        this.headImg = headImg;
        this.userId = userId;
        this.alipayHid = alipayHid;
        this.autologinToken = autologinToken;
        this.loginTime = loginTime;
        this.tokenKey = tokenKey;
        this.loginType = loginType;
        this.nick = nick;
        this.email = email;
        this.alipayCrossed = alipayCrossed;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
