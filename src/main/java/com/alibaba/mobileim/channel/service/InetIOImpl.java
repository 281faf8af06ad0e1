package com.alibaba.mobileim.channel.service;

import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Runs the channel in this process: every call goes straight to InetIO.
 */
public class InetIOImpl implements InetIOInterface {

    private static final String TAG = "InetIOImpl";

    @Override
    public IEgoAccount getEgoAccount(String account) {
        return WXContextManager.getInstance().createWXContext(account);
    }

    @Override
    public void login(IEgoAccount account, LoginParam param) {
        InetIO.getInstance().login((WXContextDefault) account, param);
    }

    @Override
    public void logout(IEgoAccount account, int appId) {
        InetIO.getInstance().logout(account, appId, InetIO.getInstance().isTcmsChannelUsed());
    }

    /**
     * Without a stub the answer is handled like a push, and the callback only hears whether the
     * request went through.
     */
    @Override
    public void asyncCall(IEgoAccount account, int cmdId, byte[] data, int timeout, int appId, int msgCollectionType,
                          int ackFlag, boolean needStub, IIChannelCallback callback) throws Exception {
        IIChannelCallback cb = needStub ? callback
                : new WXIMAsycCallbackWrapper(callback, (WXContextDefault) account, msgCollectionType);
        InetIO.getInstance().asyncCall(account.getAccount(), cmdId, data, ackFlag, appId, msgCollectionType, timeout, cb);
    }

    @Override
    public void addWXSysListener(IWXSysListener listener, int appId, DataNetworkManager dataNetworkManager) {
        WxLog.d(TAG, "addWXSysListener appId:" + appId);
        dataNetworkManager.addNetChangeListener(listener, appId);
    }
}
