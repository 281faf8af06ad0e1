package com.alibaba.mobileim.lib.presenter.hongbao;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.UUID;

/**
 * Red packets are paid through Alipay, which this build does not reach: every request answers
 * that the service is unavailable, so no packet is ever created, opened or paid out.
 */
public class HongbaoManager {

    public static final int ERROR_UNAVAILABLE = -1;
    private static final String UNAVAILABLE = "hongbao service unavailable";
    private static final HongbaoManager sInstance = new HongbaoManager();

    public static HongbaoManager getInstance() {
        return sInstance;
    }

    public String createHongbaoId(Account account) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void refuse(IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_UNAVAILABLE, UNAVAILABLE);
        }
    }

    public void createHongbao(Account account, String hongbaoId, long subject, int leaveWord, int totalPrice, String numbers,
                              String cvsId, long msgId, IWxCallback callback, int groupType) {
        refuse(callback);
    }

    public void sendHongbaoNotify(Account account, String hongbaoId, IWxCallback callback) {
        refuse(callback);
    }

    public void resendHongbaoMsg(Account account, YWMessage msg, IWxCallback callback) {
        refuse(callback);
    }

    public void queryReceivedHongbaos(Account account, String nextKey, int pageSize, IWxCallback callback) {
        refuse(callback);
    }

    public void querySentHongbaos(Account account, String nextKey, int pageSize, IWxCallback callback) {
        refuse(callback);
    }

    public void queryHongbaoDetails(Account account, String hongbaoId, int type, String conversationId,
                                    String conversationType, IWxCallback callback) {
        refuse(callback);
    }

    public void leaveHongbaoMessage(Account account, String shortUserId, String hongbaoId, String appKey, String message,
                                    IWxCallback callback) {
        refuse(callback);
    }

    public void queryHongbaoStatus(Account account, String uniqueId, String userNick, IWxCallback callback) {
        refuse(callback);
    }

    public void tryGetHongbao(Account account, String uniqueId, String userNick, IWxCallback callback) {
        refuse(callback);
    }

    public void queryHongbaoConfig(Account account, IWxCallback callback) {
        refuse(callback);
    }

    public void checkHongbaoEnabled(Account account, IWxCallback callback) {
        refuse(callback);
    }

    public void triggerTrans(Account account, IWxCallback callback) {
        refuse(callback);
    }

    public void authPassword(Account account, String password, IWxCallback callback) {
        refuse(callback);
    }

    public void getBindSign(Account account, String shortUserId, IWxCallback callback) {
        refuse(callback);
    }

    public void bindAlipay(Account account, String loginSign, IWxCallback callback) {
        refuse(callback);
    }

    public void unbindAlipay(Account account, IWxCallback callback) {
        refuse(callback);
    }

    public void auth(Activity activity, String authInfo, IWxCallback callback) {
        refuse(callback);
    }
}
