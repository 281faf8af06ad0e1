package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;

import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * The screen that sends a red packet and the presenter that creates and pays it.
 */
public interface SendHongbaoContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onPaySuccess();

        void onPayError(int code, String info);

        void onCreateHongbaoError(int code, String info);
    }

    interface Presenter {
        void start();

        /**
         * Creates the red packet of totalPrice (in fen) for the conversation cvsId and pays it.
         */
        void handleSendHongbao(Account account, long subject, int leaveWord, int totalPrice, String numbers, String cvsId,
                Activity activity);
    }
}
