/*
 * Describes one IM account as the rest of the library sees it. It covers logging in and out, the
 * login, online and init states, session identifiers and server time. It also hands out the
 * managers of conversations, contacts, cloud messages and tribes, and the account's read-receipt
 * handler.
 */
package com.alibaba.mobileim.lib.presenter.account;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;

/**
 * An IM account: logging in and out, its state, and the managers of its conversations, contacts
 * and tribes.
 */
public interface IAccount {
    /**
     * The callback gets the result of the login attempt, bounded by timeout.
     */
    void login(IWxCallback callback, long timeout);

    void loginOut(IWxCallback notify);

    IIMConfig getInternalConfig();

    IConversationManager getConversationManager();

    IContactManager getContactManager();

    ICloudMessageManager getCloudMessageManager();

    EgoAccount getWXContext();

    String getShowName();

    WXType.WXLoginState getLoginState();

    WXType.WXOnlineState getOnLineState();

    /**
     * The only setter here; the other state is read-only through this interface.
     */
    void setOnLineState(WXType.WXOnlineState onlineState);

    String getSid();

    String getLid();

    String getLoginAuthUrl();

    WXType.WXInitState getInitState();

    long getServerTime();

    IMsgReadedHandlerItf getMsgReadedHandlerItf();

    boolean isEnableMsgReadedCloud();

    boolean IsDataLoaded();

    String getNewestVersion();

    String getNewestUrl();

    IXTribeManager getTribeManager();
}
