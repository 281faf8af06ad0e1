/*
 * A mutable holder for login settings. The factory sets the user id and secret, and the rest keep
 * their defaults: password type, a timeout of 0, and server and channel type 0. YWIMCore.login
 * reads every field except the user id.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWPwdType;

/**
 * 登录参数
 */
public class YWLoginParam {

    private String mUserId;
    private String mPassWord;
    private YWPwdType mPwdType = YWPwdType.password;
    private long mLoginTimeOut;
    private int mServerType;
    private int mTcpChannelType;

    private YWLoginParam(String userId, String passWord) {
        mUserId = userId;
        mPassWord = passWord;
    }

    public static YWLoginParam createLoginParam(String userId, String passWord) {
        return new YWLoginParam(userId, passWord);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassWord() {
        // Holds a password or a token, depending on mPwdType; YWIMCore.login routes it into the
        // matching field.
        return mPassWord;
    }

    public YWPwdType getPwdType() {
        return mPwdType;
    }

    public void setPwdType(YWPwdType pwdType) {
        mPwdType = pwdType;
    }

    public long getLoginTimeOut() {
        return mLoginTimeOut;
    }

    public void setLoginTimeOut(long loginTimeOut) {
        // Given in seconds; YWIMCore.login multiplies it by 1000.
        mLoginTimeOut = loginTimeOut;
    }

    public int getServerType() {
        return mServerType;
    }

    public void setServerType(int serverType) {
        mServerType = serverType;
    }

    public int getTcpChannelType() {
        return mTcpChannelType;
    }

    public void setTcpChannelType(int tcpChannelType) {
        mTcpChannelType = tcpChannelType;
    }
}
