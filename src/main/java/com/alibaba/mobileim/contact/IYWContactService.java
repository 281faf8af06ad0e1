/*
 * Contract for looking up contacts locally, fetching profiles and online state from the server,
 * and telling registered listeners when a profile changes. Local reads return their values
 * directly, while server calls report only through an IWxCallback. It also gives access to the
 * app's avatar-click and profile callbacks.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;

import java.util.List;

/**
 * 联系人服务
 */
public interface IYWContactService {

    /**
     * 是否启用黑名单，由全局配置决定
     */
    static boolean isBlackListEnable() {
        // As a static interface method it is called as IYWContactService.isBlackListEnable(), with
        // no instance. It reads YWAPI's global config on every call.
        return YWAPI.getYWSDKGlobalConfig().enableBlackList();
    }

    /**
     * @return 本地缓存的联系人资料，没有时返回null
     */
    IYWContact getContactProfileInfo(String userId, String appKey);

    /**
     * The arguments are in (appKey, userId) order, the reverse of getContactProfileInfo. Both are
     * String, so a swap still compiles.
     */
    IYWContact getWXIMContact(String appKey, String userId);

    IYWContact getWXIMContact(String userId);

    /**
     * 从服务端取联系人，结果经callback返回
     */
    void getWXIMContact(IYWContact contact, IWxCallback callback);

    /**
     * @return 本地保存的所有联系人
     */
    List<IYWDBContact> getContactsFromCache();

    void setContactHeadClickCallback(IYWContactHeadClickCallback callback);

    IYWContactHeadClickCallback getContactHeadClickCallback();

    /**
     * Listeners added here are the ones that notifyContactProfileUpdate reaches; pair each one
     * with removeProfileUpdateListener.
     */
    void addProfileUpdateListener(IContactProfileUpdateListener listener);

    void removeProfileUpdateListener(IContactProfileUpdateListener listener);

    /**
     * 从服务端取跨应用联系人的资料，结果经callback返回
     */
    void fetchCrossUserProfile(List<IYWContact> contacts, IWxCallback callback);

    /**
     * 批量取跨应用联系人的资料并缓存，取到后通知资料更新监听者
     */
    void getCrossContactProfileInfos(List<IYWContact> contacts);

    /**
     * This callback is for same-app contacts and takes only a user id; the cross-app callback
     * below also takes an app key.
     */
    IYWContactProfileCallback getDeveloperDefineContactProfileCallback();

    IYWCrossContactProfileCallback getDeveloperDefineCrossContactProfileCallback();

    /**
     * 从服务端取一个应用下多个用户的头像昵称，成功时回调List&lt;YWProfileInfo&gt;
     */
    void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback);

    /**
     * 把取到的头像昵称写进本地联系人
     */
    void updateProfileInfo(String appKey, YWProfileInfo profileInfo);

    /**
     * 通知资料更新监听者
     */
    void notifyContactProfileUpdate(String userId, String appKey);

    /**
     * 取各应用联系人的在线状态，成功时回调Map&lt;IYWContact, IYWOnlineContact&gt;，键为新建的应用联系人
     */
    void syncCrossContactsOnlineStatus(List<? extends IYWContact> contacts, IWxCallback callback);
}
