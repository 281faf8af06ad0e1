package com.alibaba.mobileim.ui.hongbao;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * The screen that lists the red packets one received or sent, and the presenter that queries them.
 */
public interface MyHongbaoContract {

    interface View {
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        void start();

        void queryMyReceivedHongbao(Account account, String longtitude, int page_size, IWxCallback wxCallback);

        void queryMySentHongbao(Account account, String longtitude, int page_size, IWxCallback wxCallback);
    }
}
