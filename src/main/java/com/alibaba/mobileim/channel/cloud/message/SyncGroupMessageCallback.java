/*
 * Loads group messages through the same request and parsing flow as SyncP2PMessageCallback. It
 * differs only in the command number it reports, which depends on whether the account was marked
 * as a seller at construction.
 */
package com.alibaba.mobileim.channel.cloud.message;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class SyncGroupMessageCallback extends SyncP2PMessageCallback {
    private boolean mIsSeller = false;

    public SyncGroupMessageCallback(EgoAccount egoAccount, boolean isSeller, int appID, IWxCallback callback,
                                    String sequence, long startTime, long endTime, int count,
                                    String nextKey, boolean verifyEnable) {
        super(egoAccount, appID, callback, sequence, startTime, endTime, count, nextKey, verifyEnable);
        mIsSeller = isSeller;
    }

    @Override
    protected int getCommonCmd() {
        return mIsSeller ? 4099 : 4098;
    }

}
