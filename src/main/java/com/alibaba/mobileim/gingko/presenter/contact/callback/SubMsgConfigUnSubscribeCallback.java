/*
 * Handles the server reply to unsubscribing from a subscription message config. The constructor
 * fetches the current account and the shared MsgConfigManager, builds a DAO on a content-provider
 * URI keyed by the account's lid, and records a click event. On success the config is unsubscribed
 * in the manager and its conversations are removed. The manager's whole JSON state is then written
 * back through the DAO before the wrapped callback is told. Errors are mapped to readable text and
 * forwarded, except code 13.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAO;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAOImpl;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class SubMsgConfigUnSubscribeCallback implements IWxCallback
{
    private IWxCallback callback;
    private SubMsgConfigDAO configDao;
    private MsgConfigManager configManager;
    private Integer id;
    private IWangXinAccount mAccount;
    
    public SubMsgConfigUnSubscribeCallback(Integer id, IWxCallback callback)
    {
        mAccount = WangXinApi.getInstance().getAccount();
        configManager = MsgConfigManager.getInstance();
        this.id = id;
        this.callback = callback;
        // The account's lid is the last path segment, so this DAO targets only the current
        // account's subscription data.
        String uriStr = String.format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s", mAccount.getLid());
        configDao = new SubMsgConfigDAOImpl(IMChannel.getApplication(), uriStr);

        TBS.Adv.ctrlClicked("Page_WangXin_NewsSubscribe", CT.Button, "click", "id=" + id + ",action=unsub");
    }

    @Override
    public void onSuccess(Object... arg) {
        SubMsgConfig config = configManager.querySubMsgConfigById(id);
        if (config != null) {
            configManager.unSubscribeConfig(id);
            String serverConversationId = SubscribeMsg.getConversationId(config.id);
            // A child config removes only its own conversation. A parent also removes the
            // conversation of each of its child configs, so their conversations do not outlive the
            // unsubscribed parent.
            if (config.isChild) {
                mAccount.getConversationManager().removeConversation(serverConversationId);
            } else {
                mAccount.getConversationManager().removeConversation(serverConversationId);
                List<SubMsgConfig> childConfigList = config.getChildConfigList();
                if (childConfigList != null && !childConfigList.isEmpty()) {
                    for (SubMsgConfig childConfig : childConfigList) {
                        mAccount.getConversationManager().removeConversation(SubscribeMsg.getConversationId(childConfig.id.intValue()));
                    }
                }
            }
        }
    	// Runs even when no config was found, so the stored JSON matches the manager's in-memory
    	// state before the caller is notified.
    	configDao.updateSubMsgConfig(configManager.getDBId(), configManager.getJsonString());  	
        if (callback != null) {
            callback.onSuccess(arg);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(int errCode, String description)
	{
		// Error code 13 is swallowed and the wrapped callback hears nothing. Codes 8 and 255 have
		// their description replaced by localized strings, and any other code keeps the text it
		// arrived with.
		if (errCode != 13) {
			if (errCode == 8) {
				description = IMChannel.getApplication().getString(R.string.qr_no_network);
			} else if (errCode == 255) {
				description = IMChannel.getApplication().getString(R.string.LOGON_FAIL_UNKNOWN);
			}
			if (callback != null) {
				callback.onError(errCode, description);
			}
		}
	}
}
