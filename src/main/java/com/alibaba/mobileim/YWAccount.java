/*
 * The abstract view of one signed-in account: subclasses supply its identity, login state,
 * managers and logout, and getShowName is built on getWxAccount.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.UserContext;

/**
 * 一个登录账号
 */
public abstract class YWAccount {

    public abstract String getLoginUserId();

    public abstract String getLongLoginUserId();

    public abstract String getAppKey();

    public abstract UserContext getUserContext();

    public abstract YWLoginState getLoginState();

    public abstract long getServerTime();

    public abstract YWConversationManager getConversationManager();

    public abstract YWContactManager getContactManager();

    public abstract YWCloudManager getCloudManager();

    public abstract Account getWxAccount();

    public abstract void logout(IWxCallback callback);

    /**
     * 当前登录用户的显示名
     */
    public String getShowName() {
        // Reads the underlying Account, so a subclass that returns null from getWxAccount makes
        // this throw NullPointerException.
        return getWxAccount().getShowName();
    }
}
