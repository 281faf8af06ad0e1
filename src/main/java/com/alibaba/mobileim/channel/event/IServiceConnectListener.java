package com.alibaba.mobileim.channel.event;

public interface IServiceConnectListener {

    void onServiceConnected();

    void onServiceDisConnected(int errorCode);
}
