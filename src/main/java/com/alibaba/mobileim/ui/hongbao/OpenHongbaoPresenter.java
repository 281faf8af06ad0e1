/*
 * Forwards the hongbao detail query and the leave-message request unchanged to the HongbaoManager
 * singleton, which reports back through the given IWxCallback. start does nothing, so neither call
 * depends on it running first.
 */
package com.alibaba.mobileim.ui.hongbao;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;

public class OpenHongbaoPresenter implements OpenHongbaoContract.Presenter {

    @Override
    public void start() {
    }

    @Override
    public void queryHongbaoDetails(Account account, String hongbaoId, int type,
                                    String conversationId, String conversationType, IWxCallback callback) {
        HongbaoManager.getInstance().queryHongbaoDetails(account, hongbaoId, type, conversationId, conversationType, callback);
    }

    @Override
    public void leaveHongbaoMessage(Account account, String shortuserid, String hongbaoId,
                                    String appKey,String message, IWxCallback callback) {
        HongbaoManager.getInstance().leaveHongbaoMessage(account,shortuserid,hongbaoId,appKey,message,callback);
    }
}
