package com.alibaba.mobileim.channel.service;

/**
 * The answer to one request sent over the channel.
 */
public interface IIChannelCallback {

    void ResponseSuccess(int cmdId, byte[] data);

    void ResponseFail(int cmdId, int errCode, byte[] data);
}
