/*
 * Gives the signed-in account's services through one shared instance. Each call looks up the
 * current YWIMKit through WangXinApi and forwards to that kit's YWIMCore. The one exception is
 * getContactManager, which goes through WangXinApi's account instead. Nothing is cached here, so
 * every result follows whichever kit WangXinApi holds at the moment of the call. If that kit is
 * null, the chained calls throw NullPointerException.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.login.IYWLoginStateCallback;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.tribe.YWTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;

/**
 * 旺信当前登录账号的入口
 */
public class WXAPI {

    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final WXAPI sInstance = new WXAPI();

    private WXAPI() {
    }

    public static WXAPI getInstance() {
        return sInstance;
    }

    public YWIMKit getCurrentIMKit() {
        return WangXinApi.getInstance().getIMKit();
    }

    public YWConversationManager getConversationManager() {
        return getCurrentIMKit().getIMCore().getConversationManager();
    }

    public IYWContactService getContactService() {
        return getCurrentIMKit().getIMCore().getContactService();
    }

    public YWTribeManager getTribeService() {
        return getCurrentIMKit().getIMCore().getTribeService();
    }

    public IXTribeManager getWXTribeManger() {
        return getCurrentIMKit().getIMCore().getWXTribeManager();
    }

    /**
     * Comes from WangXinApi's account, not from the kit's core, so this is the account's
     * IContactManager and not the core's YWContactManager.
     */
    public IContactManager getContactManager() {
        return WangXinApi.getInstance().getAccount().getContactManager();
    }

    public IYWLoginStateCallback getLoginStateListener() {
        return getCurrentIMKit().getIMCore().getLoginStateCallback();
    }

    public ISelfHelpMenuManager getSelfHelpMenuManager() {
        return getCurrentIMKit().getIMCore().getSelfHelpMenuManager();
    }

    public String getLoginUserId() {
        return getCurrentIMKit().getIMCore().getLoginUserId();
    }

    /**
     * This long id is the form YWAPI uses as the key of its per-account maps.
     */
    public String getLongLoginUserId() {
        return getCurrentIMKit().getIMCore().getLongLoginUserId();
    }
}
