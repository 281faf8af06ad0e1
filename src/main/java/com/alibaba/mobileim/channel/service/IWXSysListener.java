package com.alibaba.mobileim.channel.service;

/**
 * System events of the channel (see WXType.WXSysEventType) with their result.
 */
public interface IWXSysListener {

    void onWXSysListener(int event, int result);

    void onWXInfoSysListener(int event, String result);
}
