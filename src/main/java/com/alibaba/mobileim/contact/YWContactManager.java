/*
 * Extends the contact service with the app's profile and avatar-click callbacks, the contacts
 * cache of the current account, blacklist syncing from the server, and batch loading of same-app
 * contacts into that cache.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;

import java.util.List;

/**
 * 联系人管理，持有开发者设置的资料和头像点击回调
 */
public interface YWContactManager extends IYWContactService {

    IYWContactProfileCallback getContactProfileCallback();

    /**
     * This variant of the profile callback receives a YWProfileCallbackParam instead of a bare
     * user id.
     */
    IYWProfileCallbackEx getContactProfileCallbackEx();

    IYWCrossContactProfileCallback getCrossContactProfileCallback();

    void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback);

    IYWContactHeadClickListener getContactHeadClickListener();

    /**
     * 从服务端同步黑名单
     */
    void syncBlackContacts(IWxCallback callback);

    /**
     * 当前账号的联系人缓存
     */
    WxContactsCache getContactsCache();

    /**
     * 取本应用这些用户的资料并存入联系人缓存
     */
    void loadContactInfo(List<String> userIds, IWxCallback callback);
}

