/*
 * Adapts the channel's generic IWxCallback result for a tribe-list query into one
 * GetTribeListner.onFinish call. onSuccess takes a single ImRspTribe argument, unpacks its
 * response bytes with a TribeListPacker and reports the tribes it yields. onError passes the code
 * and message through unchanged, and progress is ignored.
 */
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.itfpack.Tribe.Tribe;
import com.alibaba.mobileim.itfpack.Tribe.TribeListPacker;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询群列表的事件回调
 *
 */
public class GetTribeCallback implements IWxCallback{
    private Account mAccount;
    private GetTribeListner mCallback;
    public GetTribeCallback(Account account,GetTribeListner listener){
        mAccount = account;
        mCallback = listener;
    }
    @Override
    public void onSuccess(Object... arg0) {
        // A null argument array or any count other than one reports failure with the info "object
        // is null".
        if (arg0 != null && arg0.length == 1) {
            if (arg0[0] instanceof ImRspTribe) {
                ImRspTribe rsp = (ImRspTribe) arg0[0];
                TribeListPacker packer = new TribeListPacker();
                packer.unpackData(rsp.getRspData());
                ArrayList<Tribe> retList = packer.getTribes();
                // A null tribe list after unpacking is reported as failure with code 0 and empty
                // info, while an empty but non-null list still counts as success.
                if (retList != null) {
                    mCallback.onFinish(true, retList,0,"");
                } else {
                    mCallback.onFinish(false, null,0,"");
                }
            }
        } else {
            mCallback.onFinish(false, null,0,"object is null");
        }
    }

    @Override
    public void onError(int arg0, String arg1) {
        mCallback.onFinish(false, null,arg0,arg1);
    }

    public interface GetTribeListner{
        public void onFinish(boolean isSuccess,List<Tribe> list,int error,String info);
    }
    @Override
    public void onProgress(int arg0) {
    }

}
