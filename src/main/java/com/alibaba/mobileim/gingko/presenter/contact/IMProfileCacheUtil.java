/*
 * Caches contact nicks and avatars in memory, so contact screens can show them without waiting on
 * the server; all batch ids that need data go to the server in one request. Each entry in
 * mProfileMap holds a fetch status and the time of its last result. A lookup returns an entry
 * right away if it has a nick. It also starts an asynchronous fetch when the entry is unfetched,
 * failed, stale, or empty past its window. Fetch callbacks copy the server data into the same
 * entry, stamp its status and time, and then pass it to the contact service and notify listeners.
 * Most methods synchronize on the instance to guard the shared map.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此工具类用于获取头像昵称时的优化，目的在于加速联系人界面的显示；优化如下：
 * <p>
 * 1.用一条消息来获取批量的联系人头像昵称；
 * </p>
 * 2. 一定时间内缓存好获取过的头像昵称，如果获取后发现无头像昵称，也做缓存
 * <p>
 * 此优化需要获取头像昵称时调用 getContactsWithProfile 和 getCrossContactsWithProfile
 */
public class IMProfileCacheUtil {
    private static final String TAG = "IMProfileCacheUtil";
    /**
     * Read from the SDK global config in seconds. An entry with data is refetched once it is older
     * than this value: for example, 600 gives 600000 ms below.
     */
    public static final long PROFILE_REUPDATE_GAP = YWAPI.getYWSDKGlobalConfig().getReadyProfileReUpdateTimeGap(); //单位秒，更新间隔

    public static final long PROFILE_REUPDATE_GAP_MS = PROFILE_REUPDATE_GAP * 1000;

    /**
     * Reads the same config value as PROFILE_REUPDATE_GAP, so an empty result stays trusted for
     * exactly as long as a full one.
     */
    public static final long PROFILE_EMPTY_REUPDATE_GAP = YWAPI.getYWSDKGlobalConfig().getReadyProfileReUpdateTimeGap();
    public static final long PROFILE_EMPTY_REUPDATE_GAP_MS = PROFILE_EMPTY_REUPDATE_GAP * 1000;

    private IYWContactService mContactService;
    private String mAppKey;
    /**
     * Keyed by AccountInfoTools.getLongUserId(appkey, userId), so the same userId under two
     * appkeys gets two entries. Every lookup adds an entry, and entries leave only through
     * clearCache and clearAllCache.
     */
    private Map<String, CachedProfile> mProfileMap = new HashMap<String, CachedProfile>();

    public IMProfileCacheUtil(IYWContactService contactService, String appKey) {
        mContactService = contactService;
        // mAppKey is the appkey the default same-account callback uses for lookups; the batch and
        // cross methods take their appkeys from their arguments.
        mAppKey = appKey;
    }

    /**
     * Returns the entry only when the last fetch succeeded with a non-empty nick, and refetches in
     * the background if that data is stale. An entry that succeeded without a nick returns null
     * and is refetched only once stale. Returns null, and starts no fetch, when there is no
     * contact service.
     */
    private synchronized YWProfileInfo getProfileInfo(String appkey, String userId) {
        YWProfileInfo retProfileInfo = null;
        if (mContactService == null) {
            WxLog.w(TAG, "mContactService is null");
            return null;
        }
        CachedProfile cachedProfile = getOrCreateCachedProfile(appkey, userId);
        if (profileReady(cachedProfile)) {
            if (!TextUtils.isEmpty(cachedProfile.nick)) {
                retProfileInfo = cachedProfile;
                if (!profileOK(cachedProfile)) { //过期需要在更新,但是此时直接返回缓存
                    asyncFetchProfile(appkey, userId);
                }
            } else {
                //异步重新获取，但此时不返回给UI
                if (!profileOK(cachedProfile)) {
                    asyncFetchProfile(appkey, userId);
                }
            }
        } else if (!profileEmptyButOK(cachedProfile)) { //未缓存过，也非缓存过空但有效（没过期），如果不是正在获取，则重新获取一次
            if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_Fetching) {
                asyncFetchProfile(appkey, userId);
            }
        } //否则：获取过曾经为空、但缓存处于有效期的，不作操作

        return retProfileInfo;
    }

    /**
     * Batch form of getProfileInfo. Unlike it, an entry that succeeded with neither nick nor
     * avatar is refetched whatever its age. Example: A fresh with a nick, B stale with a nick, C
     * unfetched, D empty within its window gives [A, B] back and one fetch for [B, C].
     */
    private synchronized List<YWProfileInfo> getProfileInfos(List<String> userIds, String appkey) {
        List<YWProfileInfo> retList = new ArrayList<YWProfileInfo>();
        if (mContactService == null) {
            WxLog.w(TAG, "mContactService is null");
            return retList;
        }
        List<String> needGetList = new ArrayList<String>();
        String userId;
        for (String uid : userIds) {
            CachedProfile cachedProfile = getOrCreateCachedProfile(appkey, uid);
            userId = cachedProfile.userId;
            if (profileReady(cachedProfile)) {
                if (!TextUtils.isEmpty(cachedProfile.nick)) {
                    if (!profileOK(cachedProfile)) {
                        needGetList.add(userId);
                    }
                    //过期需要在更新,但是此时直接返回缓存
                    retList.add(cachedProfile);
                } else if (!TextUtils.isEmpty(cachedProfile.icon)) {
                    //异步重新获取，但此时不返回给UI
                    if (!profileOK(cachedProfile)) {
                        needGetList.add(userId);
                    }
                } else {
                    //缓存了，但无昵称和头像，重新获取
                    needGetList.add(userId);
                }
            } else if (profileEmptyButOK(cachedProfile)) {
                //获取过为空，但缓存仍在有效期内，不用更新
            } else if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_Fetching) { //未缓存或获取失败
                needGetList.add(userId);
            } //否则：正在更新中
        }
        // Runs once after the loop, so every id needing data goes in a single request; an empty
        // list returns at once without a server call.
        asyncFetchProfiles(needGetList, appkey, null);
        return retList;
    }

    /**
     * Same decision rules as getProfileInfos, but each contact carries its own appkey, so one
     * batch can mix accounts.
     */
    private synchronized List<YWProfileInfo> getCrossProfileInfos(List<IYWContact> userIds) {
        List<YWProfileInfo> retList = new ArrayList<YWProfileInfo>();
        if (mContactService == null) {
            WxLog.w(TAG, "mContactService is null");
            return retList;
        }
        List<IYWContact> needGetList = new ArrayList<IYWContact>();
        String userId = null;
        String appkey = null;
        CachedProfile cachedProfile = null;
        int len = userIds.size();
        IYWContact iContact;
        for (int i = 0; i < len; i++) {
            iContact = userIds.get(i);
            userId = iContact.getUserId();
            appkey = iContact.getAppKey();
            cachedProfile = getOrCreateCachedProfile(appkey, userId);
            if (profileReady(cachedProfile)) {
                if (!TextUtils.isEmpty(cachedProfile.nick)) {
                    if (!profileOK(cachedProfile)) {
                        addToNoProfileYetList(needGetList, cachedProfile);
                    }
                    //过期需要在更新,但是此时直接返回缓存
                    retList.add(cachedProfile);
                } else if (!TextUtils.isEmpty(cachedProfile.icon)) {
                    //异步重新获取，但此时不返回给UI
                    if (!profileOK(cachedProfile)) {
                        addToNoProfileYetList(needGetList, cachedProfile);
                    }
                } else {
                    //缓存了，但无昵称和头像，重新获取
                    addToNoProfileYetList(needGetList, cachedProfile);
                }
            } else if (profileEmptyButOK(cachedProfile)) {
                //获取过为空，但缓存仍在有效期内，不用更新
            } else if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_Fetching) { //未缓存或获取失败
                addToNoProfileYetList(needGetList, cachedProfile);
            } //否则：正在更新中
        }
        asyncFetchCrossProfiles(needGetList, null);
        return retList;
    }

    /**
     * Builds a new app contact from the entry's own userId and appkey rather than reusing the
     * caller's contact object.
     */
    private void addToNoProfileYetList(List<IYWContact> contacts, CachedProfile cachedProfile) {
        IYWContact iContact = YWContactFactory.createAPPContact(cachedProfile.userId, cachedProfile.appkey);
        contacts.add(iContact);
    }

    /**
     * 获取联系人头像昵称
     *
     * @param userIds 用户id列表
     */
    public List<IYWContact> getContactsWithProfile(List<String> userIds, String appKey) {
        // The result holds only ids with a cached nick, in input order. Other ids get no entry
        // now; their data comes later through notifyContactProfileUpdate once the background fetch
        // returns.
        List<YWProfileInfo> infos = getProfileInfos(userIds, appKey);
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        for (YWProfileInfo info : infos) {
            contacts.add(new UserInfo(info));
        }
        return contacts;
    }

    /**
     * 获取跨账号联系人头像昵称
     *
     * @param contacts 跨账号联系人 列表
     */
    public List<IYWContact> getCrossContactsWithProfile(List<IYWContact> contacts) {
        List<YWProfileInfo> infos = getCrossProfileInfos(contacts);
        List<IYWContact> retContacts = new ArrayList<IYWContact>();
        for (YWProfileInfo info : infos) {
            retContacts.add(new UserInfo(info));
        }
        return retContacts;
    }

    /**
     * Marks the entry Fetching before sending the request, so lookups made while it is in flight
     * do not send it again.
     */
    private synchronized void asyncFetchProfile(final String appkey, final String userId) {
        final CachedProfile cachedProfile = getOrCreateCachedProfile(appkey, userId);
        cachedProfile.fetchStatus = CachedProfile.Fetch_Status_Fetching;
        List<String> userIds = new ArrayList<String>();
        userIds.add(userId);
        mContactService.fetchUserProfile(userIds, appkey, new IWxCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<YWProfileInfo> infoList = (List<YWProfileInfo>) result[0];
                if (infoList == null || infoList.isEmpty()) {
                    // The server found nothing for this user: the entry is stamped empty and won't
                    // be requested again until PROFILE_EMPTY_REUPDATE_GAP_MS passes.
                    setProfileEmptyButOK(cachedProfile);
                } else {
                    YWProfileInfo profileInfo = infoList.get(0);
                    // Only the first returned profile is used, since the request holds one id.
                    cachedProfile.updateValue(profileInfo);
                    setProfileOK(cachedProfile);
                    new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(userId, appkey))
                            .setShowName(cachedProfile.nick);
                    // The entry is written to the cache first, so listeners notified on the next
                    // line read the updated values.
                    mContactService.updateProfileInfo(appkey, cachedProfile);
                    mContactService.notifyContactProfileUpdate(userId, appkey);
                }

            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                // A failed entry is not Fetching and not empty, so the next lookup sends a new
                // request.
                setProfileFail(cachedProfile);
            }

        });
    }

    /**
     * Reports an empty or null id list as error -1 to the callback, if one is given, and makes no
     * request.
     */
    private synchronized void asyncFetchProfiles(final List<String> userIds, final String appkey, final IWxCallback callback) {
        if (userIds == null || userIds.isEmpty()) {
            if (callback != null) {
                callback.onError(-1, "uids is empty, pls check!");
            }
            return;
        }

        for (String userId : userIds) {
            CachedProfile cachedProfile = getOrCreateCachedProfile(appkey, userId);
            // All ids are marked Fetching before the request, so overlapping batches skip them
            // until the callback resets their status.
            cachedProfile.fetchStatus = CachedProfile.Fetch_Status_Fetching;
        }
        // Collects the ids the server actually returned, so the second loop can tell which
        // requested ids came back with no data.
        final Set<String> tFetchedSet = new HashSet<String>();
        mContactService.fetchUserProfile(userIds, appkey, new IWxCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<YWProfileInfo> infoList = (List<YWProfileInfo>) result[0];
                for (YWProfileInfo info : infoList) {
                    CachedProfile cachedProfile = getOrCreateCachedProfile(appkey, info.userId);
                    cachedProfile.updateValue(info);
                    setProfileOK(cachedProfile);
                    WxLog.d(TAG, "fetchUserProfile success notifyContactProfileUpdate");
                    mContactService.updateProfileInfo(appkey, cachedProfile);
                    mContactService.notifyContactProfileUpdate(info.userId, appkey);
                    tFetchedSet.add(info.userId);
                }
                CachedProfile cachedProfile;
                // Ids that were requested but not returned are marked empty. Example: request [A,
                // B] and response [A] leaves B empty, so it is not requested again until the empty
                // gap ends.
                for (String userId : userIds) {
                    if (!tFetchedSet.contains(userId)) {
                        cachedProfile = getOrCreateCachedProfile(appkey, userId);
                        // Skips entries that are already in the success state, for example ones
                        // set through updateCacheProfile while the request was in flight, so good
                        // data isn't downgraded to empty.
                        if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
                            setProfileEmptyButOK(cachedProfile);
                        }
                    }
                }

                if (callback != null) {
                    callback.onSuccess(infoList);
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
                CachedProfile cachedProfile;
                for (String userId : userIds) {
                    cachedProfile = getOrCreateCachedProfile(appkey, userId);
                    // Also leaves successful entries untouched on error; every other requested id
                    // becomes Failed and will be retried on its next lookup.
                    if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
                        setProfileFail(cachedProfile);
                    }
                }
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    /**
     * Cross-account form of asyncFetchProfiles; entries are looked up by each contact's own appkey
     * rather than one shared key.
     */
    private synchronized void asyncFetchCrossProfiles(final List<IYWContact> contacts, final IWxCallback callback) {
        if (contacts == null || contacts.isEmpty()) {
            if (callback != null) {
                callback.onError(-1, "contacts is empty, pls check!");
            }
            return;
        }

        String tmpUserid = null;
        String tmpAppkey = null;
        for (IYWContact contact : contacts) {
            // If any contact fails this check, the whole batch returns here: no status changes and
            // the callback is not called.
            if (!IMUtil.dealIfNotHasUseridAndAppkeyContact(contact)) {
                return;
            }
        }
        for (IYWContact contact : contacts) {
            tmpUserid = contact.getUserId();
            tmpAppkey = contact.getAppKey();
            CachedProfile cachedProfile = getOrCreateCachedProfile(tmpAppkey, tmpUserid);
            cachedProfile.fetchStatus = CachedProfile.Fetch_Status_Fetching;
        }
        final Set<String> tFetchedSet = new HashSet<String>();
        mContactService.fetchCrossUserProfile(contacts, new IWxCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<YWProfileInfo> infoList = (List<YWProfileInfo>) result[0];
                for (YWProfileInfo info : infoList) {
                    CachedProfile cachedProfile = getOrCreateCachedProfile(info.appkey, info.userId);
                    cachedProfile.updateValue(info);
                    setProfileOK(cachedProfile);
                    WxLog.d(TAG, "FetchCrossProfiles success notifyContactProfileUpdate");
                    mContactService.updateProfileInfo(info.appkey, cachedProfile);
                    mContactService.notifyContactProfileUpdate(info.userId, info.appkey);
                    // Returned contacts are tracked as userId followed by appkey, for example "u1"
                    // + "k1" gives "u1k1", matching the key built in the loop below.
                    tFetchedSet.add(info.userId + info.appkey);
                }
                CachedProfile cachedProfile;
                String userId;
                String appKey;
                int len = contacts.size();
                IYWContact iContact;
                for (int i = 0; i < len; i++) {
                    iContact = contacts.get(i);
                    userId = iContact.getUserId();
                    appKey = iContact.getAppKey();
                    // A contact whose userId+appkey key did not come back is marked empty unless
                    // it has already succeeded, as in the same-account batch.
                    if (!tFetchedSet.contains(userId + appKey)) {
                        cachedProfile = getOrCreateCachedProfile(appKey, userId);
                        if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
                            setProfileEmptyButOK(cachedProfile);
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(infoList);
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
                CachedProfile cachedProfile;
                int len = contacts.size();
                IYWContact iContact;
                String userId;
                String appKey;
                for (int i = 0; i < len; i++) {
                    iContact = contacts.get(i);
                    userId = iContact.getUserId();
                    appKey = iContact.getAppKey();
                    cachedProfile = getOrCreateCachedProfile(appKey, userId);
                    if (cachedProfile.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
                        setProfileFail(cachedProfile);
                    }
                }
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    /**
     * Creates a new entry in the UnFetched state when none exists, so callers always get a
     * non-null entry to read or mark.
     */
    private synchronized CachedProfile getOrCreateCachedProfile(String appkey, String userId) {
        String userLongId = AccountInfoTools.getLongUserId(appkey, userId);
        CachedProfile cachedProfile = mProfileMap.get(userLongId);
        if (cachedProfile == null) {
            cachedProfile = new CachedProfile(userId, appkey);
            mProfileMap.put(userLongId, cachedProfile);
        }
        return cachedProfile;
    }

    /**
     * 根据给定的profile更新缓存
     *
     * @param mProfileInfo
     */
    public CachedProfile updateCacheProfile(YWProfileInfo mProfileInfo, String appkey) {
        CachedProfile cachedProfile = getOrCreateCachedProfile(appkey, mProfileInfo.userId);
        // Marked Fetching during the copy and then success, so the entry finishes with the same
        // state as after a server fetch.
        cachedProfile.fetchStatus = CachedProfile.Fetch_Status_Fetching;
        cachedProfile.updateValue(mProfileInfo);
        setProfileOK(cachedProfile);
        return cachedProfile;
    }

    //判断profile是否已经从服务器获取
    private boolean profileReady(CachedProfile cachedProfile) {
        return cachedProfile.fetchStatus == CachedProfile.Fetch_Status_FetcheSuccess;
    }

    //判断已获取的profile是否仍在更新间隔内
    private boolean profileOK(CachedProfile cachedProfile) {
        return (cachedProfile.fetchStatus == CachedProfile.Fetch_Status_FetcheSuccess)
                && ((System.currentTimeMillis() - cachedProfile.updateTimeStamp) < PROFILE_REUPDATE_GAP_MS);
    }

    //判断获取为空的profile是否仍在有效期内
    private boolean profileEmptyButOK(CachedProfile cachedProfile) {
        return (cachedProfile.fetchStatus == CachedProfile.Fetch_Status_FetcheSuccessButEmpty)
                && ((System.currentTimeMillis() - cachedProfile.updateTimeStamp) < PROFILE_EMPTY_REUPDATE_GAP_MS);
    }

    /**
     * All three setters stamp the current time; the freshness checks measure age from this stamp,
     * and the failure stamp is not read by them.
     */
    private void setProfileOK(CachedProfile cachedProfile) {
        cachedProfile.fetchStatus = CachedProfile.Fetch_Status_FetcheSuccess;
        cachedProfile.updateTimeStamp = System.currentTimeMillis();
    }

    private void setProfileEmptyButOK(CachedProfile cachedProfile) {
        cachedProfile.fetchStatus = CachedProfile.Fetch_Status_FetcheSuccessButEmpty;
        cachedProfile.updateTimeStamp = System.currentTimeMillis();
    }

    private void setProfileFail(CachedProfile cachedProfile) {
        cachedProfile.fetchStatus = CachedProfile.Fetch_Status_FetchFailed;
        cachedProfile.updateTimeStamp = System.currentTimeMillis();
    }

    /**
     * 默认的联系人资料回调，用于获取本账号联系人
     */
    private IYWContactProfileCallback mDefaultProfileCallback = new IYWContactProfileCallback() {
        // Looks up the user under mAppKey. It returns null until a nick is cached, and that same
        // call starts the background fetch that will fill the entry.
        @Override
        public IYWContact onFetchContactInfo(String userId) {
            UserInfo userInfo = null;
            YWProfileInfo mProfileInfo = getProfileInfo(mAppKey, userId);
            if (mProfileInfo != null) {
                userInfo = new UserInfo(userId, mAppKey, mProfileInfo.nick, mProfileInfo.icon);
            }
            return userInfo;
        }

        // Returns null, so no profile screen Intent is offered.
        @Override
        public Intent onShowProfileActivity(String userId) {
            return null;
        }
    };

    /**
     * 默认的跨账号联系人资料回调
     */
    private IYWCrossContactProfileCallback mDefaultCrossProfileCallback = new IYWCrossContactProfileCallback() {

        // Same as the same-account callback, but uses the appkey passed in, so another account's
        // users hit their own cache entries.
        @Override
        public IYWContact onFetchContactInfo(String userid, String appKey) {
            UserInfo userInfo = null;
            YWProfileInfo mProfileInfo = getProfileInfo(appKey, userid);
            if (mProfileInfo != null) {
                userInfo = new UserInfo(userid, appKey, mProfileInfo.nick, mProfileInfo.icon);
            }
            return userInfo;
        }

        @Override
        public void updateContactInfo(Contact contact) {
        }

        @Override
        public Intent onShowProfileActivity(String userid, String appKey) {
            return null;
        }
    };

    /**
     * 清除单个profile，下次获取时会重新获取
     *
     * @param userId
     * @param appKey
     */
    public synchronized void clearCache(String userId, String appKey) {
        // Once removed, the next lookup creates a new UnFetched entry and fetches from the server
        // again.
        String longUserId = AccountInfoTools.getLongUserId(appKey, userId);
        mProfileMap.remove(longUserId);
    }

    /**
     * 清除所有缓存
     */
    public synchronized void clearAllCache() {
        // Drops every entry; each id is then treated as never fetched.
        mProfileMap.clear();
    }

    /**
     * Immutable copy of id, appkey, nick and avatar taken when it is built; later cache updates do
     * not change an existing UserInfo.
     */
    public static class UserInfo implements IYWContact {
        private String mUserId;
        private String mUserNick;
        private String mAvatarPath;
        private String mAppkey;

        public UserInfo(String uid, String appkey, String nick, String avatarPath) {
            mUserId = uid;
            mAppkey = appkey;
            mUserNick = nick;
            mAvatarPath = avatarPath;
        }

        public UserInfo(YWProfileInfo profileInfo) {
            mUserId = profileInfo.userId;
            mUserNick = profileInfo.nick;
            mAvatarPath = profileInfo.icon;
            mAppkey = profileInfo.appkey;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String getAvatarPath() {
            return mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }

        @Override
        public String getAppKey() {
            return mAppkey;
        }
    }

    /**
     * A cache entry is a profile plus status and time. Status moves from UnFetched to Fetching,
     * then to success, empty or failed; stale success or empty entries go back to Fetching on
     * their next lookup.
     */
    public static class CachedProfile extends YWProfileInfo {
        public final static int Fetch_Status_UnFetched = 1;             //尚未获取过
        public final static int Fetch_Status_Fetching = 2;              //正在获取
        public final static int Fetch_Status_FetcheSuccess = 3;         //获取成功，且有数据
        public final static int Fetch_Status_FetchFailed = 4;           //获取失败
        public final static int Fetch_Status_FetcheSuccessButEmpty = 5; //获取成功，但无数据

        public int fetchStatus = Fetch_Status_UnFetched;
        /**
         * -1 makes the age of a never-stamped entry larger than any gap, so it never counts as
         * fresh.
         */
        public long updateTimeStamp = -1;

        public CachedProfile(String uid, String appkey) {
            super(uid, appkey);
        }
    }

    /**
     * The same callback instance is returned on every call; its lookups read and fill this
     * object's cache.
     */
    public IYWContactProfileCallback getDefaultProfileCallback() {
        return mDefaultProfileCallback;
    }

    public IYWCrossContactProfileCallback getDefaultCrossProfileCallback() {
        return mDefaultCrossProfileCallback;
    }

    /**
     * Sets the stamp to -1 but keeps the success status, so the cached nick is still returned
     * while the next lookup also starts a refetch.
     */
    public synchronized void setProfileOld(String userId, String appkey) {
        String longUserId = AccountInfoTools.getLongUserId(appkey, userId);
        CachedProfile cachedProfile = mProfileMap.get(longUserId);
        if (cachedProfile != null) {
            cachedProfile.updateTimeStamp = -1;
        } else {
            mProfileMap.remove(longUserId);
        }
    }
}
