/*
 * Turns the server's tribe-list response into a list of Tribe objects and reports it to a
 * GetTribeListner. For a single ImRspTribe result, the packed data is unpacked. A non-null list
 * saves its last-modified value as the account's tribe timestamp and is passed on with true;
 * otherwise false and null are reported. Errors and a wrong result count also report false.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.itfpack.Tribe.Tribe;
import com.alibaba.mobileim.itfpack.Tribe.TribeListPacker;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取群
 */
public class GetTribeCallback implements IWxCallback {

	private WangXinAccount mAccount;
	private GetTribeListner mCallback;

    public GetTribeCallback(WangXinAccount mAccount, GetTribeListner mCallback) {
        this.mAccount = mAccount;
        this.mCallback = mCallback;
    }


    @Override
    public void onSuccess(Object... arg0) {
        if (arg0 != null && arg0.length == 1 ) {
            // A single result of any other type produces no listener call.
            if (arg0[0] instanceof ImRspTribe) {
                ImRspTribe imRspTribe = (ImRspTribe) arg0[0];
                TribeListPacker packer = new TribeListPacker();
                packer.unpackData(imRspTribe.getRspData());
                ArrayList<Tribe> tribeLists = packer.getTribes();
                if (tribeLists != null) {  //同步返回的tribe list不为空时才设置时间戳
                    // The timestamp is set before the listener runs, so the listener already sees
                    // the new value.
                    mAccount.setWwTribeTimeStamp(packer.getLastModified());
                    mCallback.onFinish(true, tribeLists);
                } else {
                    mCallback.onFinish(false, null);
                }
            }
        } else {
            mCallback.onFinish(false, null);
        }
    }

    @Override
    public void onError(int errCode, String info) {
        mCallback.onFinish(false, null);
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Receives the success flag and the tribes; the list is null whenever the flag is false.
     */
    public interface GetTribeListner {
        void onFinish(boolean getSuccess, List<Tribe> tribeLists);
    }
}
