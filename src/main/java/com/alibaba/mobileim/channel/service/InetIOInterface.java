package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.LoginParam;

/**
 * The channel's entry points for the SDK: log in and out, send requests, listen to system events.
 */
public interface InetIOInterface {

    IEgoAccount getEgoAccount(String account) throws RemoteException;

    void login(IEgoAccount account, LoginParam param);

    void logout(IEgoAccount account, int appId);

    void asyncCall(IEgoAccount account, int cmdId, byte[] data, int timeout, int appId, int msgCollectionType,
                   int ackFlag, boolean needStub, IIChannelCallback callback) throws Exception;

    void addWXSysListener(IWXSysListener listener, int appId, DataNetworkManager dataNetworkManager);
}
