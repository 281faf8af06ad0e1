package com.alibaba.tcms.service;

/**
 * Events of the native push engine.
 */
public interface ITCMPushListener {

    void onPushData(long id, String appKey, String content, String extraInfo, boolean online);

    void onStatus(int status, String errorMessage);

    void onXpushStatus(int status, String errorMessage);
}
