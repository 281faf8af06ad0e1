package com.alibaba.mobileim.channel.event;

public interface IAccountChangeListener {

    void onAccountLogIn(String account, String key);

    void onAccountLogOut();
}
