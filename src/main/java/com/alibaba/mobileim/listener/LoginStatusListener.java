package com.alibaba.mobileim.listener;

/**
  * 类的介绍 : 登录监听接口
  */
public interface LoginStatusListener {

    /**
     * @param userid 本人账号
     * @param state 登录状态
     */
    public void onLoginStatusChanged(String userid, int state);

    /**
     * @param userid 本人账号
     * @param state 注销状态
     */
    void onLogoutStatus(String userid, int state);

    /**
     * @param userid 本人账号
     * @param state 登录错误返回码
     */
    void onLoginError(String userid, int state);
}
