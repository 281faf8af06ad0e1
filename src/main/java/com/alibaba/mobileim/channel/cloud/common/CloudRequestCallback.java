package com.alibaba.mobileim.channel.cloud.common;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.wxlib.util.Base64Util;

/**
 * One request to the cloud message service and the handling of its answer: a subclass builds the
 * request (internalRequest) and sends it with requestTcpChannel under its command.
 */
public abstract class CloudRequestCallback implements IWxCallback {

    protected final EgoAccount mEgoAccount;
    protected final IEgoAccount mSyncEnv;
    protected final int mAppId;
    protected final IWxCallback mCallback;

    public CloudRequestCallback(EgoAccount account, int appId, IWxCallback callback) {
        mEgoAccount = account;
        mSyncEnv = account.asInterface();
        mAppId = appId;
        mCallback = callback;
    }

    public void request() {
        internalRequest();
    }

    protected abstract void internalRequest();

    protected abstract int getCommonCmd();

    protected void requestTcpChannel(String param) {
        CloudTcpChannelSocket.request(mEgoAccount, this, getCommonCmd(), param);
    }

    /**
     * The account as the cloud service names it.
     */
    protected String getActor() {
        return Base64Util.fetchEcodeLongUserId(AccountUtils.hupanIdToTbId(mEgoAccount.getID()));
    }

    @Override
    public void onError(int code, String info) {
        if (mCallback != null) {
            mCallback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (mCallback != null) {
            mCallback.onProgress(progress);
        }
    }
}
