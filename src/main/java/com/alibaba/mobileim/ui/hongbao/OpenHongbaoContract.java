package com.alibaba.mobileim.ui.hongbao;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * The screen that opens a red packet, and the presenter that queries its details and leaves a
 * message on it.
 */
public interface OpenHongbaoContract {

    interface View {
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        void queryHongbaoDetails(Account account, String hongbaoId, int type, String conversationId, String conversationType,
                IWxCallback callback);

        void leaveHongbaoMessage(Account account, String shortuserid, String hongbaoId, String appKey, String message,
                IWxCallback callback);
    }
}
