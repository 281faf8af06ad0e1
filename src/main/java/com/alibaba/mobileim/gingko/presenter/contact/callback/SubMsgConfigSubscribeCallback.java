/*
 * Completes a subscription request for one message config id, then forwards the outcome to a
 * wrapped callback. The constructor builds the account's provider URI for the DAO and logs the
 * click with TBS. onSuccess marks the config as subscribed in MsgConfigManager when the id is
 * known, then saves the manager's JSON. onError rewrites some messages before passing them on.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAO;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAOImpl;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 新闻订阅
 */
public class SubMsgConfigSubscribeCallback implements IWxCallback {

    private MsgConfigManager configManager = MsgConfigManager.getInstance();
    private SubMsgConfigDAO configDao;
    private Integer id;
    private IWxCallback callback;
    /**
     * The account is read once, when the callback is created; the URI below uses its lid.
     */
    private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();

    public SubMsgConfigSubscribeCallback(Integer id, IWxCallback callback) {
        this.id = id;
        this.callback = callback;

        String accountUri = String.format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s", mAccount.getLid());
        configDao = new SubMsgConfigDAOImpl(IMChannel.getApplication(),accountUri);
        String params = "id=" + id + ",action=sub";
        TBS.Adv.ctrlClicked("Page_WangXin_NewsSubscribe", CT.Button, "click", params);
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(Object... arg0) {
        if (configManager.querySubMsgConfigById(id) != null) {
            configManager.subscribeConfig(id);
        }
        // The config JSON is written even when the id was unknown and nothing changed.
        configDao.updateSubMsgConfig(configManager.getDBId(), configManager.getJsonString());

        if (callback != null) {
            // The results array is forwarded as the varargs array.
            callback.onSuccess(arg0);
        }
    }

    @Override
    public void onError(int errCode, String info) {
        // Error 13 is dropped: the wrapped callback gets no call at all.
        if (errCode == 13) {
            return;
        }

        // Codes 8 and 255 replace the message with a string resource; other codes pass the given
        // info unchanged.
        if (errCode == 8) {
            info = IMChannel.getApplication().getString(R.string.qr_no_network);
        } else if (errCode == 255) {
            info = IMChannel.getApplication().getString(R.string.LOGON_FAIL_UNKNOWN);
        }

        if (callback != null) {
            callback.onError(errCode, info);
        }
    }

}
