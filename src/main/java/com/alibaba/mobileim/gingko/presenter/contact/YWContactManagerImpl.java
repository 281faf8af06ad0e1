/*
 * Serves contact records and profiles for one account and app key. Profile lookups go through a
 * chain of developer callbacks and fall back on IMProfileCacheUtil's defaults. Contact records
 * come from the account's contact manager; each method that needs that manager returns null, an
 * empty list, error 6 or nothing when it is absent. Profile and online-status requests go to the
 * server through HttpChannel, with user ids turned into long ids and back. Listener notices and
 * several callbacks are reposted to the main thread through mHandler.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 联系人服务：头像昵称由开发者的回调或本地缓存（{@link IMProfileCacheUtil}）给出，缓存没有时从服务端取；
 * 联系人数据取自账号的联系人管理
 */
public class YWContactManagerImpl implements YWContactManager {

    /**
     * Page size handed to the contact manager when syncing black contacts.
     */
    private static final int BLACK_LIST_PAGE = 100;

    private final Account mAccount;
    private final String mAppKey;
    /**
     * Created with this manager and the app key; supplies the default callbacks used when the
     * developer has set none.
     */
    private final IMProfileCacheUtil mProfileCache;
    /**
     * Copy-on-write, so notifyContactProfileUpdate can iterate while listeners are added or
     * removed on other threads; a listener added twice is kept once.
     */
    private final Set<IContactProfileUpdateListener> mProfileUpdateListeners = new CopyOnWriteArraySet<IContactProfileUpdateListener>();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IYWContactProfileCallback mProfileCallback;
    private IYWProfileCallbackEx mProfileCallbackEx;
    private IYWCrossContactProfileCallback mCrossProfileCallback;
    private IYWContactHeadClickCallback mHeadClickCallback;
    private IYWContactHeadClickListener mHeadClickListener;

    public YWContactManagerImpl(Account account, String appKey) {
        mAccount = account;
        mAppKey = appKey;
        mProfileCache = new IMProfileCacheUtil(this, appKey);
    }

    @Override
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        // Wraps the pair in a param so both lookups follow one order.
        return getContactProfileInfoEx(new YWProfileCallbackParam(userId, appKey));
    }

    /**
     * 依次问开发者的扩展回调、本应用回调、跨应用回调，都没有结果时取缓存的头像昵称
     */
    public IYWContact getContactProfileInfoEx(YWProfileCallbackParam param) {
        IYWContact contact = null;
        if (mProfileCallbackEx != null) {
            contact = mProfileCallbackEx.onFetchProfileInfo(param);
        }
        // The plain callback is asked only for this app's key. Example: with mAppKey "a1", a
        // request for ("u1", "a2") skips it and goes to the cross-app callback with ("u1", "a2").
        if (contact == null && mProfileCallback != null && TextUtils.equals(param.appkey, mAppKey)) {
            contact = mProfileCallback.onFetchContactInfo(param.userid);
        }
        if (contact == null && mCrossProfileCallback != null) {
            contact = mCrossProfileCallback.onFetchContactInfo(param.userid, param.appkey);
        }
        if (contact == null) {
            // Last resort, reached whenever every developer callback is unset or has returned
            // null.
            contact = mProfileCache.getDefaultCrossProfileCallback().onFetchContactInfo(param.userid, param.appkey);
        }
        return contact;
    }

    @Override
    public IYWContact getWXIMContact(String appKey, String userId) {
        IContactManager contactManager = mAccount.getContactManager();
        // Contacts are looked up by the long id built from the app key and the short user id.
        return contactManager != null ? contactManager.getContact(AccountInfoTools.getLongUserId(appKey, userId)) : null;
    }

    @Override
    public IYWContact getWXIMContact(String userId) {
        return getWXIMContact(mAppKey, userId);
    }

    @Override
    public void getWXIMContact(IYWContact contact, IWxCallback callback) {
        IContactManager contactManager = mAccount.getContactManager();
        if (contactManager == null) {
            if (callback != null) {
                // Error code 6 goes to the callback; with no callback the call simply returns.
                callback.onError(6, "contact manager is null");
            }
            return;
        }
        // The result reaches the callback as the contact manager reports it, without a repost to
        // the main thread.
        contactManager.getContact(AccountInfoTools.getLongUserId(contact.getAppKey(), contact.getUserId()), callback);
    }

    @Override
    public List<IYWDBContact> getContactsFromCache() {
        List<IYWDBContact> contacts = new ArrayList<IYWDBContact>();
        IContactManager contactManager = mAccount.getContactManager();
        if (contactManager != null) {
            // Only contacts of type TYPE_FRIEND that also implement IYWDBContact are kept; the
            // list is new on every call.
            for (AbstractContact contact : contactManager.getContacts(IContactManager.TYPE_FRIEND)) {
                if (contact instanceof IYWDBContact) {
                    contacts.add((IYWDBContact) contact);
                }
            }
        }
        return contacts;
    }

    @Override
    public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
        mHeadClickCallback = callback;
    }

    @Override
    public IYWContactHeadClickCallback getContactHeadClickCallback() {
        return mHeadClickCallback;
    }

    @Override
    public void addProfileUpdateListener(IContactProfileUpdateListener listener) {
        // Null listeners are ignored here, so the loop in notifyContactProfileUpdate never meets
        // one.
        if (listener != null) {
            mProfileUpdateListeners.add(listener);
        }
    }

    @Override
    public void removeProfileUpdateListener(IContactProfileUpdateListener listener) {
        mProfileUpdateListeners.remove(listener);
    }

    @Override
    public void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback) {
        // Ids are turned into long ids with the one app key given, so every user asked about
        // belongs to that app.
        List<String> longIds = new ArrayList<String>();
        for (String userId : userIds) {
            longIds.add(AccountInfoTools.getLongUserId(appKey, userId));
        }
        fetchProfiles(longIds, callback);
    }

    @Override
    public void fetchCrossUserProfile(List<IYWContact> contacts, IWxCallback callback) {
        List<String> longIds = new ArrayList<String>();
        for (IYWContact contact : contacts) {
            // Each contact brings its own app key, so one request can cover users of several apps.
            longIds.add(AccountInfoTools.getLongUserId(contact.getAppKey(), contact.getUserId()));
        }
        fetchProfiles(longIds, callback);
    }

    /**
     * 成功时回调List&lt;YWProfileInfo&gt;，只含服务端有资料的用户
     */
    private void fetchProfiles(List<String> longIds, final IWxCallback callback) {
        HttpChannel.getInstance().asyncGetContactProfileList(mAccount.getWXContext(), longIds, new IWxCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<YWProfileInfo> infos = new ArrayList<YWProfileInfo>();
                // result[0] is read as a map from long id to profile; any other shape yields an
                // empty list that is still reported as success.
                if (result != null && result.length == 1 && result[0] instanceof Map) {
                    for (Map.Entry<String, IProfileContact> entry : ((Map<String, IProfileContact>) result[0]).entrySet()) {
                        // Each long id is split back into short user id and app key, so callers
                        // see ids in the form they passed in.
                        YWProfileInfo info = new YWProfileInfo(AccountUtils.getShortUserID(entry.getKey()),
                                AccountInfoTools.getAppkeyFromUserId(entry.getKey()));
                        info.nick = entry.getValue().getProfileName();
                        info.icon = entry.getValue().getAvatarUrl();
                        infos.add(info);
                    }
                }
                if (callback != null) {
                    // Passed on directly, not through mHandler, unlike loadContactInfo.
                    callback.onSuccess(infos);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    @Override
    public WxContactsCache getContactsCache() {
        IContactManager contactManager = mAccount.getContactManager();
        return contactManager != null ? contactManager.getContactsCache() : null;
    }

    @Override
    public void loadContactInfo(List<String> userIds, final IWxCallback callback) {
        fetchUserProfile(userIds, mAppKey, new IWxCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Object... result) {
                // fetchProfiles always passes exactly one list, which result[0] reads. Each
                // profile is written into the cached contact before the caller hears of it, so the
                // caller reads updated names and icons.
                for (YWProfileInfo info : (List<YWProfileInfo>) result[0]) {
                    updateProfileInfo(info.appkey, info);
                }
                // The caller's success and error both run on the main thread, after the updates
                // above have finished on the calling thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(final int code, final String info) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(code, info);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void syncCrossContactsOnlineStatus(List<? extends IYWContact> contacts, final IWxCallback callback) {
        // Keyed by long id so server answers can be matched back. Duplicate contacts collapse to
        // one entry, and the result map uses these fresh app contacts, not the objects passed in.
        final Map<String, IYWContact> byLongId = new HashMap<String, IYWContact>();
        for (IYWContact contact : contacts) {
            byLongId.put(AccountInfoTools.getLongUserId(contact.getAppKey(), contact.getUserId()),
                    YWContactFactory.createAPPContact(contact.getUserId(), contact.getAppKey()));
        }
        // No contacts means success with an empty map at once, on the calling thread and without a
        // request.
        if (byLongId.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(new HashMap<IYWContact, IYWOnlineContact>());
            }
            return;
        }
        HttpChannel.getInstance().asyncContactOnlineInfo(mAccount.getWXContext(), new ArrayList<String>(byLongId.keySet()),
                new IWxCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object... result) {
                        final Map<IYWContact, IYWOnlineContact> online = new HashMap<IYWContact, IYWOnlineContact>();
                        if (result != null && result.length == 1 && result[0] instanceof Map) {
                            for (Map.Entry<String, IOnlineContact> entry : ((Map<String, IOnlineContact>) result[0]).entrySet()) {
                                // Ids the server returns that were not asked for are skipped;
                                // asked ids it leaves out are absent from the map.
                                IYWContact contact = byLongId.get(entry.getKey());
                                // Copied into a final local so each wrapper returns its own
                                // contact's status.
                                final int status = entry.getValue().getOnlineStatus();
                                if (contact != null) {
                                    online.put(contact, new IYWOnlineContact() {
                                        @Override
                                        public int getOnlineStatus() {
                                            return status;
                                        }
                                    });
                                }
                            }
                        }
                        // The map is built fully before posting, so the main thread receives a
                        // finished map.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(online);
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(final int code, final String info) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(code, info);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void updateProfileInfo(String appKey, YWProfileInfo profileInfo) {
        IContactManager contactManager = mAccount.getContactManager();
        if (contactManager == null) {
            return;
        }
        AbstractContact contact = contactManager.getContact(AccountInfoTools.getLongUserId(appKey, profileInfo.userId));
        // Only contacts held as the lib Contact class change; an unknown id or another contact
        // type is left as it is.
        if (contact instanceof Contact) {
            Contact wxContact = (Contact) contact;
            wxContact.setNameFromProfile(profileInfo.nick);
            wxContact.setIconUrl(profileInfo.icon);
            // The new nick and icon are written back to the cache, then the developer's cross-app
            // callback, if set, is told of the changed contact.
            contactManager.updateCacheContact(wxContact);
            if (mCrossProfileCallback != null) {
                mCrossProfileCallback.updateContactInfo(wxContact);
            }
        }
    }

    @Override
    public void notifyContactProfileUpdate(final String userId, final String appKey) {
        // Listeners run on the main thread in the order they were added.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IContactProfileUpdateListener listener : mProfileUpdateListeners) {
                    listener.onProfileUpdate(userId, appKey);
                }
            }
        });
    }

    /**
     * 开发者提供本应用联系人的头像昵称
     */
    public void setContactProfileCallback(IYWContactProfileCallback callback) {
        // A null value makes getContactProfileCallback fall back on the cache default again.
        mProfileCallback = callback;
    }

    /**
     * 开发者按聊天类型提供头像昵称，先于其它回调
     */
    public void setContactProfileCallbackEx(IYWProfileCallbackEx callback) {
        // A null answer from it passes the lookup on to the next callback.
        mProfileCallbackEx = callback;
    }

    public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
        mHeadClickListener = listener;
    }

    @Override
    public IYWContactProfileCallback getDeveloperDefineContactProfileCallback() {
        return mProfileCallback;
    }

    @Override
    public IYWCrossContactProfileCallback getDeveloperDefineCrossContactProfileCallback() {
        return mCrossProfileCallback;
    }

    @Override
    public IYWContactProfileCallback getContactProfileCallback() {
        // When the developer field is null, the cache default is returned instead, unlike
        // getDeveloperDefineContactProfileCallback.
        return mProfileCallback != null ? mProfileCallback : mProfileCache.getDefaultProfileCallback();
    }

    @Override
    public IYWProfileCallbackEx getContactProfileCallbackEx() {
        return mProfileCallbackEx;
    }

    @Override
    public IYWCrossContactProfileCallback getCrossContactProfileCallback() {
        // Same fallback for cross-app profiles: the developer's callback if set, else the cache
        // default.
        return mCrossProfileCallback != null ? mCrossProfileCallback : mProfileCache.getDefaultCrossProfileCallback();
    }

    @Override
    public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
        // Changes both the third step of getContactProfileInfoEx and which callback
        // updateProfileInfo informs.
        mCrossProfileCallback = callback;
    }

    @Override
    public IYWContactHeadClickListener getContactHeadClickListener() {
        return mHeadClickListener;
    }

    @Override
    public void syncBlackContacts(IWxCallback callback) {
        IContactManager contactManager = mAccount.getContactManager();
        if (contactManager != null) {
            // Without a contact manager nothing is synced and the callback is never called.
            contactManager.syncBlackContacts(BLACK_LIST_PAGE, callback, false);
        }
    }

    /**
     * 预取这些联系人的头像昵称，取到后经{@link #notifyContactProfileUpdate(String, String)}通知
     */
    @Override
    public void getCrossContactProfileInfos(List<IYWContact> contacts) {
        mProfileCache.getCrossContactsWithProfile(contacts);
    }
}
