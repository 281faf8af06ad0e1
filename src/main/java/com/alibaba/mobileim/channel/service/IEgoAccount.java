/*
 * Describes the per-account state the channel reads and updates: ids, online and login state,
 * login and web tokens, server time and cloud settings. InetIOImpl obtains instances from
 * WXContextManager, one per account string, and casts them to WXContextDefault.
 */
package com.alibaba.mobileim.channel.service;

/**
 * One logged-in account as the channel sees it: its ids, tokens, state and server time.
 */
public interface IEgoAccount {

    String getAccount();

    String getId();

    /**
     * The id can change after creation; the account string it is keyed by cannot.
     */
    void setId(String id);

    byte getOnlineState();

    /**
     * Keeps the state held before the last setOnlineState, so a change can be compared with it.
     */
    byte getLastOnlineState();

    void setOnlineState(byte state);

    int getLoginState();

    boolean isLoginSuccess();

    String getLoginToken();

    String getWebToken();

    String getWebTokenNew();

    void setWebTokenNew(String webToken);

    String getAuthUrl();

    long getServerTime();

    void setServerTime(long serverTime);

    /**
     * Stored with setServerTime, so a server time can be worked out from the local clock.
     */
    void setClientLocalTime(long localTime);

    String getCloudUniqKey();

    void setCloudUniqKey(String uniqKey);

    String getCloudToken();

    void setCloudToken(String token);

    long getCloudGetQStatBTime();

    void setCloudGetQStatBTime(long time);

    boolean isCloudOpened();

    void setCloudIsOpened(boolean open);

    long getCloudExpire();

    void setCloudExpire(long expire);

    long getCloudTokenTime();

    void setCloudTokenTime(long time);

    void updateTokenAfterBindPhone(String loginToken);

    void restoreTokenFromDB(String loginToken);

    String getSignKey();

    String getSignValue();

    void setSignWebToken(String signKey, String signValue);
}
