/*
 * Keeps the signed-in account's tribe (group) list in step across three places: the IM kit's tribe
 * service, a TribeCache in memory, and the Tribes and TribeUsers tables reached through
 * DataBaseUtils under the account's ID. Server operations go to the kit's tribe service with
 * wrapping callbacks that convert YWTribe or IXTribeItem results into WxTribe, write the row,
 * update the cache and then call the caller's callback. Most cache writes and ITribeListListener
 * notifications are posted to the main looper, so they run after the posting code returns and in
 * the order they were posted. Incoming tribe and tribe system messages create, revive or remove
 * entries. Many membership and admin operations are plain pass-throughs that leave the cache and
 * tables untouched.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the login callback, the tribe message callback and the ITribeManager for one account;
 * its listener list and cache are shared by all of these entry points.
 */
public class TribeManager implements ILoginCallback, ITribeMessageCallback, ITribeManager {
    private static final String TAG = "TribeManager";
    /**
     * Account whose ID scopes every content URI used here and is compared against changer and
     * author ids in system messages.
     */
    private EgoAccount mWxContext;
    private Context mContext;
    private WxContactManager mContactManager;
    /**
     * Main-looper handler used to move cache updates and listener notifications off the network
     * callback threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Plain ArrayList with no duplicate check; it is iterated without copying by the onTribe*
     * notifiers.
     */
    private List<ITribeListListener> mTribeListeners = new ArrayList<ITribeListListener>();
    private TribeCache mTribeCache;
    public static final String TRIBE_TYPE_ADMIN_STR ="manager";
    public static final String TRIBE_TYPE_HOST_STR ="host";

    /**
     * The cache is built over the contact manager's contacts cache, so the contact manager must
     * already hold that cache when this constructor runs.
     */
    public TribeManager(EgoAccount context, Context applicationContext, WxContactManager contactManager) {
        mWxContext = context;
        mContext = applicationContext;
        mContactManager = contactManager;
        mTribeCache = new TribeCache(mContactManager.getContactsCache());
    }

    public TribeCache getTribeCache() {
        return mTribeCache;
    }

    /**
     * Calls every listener on the current thread; callers in this class post it to the main looper
     * first.
     */
    public void onTribeChange(long[] tribesId) {
        for (ITribeListListener listener : mTribeListeners) {
            listener.onChange(tribesId);
        }
    }


    /**
     * Synchronous like onTribeChange; addTribe posts it after its cache insert, so listeners can
     * already find the new tribe in the cache.
     */
    public void onTribeAdd(WxTribe tribe) {
        for (ITribeListListener listener : mTribeListeners) {
            listener.onNewTribe(tribe);
        }
    }

    /**
     * 退出群，通知监听者
     *
     * @param tribeId
     */

    public void onTribeExit(long tribeId) {
        // Synchronous; quitTribe calls it from its posted runnable after the entry is marked as no
        // longer joined.
        for (ITribeListListener listener : mTribeListeners) {
            listener.onExitTribe(tribeId);
        }
    }

    @Override
    public WxTribe YWTribe2WXTribe(YWTribe ywTribe) {
        if (ywTribe == null) {
            return null;
        }
        IXTribeItem tribe = (IXTribeItem) ywTribe;
        WxTribe wxTribe = new WxTribe();
        wxTribe.setTribeId(tribe.getTribeId());
        wxTribe.setCacheType(tribe.getCacheType());
        wxTribe.setTribeIcon(tribe.getTribeIcon());
        wxTribe.setMasterId(tribe.getMasterId());
        wxTribe.setTribeBulletin(tribe.getTribeBulletin());
        wxTribe.setTribeName(tribe.getTribeName());
        wxTribe.setTribeDesc(tribe.getTribeDesc());
        wxTribe.setMsgRecType(tribe.getMsgRecType());
        wxTribe.setAtFlag(tribe.getAtFlag());
        wxTribe.setRole(tribe.getRole());
        wxTribe.setMemberCount(tribe.getMemberCount());
        wxTribe.setCheckMode(tribe.getCheckMode());
        wxTribe.setMyTribeNick(tribe.getMyTribeNick());
        wxTribe.setTribeType(tribe.getTribeType().type);
        return wxTribe;
    }

    @Override
    public void createTribe(YWTribeCreationParam params,final IWxCallback cb) {
        WangXinApi.getInstance().getIMKit().getTribeService().createTribe(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                YWTribe tribe = (YWTribe) result[0];
                WxTribe wxTribe = YWTribe2WXTribe(tribe);
                addTribe(wxTribe);
                if (cb != null)
                    cb.onSuccess(wxTribe);
            }

            @Override
            public void onError(int code, String info) {
                if (cb != null)
                    cb.onError(code, info);
            }


            @Override
            public void onProgress(int progress) {
                if (cb != null)
                    cb.onProgress(progress);
            }
        }, params);
    }

    @Override
    public void joinTribe(final long tribeId,
                          final YWTribeCheckMode checkMode,
                          String joinCode,
                          final IWxCallback cb){
        WangXinApi.getInstance().getIMKit().getTribeService().joinTribe(new IWxCallback() {
            @Override
            public void onSuccess(final Object... tribeOperationSuccessResult) {
                WxTribe wxTribe = new WxTribe();
                wxTribe.setTribeId(tribeId);
                wxTribe.setMsgRecType(2);
                wxTribe.setRole(YWTribeRole.TRIBE_MEMBER.description);
                addTribe(wxTribe);
                // The caller's success fires only after this fetch finishes, and with the join
                // result rather than the fetched tribe.
                getTribeInfo(tribeId, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        if (cb != null)
                            cb.onSuccess(tribeOperationSuccessResult);
                    }

                    @Override
                    public void onError(int code, String info) {
                        // A failed details fetch still reports the join as successful, since the
                        // join itself already went through.
                        if (cb != null)
                            cb.onSuccess(tribeOperationSuccessResult);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }

            @Override
            public void onError(int code, String info) {
                if (cb != null)
                    cb.onError(code, info);
            }


            @Override
            public void onProgress(int progress) {
                if (cb != null)
                    cb.onProgress(progress);
            }
        }, tribeId, checkMode, joinCode);
    }

    /**
     * Runs on the main looper. The entry is removed and re-added with cache type 0, so it stays in
     * memory as not joined while its Tribes and TribeUsers rows are deleted. An id not in the
     * cache does nothing and notifies no one.
     */
    public void quitTribe(final long tribeId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WxTribe tribe = mTribeCache.removeItem(tribeId);
                if (tribe != null) {
                    tribe.setCacheType(0);
                    mTribeCache.addItem(tribe);
                    onTribeExit(tribe.getTribeId());
                    DataBaseUtils.deleteValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), "tribeid=?", new String[]{String.valueOf(tribeId)});
                    DataBaseUtils.deleteValue(mContext, TribesConstract.TribeUsers.CONTENT_URI, mWxContext.getID(), "tribe_id=?", new String[]{String.valueOf(tribeId)});
                }

            }
        });

    }

    /**
     * Tribe service from the kit core, looked up lazily on the first block, unblock or @ call and
     * then reused.
     */
    private IYWTribeService tribeManager;
    /**
     * The account's ITribeManager, looked up lazily; getSingleTribe on it supplies the WxTribe
     * that TribeBlockCallback updates.
     */
    private ITribeManager iTribeManager;

    @Override
    public void blockTribe(long tribeId, IWxCallback callback) {
        if (tribeManager == null)
            tribeManager = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        YWTribe ywTribe = tribeManager.getTribe(tribeId);

        if (iTribeManager == null)
            iTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        ITribe iTribe = iTribeManager.getSingleTribe(tribeId);
        if (tribeManager != null)
            tribeManager.blockTribe(((IXTribeItem) ywTribe), new TribeBlockCallback((WxTribe) iTribe, 0, ywTribe.getAtFlag(), callback));

    }

    @Override
    public void receiveNotAlertTribeMsg(long tribeId, IWxCallback callback) {
        if (tribeManager == null)
            tribeManager = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        YWTribe ywTribe = tribeManager.getTribe(tribeId);
        if (iTribeManager == null)
            iTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        ITribe iTribe = iTribeManager.getSingleTribe(tribeId);
        if (tribeManager != null)
            tribeManager.receiveNotAlertTribeMsg(((IXTribeItem) ywTribe), new TribeBlockCallback((WxTribe) iTribe, 1, 1, callback));
    }

    @Override
    public void unblockTribe(long tribeId, IWxCallback callback) {
        if (tribeManager == null)
            tribeManager = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        YWTribe ywTribe = tribeManager.getTribe(tribeId);
        if (iTribeManager==null)
            iTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        ITribe iTribe = iTribeManager.getSingleTribe(tribeId);
        if (tribeManager != null)
            tribeManager.unblockTribe(((IXTribeItem) ywTribe), new TribeBlockCallback((WxTribe)iTribe, 2, 1,callback));
    }

    @Override
    public void modifyTribeMsgRecType(long tribeId, int msgRecType, IWxCallback callback) {
        if (msgRecType == 2) {
            unblockTribe(tribeId, callback);
        } else if (msgRecType == 1) {
            receiveNotAlertTribeMsg(tribeId, callback);
        } else {
            blockTribe(tribeId, callback);
        }
    }

    /**
     * Shared result handler for block and @ settings: on success it writes the chosen receive type
     * and @ flag into the tribe and its row, then reports back and notifies listeners on the main
     * looper.
     */
    private class TribeBlockCallback implements IWxCallback {
        private WxTribe tribe;
        private IWxCallback result;
        /**
         * Receive type to store on success: 0 blocked, 1 received without alert, 2 normal, as
         * chosen by the calling method.
         */
        private int type;
        private int atFlag;
        private TribeBlockCallback(WxTribe tribe, int type,int atFlag,IWxCallback result) {
            super();
            this.tribe = tribe;
            this.result = result;
            this.type = type;
            this.atFlag=atFlag;
        }

        @Override
        public void onError(final int code, final String info) {
            // Errors are also delivered on the main looper so callers can touch the UI directly.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (result != null) {
                        result.onError(code, info);
                    }
                }
            });
        }

        @Override
        public void onSuccess(Object... rest) {
            // The fields are set before getContentValues is read, so the database update carries
            // the new values.
            tribe.setMsgRecType(type);
            tribe.setAtFlag(atFlag);
            com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.updateValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), "tribeid=?",
                    new String[]{String.valueOf(tribe.getTribeId())}, tribe.getContentValues());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (result != null) {
                        result.onSuccess();
                    }
                    // Listeners are told of the change whether or not a caller callback was
                    // supplied.
                    long[] tribeids = {tribe.getTribeId()};
                    onTribeChange(tribeids);
                }
            });
        }

        @Override
        public void onProgress(int progress) {
        }

    }

    /**
     * Second handler on the same main looper as mHandler; posts through either one run on one
     * thread in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public List<ITribe> getTribes() {
        List<ITribe> tribeList = new ArrayList<ITribe>();
        mTribeCache.getCacheList().clear();
        List<YWTribe> myTribe = WangXinApi.getInstance().getIMKit().getTribeService().getAllTribes();
        if (myTribe != null) {
            for (YWTribe tribe : myTribe) {
                WxTribe wxTribe = new WxTribe();
                wxTribe.setTribeId(tribe.getTribeId());
                wxTribe.setCacheType(1);

                IXTribeItem ixTribe = (IXTribeItem) tribe;
                wxTribe.setTribeIcon(ixTribe.getTribeIcon());
                wxTribe.setMasterId(ixTribe.getMasterId());
                wxTribe.setTribeBulletin(ixTribe.getTribeBulletin());
                wxTribe.setTribeName(ixTribe.getTribeName());
                wxTribe.setTribeDesc(ixTribe.getTribeDesc());
                wxTribe.setMsgRecType(ixTribe.getMsgRecType());
                wxTribe.setAtFlag(ixTribe.getAtFlag());
                wxTribe.setRole(ixTribe.getRole());
                wxTribe.setMemberCount(ixTribe.getMemberCount());
                wxTribe.setCheckMode(ixTribe.getCheckMode());
                wxTribe.setTribeType(ixTribe.getTribeType().type);
                mTribeCache.addItem(wxTribe);
            }
            tribeList.addAll(mTribeCache.getCacheList());

        }
        return tribeList;
    }

    @Override
    public void syncTribes(final IWxCallback result) {
        WangXinApi.getInstance().getIMKit().getTribeService().getAllTribesFromServer(new IWxCallback() {

            @Override
            public void onSuccess(Object... resultObject) {
                List<YWTribe> tribes = (List<YWTribe>) resultObject[0];
                final List<WxTribe> tribeList = new ArrayList<WxTribe>();
                List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
                // Live cache list captured before posting; the posted runnable clears and refills
                // this same list.
                final List<WxTribe> cacheList = mTribeCache.getCacheList();
                for (YWTribe tribe : tribes) {
                    // Reusing the cached instance keeps objects already held by listeners or other
                    // code current.
                    WxTribe wxTribe = mTribeCache.getItem(tribe.getTribeId());
                    IXTribeItem ixTribe = (IXTribeItem) tribe;
                    if (wxTribe == null) {
                        wxTribe = new WxTribe();
                        wxTribe.setTribeId(tribe.getTribeId());
                        wxTribe.setCacheType(1);
                        wxTribe.setTribeIcon(ixTribe.getTribeIcon());
                        wxTribe.setMasterId(ixTribe.getMasterId());
                        wxTribe.setTribeBulletin(ixTribe.getTribeBulletin());
                        wxTribe.setTribeName(ixTribe.getTribeName());
                        wxTribe.setTribeDesc(ixTribe.getTribeDesc());
                        wxTribe.setFormalIconUrl(wxTribe.getTribeIcon());
                        wxTribe.setMsgRecType(ixTribe.getMsgRecType());
                        wxTribe.setAtFlag(ixTribe.getAtFlag());
                        wxTribe.setRole(ixTribe.getRole());
                        wxTribe.setMemberCount(ixTribe.getMemberCount());
                        wxTribe.setCheckMode(ixTribe.getCheckMode());
                        wxTribe.setTribeType(ixTribe.getTribeType().type);
                        
                    } else {
                        // The formal icon takes the previous icon here, before the server's icon
                        // overwrites it; for newly created entries it takes the fresh icon
                        // instead.
                        wxTribe.setFormalIconUrl(wxTribe.getTribeIcon());
                        wxTribe.setTribeId(tribe.getTribeId());
                        wxTribe.setCacheType(1);
                        wxTribe.setTribeIcon(ixTribe.getTribeIcon());
                        wxTribe.setMasterId(ixTribe.getMasterId());
                        wxTribe.setTribeBulletin(ixTribe.getTribeBulletin());
                        wxTribe.setTribeName(ixTribe.getTribeName());
                        wxTribe.setTribeDesc(ixTribe.getTribeDesc());
                        wxTribe.setMsgRecType(ixTribe.getMsgRecType());
                        wxTribe.setAtFlag(ixTribe.getAtFlag());
                        wxTribe.setRole(ixTribe.getRole());
                        wxTribe.setMemberCount(ixTribe.getMemberCount());
                        wxTribe.setCheckMode(ixTribe.getCheckMode());
                        wxTribe.setTribeType(ixTribe.getTribeType().type);

                    }

                    contentValuesList.add(wxTribe.getContentValues());
                    tribeList.add(wxTribe);
                }
                int size = cacheList.size();
                // The database write happens on the callback thread, before the cache swap posted
                // below runs.
                com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.replaceValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), contentValuesList.toArray(new ContentValues[contentValuesList.size()]));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: cache holds A and B and the server returns B and C; A is marked
                        // cache type 0, listeners get the ids of B and C, and the cache ends as B
                        // and C.
                        for (WxTribe tribe : cacheList) {
                            if (!tribeList.contains(tribe)) {
                                tribe.setCacheType(0);
                            }
                        }
                        int size = tribeList.size();
                        if (size > 0) {
                            long[] tribeids = new long[size];
                            for (int i = 0; i < size; i++) {
                                tribeids[i] = tribeList.get(i).getTribeId();
                            }
                            onTribeChange(tribeids);
                        }
                        cacheList.clear();
                        cacheList.addAll(tribeList);
                        if (result != null) {
                            result.onSuccess(tribeList);
                        }
                    }
                });

            }

            @Override
            public void onError(int code, String info) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // The caller sees code 0 and an empty message rather than the server's
                            // code and info.
                            result.onError(0, "");
                        }

                    }
                });

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    @Override
    public ITribe getTribeInfo(final long tribeId, final IWxCallback result) {
        final WxTribe oldTribe = mTribeCache.getItem(tribeId);
        boolean hasLocalData = oldTribe != null;
        if (hasLocalData) {
            oldTribe.getBulletinLastModified();
        }
        WangXinApi.getInstance().getIMKit().getTribeService().getTribeFromServer(new IWxCallback() {

            @Override
            public void onSuccess(Object... resultObject) {
                if (resultObject != null) {
                    // Only a single IXTribeItem result is handled; any other shape ends without
                    // calling the callback.
                    if (resultObject.length == 1 && resultObject[0] instanceof IXTribeItem) {
                        IXTribeItem tribe = (IXTribeItem) resultObject[0];
                        WxTribe newTribe = mTribeCache.getItem(tribeId);
                        if (newTribe == null) {
                            newTribe = new WxTribe();
                            newTribe.setTribeId(tribeId);
                        }
                        newTribe.setTribeBulletin(tribe.getTribeBulletin());
                        newTribe.setTribeIcon(tribe.getTribeIcon());
                        newTribe.setTribeName(tribe.getTribeName());
                        // The role is overwritten only when the server sends one, so a role set
                        // locally, for instance by joinTribe, is kept otherwise.
                        if (!TextUtils.isEmpty(tribe.getRole())) {
                            newTribe.setRole(tribe.getRole());
                        }
                        newTribe.setMemberCount(tribe.getMemberCount());
                        newTribe.setCheckMode(tribe.getCheckMode());
                        newTribe.setMasterId(tribe.getMasterId());
                        newTribe.setTribeType(tribe.getTribeType().type);
                        // The cache insert is posted while the row write and the caller's
                        // onSuccess run now, so the caller may run before the cache holds this
                        // object. Listeners run after the insert because both are posted to
                        // mHandler in order.
                        addTribetoCache(newTribe);
                        com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.replaceValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), newTribe.getContentValues());
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                long[] tribeids = {tribeId};
                                onTribeChange(tribeids);
                            }
                        });

                        if (result != null) {
                            result.onSuccess(newTribe);
                        }
                    }
                }

            }

            @Override
            public void onError(int code, String info) {
                if (result != null) {
                    result.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId);

        return oldTribe;
    }

    /**
     * Posts the insert to the main looper so the cache is only changed on that thread from this
     * path.
     */
    private void addTribetoCache(final WxTribe wxTribe) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTribeCache.addItem(wxTribe);
            }
        });
    }

    @Override
    public void getLocalMembers(final long tribeId, final IWxCallback result) {
        WangXinApi.getInstance().getIMKit().getTribeService().getMembers(new IWxCallback() {

            @Override
            public void onSuccess(Object... resultObject) {
                List<IYWContact> memmbers = (List<IYWContact>) resultObject[0];
                List<IWxContact> list = new ArrayList<IWxContact>();
                if (memmbers != null) {
                    for (IYWContact contact : memmbers) {
                        IWxContact wxContact = IYWContact2IWxContact(tribeId, contact);
                        list.add(wxContact);
                    }
                }
                if (result != null) {
                    result.onSuccess(list);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (result != null) {
                    result.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId);

    }

    @Override
    public IWxContact IYWContact2IWxContact(long tribeId, IYWContact contact) {
        WXTribeMember tribeContact = (WXTribeMember) contact;
        IWxContact wxContact = mContactManager.getContactsCache().getUserOrSave(tribeContact.getUid(), "", false);
        // map the member's tribe role to the contact id tag
        if (tribeContact.getTribeRole() == 1) {
            wxContact.setIdTag(4);
        } else if (tribeContact.getTribeRole() == 2) {
            wxContact.setIdTag(2);
        } else {
            wxContact.setIdTag(0);
        }
        String nick = tribeContact.getTribeNick();
        // Only a non-empty nick is applied and recorded in the tribe cache for this user and
        // tribe; an empty nick leaves the contact's existing nick.
        if (!TextUtils.isEmpty(nick)) {
            wxContact.setTribeNick(nick);
            mTribeCache.saveNewNick(tribeContact.getUserId(), tribeId, wxContact.getTribeNick());
        }
        // The spelling is regenerated every time, whether or not the nick changed.
        wxContact.generalTribeNickSpell();
        return wxContact;
    }

    @Override
    public void getMembers(final long tribeId, final IWxCallback result) {
        WangXinApi.getInstance().getIMKit().getTribeService().getMembersFromServer(new IWxCallback() {

            @Override
            public void onSuccess(Object... resultObject) {
                List<IYWContact> memmbers = (List<IYWContact>) resultObject[0];
                List<IWxContact> list = new ArrayList<IWxContact>();
                for (IYWContact contact : memmbers) {
                    IWxContact wxContact = IYWContact2IWxContact(tribeId, contact);
                    list.add(wxContact);
                }
                if (result != null) {
                    result.onSuccess(list);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (result != null) {
                    result.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId);
    }

    @Override
    public String getTribeShowName(long tribeId, String userId) {
        return mTribeCache.getCacheNick(mContext, mWxContext, userId, tribeId);
    }

    @Override
    public ITribe getSingleTribe(long tribeId) {
        mTribeCache.getItem(tribeId);
        WxTribe tribe;
        YWTribe jTribe = null;
        try {
            jTribe = WangXinApi.getInstance().getIMKit().getTribeService().getTribe(tribeId);
            tribe = YWTribe2WXTribe(jTribe);
            if (tribe != null)
                addTribetoCache(tribe);
        } catch (Exception e) {
            tribe = null;
        }
        return tribe;
    }

    @Override
    public String getTribeRole(String userId, long tribeId) {
        Cursor cursor = null;
        try {
            cursor = com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.doContentResolverQueryWrapper(mContext,
                    Uri.withAppendedPath(TribesConstract.TribeUsers.CONTENT_URI, mWxContext.getID()), new String[]{"tribe_role"}, "tribe_id = ? AND user_id =? ", new String[]{String.valueOf(tribeId), userId}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                int role = cursor.getInt(0);
                if (role == 4) {
                    return "群主";
                }
            }
            return "群管理员";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public void onForceDisconnect(byte type, String error, String msg) {
        isTribeLoad = false;
    }

    @Override
    public void onOtherPlatformLoginStateChange(int platform, int state, int errorCode) {

    }

    @Override
    public void onLogining() {

    }

    @Override
    public void onReLoginSuccess() {

    }

    @Override
    public void onLogout() {

    }

    /**
     * Loading is done by the cache from the account's stored data; its result is passed through.
     */
    public boolean initTribe() {
        boolean result = mTribeCache.initTribe(mContext, mWxContext);
        return result;
    }

    /**
     * Marks the tribe joined and writes its row now, then posts the cache insert and the
     * onTribeAdd notification in that order.
     */
    public void addTribe(final WxTribe tribe) {
        tribe.setCacheType(1);
        com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.replaceValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), tribe.getContentValues());
        addTribetoCache(tribe);
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                onTribeAdd(tribe);
            }
        });

    }

    @Override
    public boolean onTribeInvite(long tribeId, String tribeName, int oldOrNew, String from, String session, String inviteReson, boolean newTribe) {
        if (tribeId != 0) {
            WxTribe tribe = mTribeCache.getItem(tribeId);
            if (tribe == null) {
                tribe = new WxTribe();
                tribe.setTribeId(tribeId);
            }
            tribe.setTribeName(tribeName);
            tribe.setMasterId(from);
            addTribetoCache(tribe);
            com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.replaceValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), tribe.getContentValues());

            return true;
        }
        return false;

    }

    @Override
    public boolean onTribeMessage(long tribeId, List<IMsg> tribeMsg, int mwflag, boolean offline) {
        return onTribeMessage(tribeId, tribeMsg, offline);
    }

    @Override
    public boolean onTribeMessage(final long tid, final List<IMsg> tribeMsg, boolean offslineMessage) {
        if (tid == 0) {
            return false;
        }
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, "onTribeMessage in contact.TribeManager" + tid);
        }

        int tribeType = 0;

        if (tribeMsg != null && tribeMsg.size() > 0) {
            IMsg imsg = tribeMsg.get(0);
            if (imsg instanceof MessageItem) {
                MessageItem msg = (MessageItem) imsg;
                tribeType = msg.getTribeType();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                WxTribe tribe = mTribeCache.getItem(tid);
                // An unknown tribe, or one whose name is blank or just its id, gets a placeholder
                // named by its id and a server fetch. Because that placeholder name equals the id,
                // further messages arriving before the fetch lands request the info again.
                if (tribe == null || TextUtils.isEmpty(tribe.getTribeName()) || TextUtils.equals(tribe.getTribeName(), String.valueOf(tribe.getTribeId()))) {
                    tribe = new WxTribe();
                    tribe.setTribeId(tid);
                    tribe.setTribeName(String.valueOf(tid)); // 临时显示用
                    tribe.setCacheType(1);
                    tribe.setMsgRecType(2);
                    mTribeCache.addItem(tribe);

                    getTribeInfo(tid, null);

                } else {
                    // A tribe marked exited (cache type 0) is revived in memory only; a cache type
                    // change on its own is not written to the database.
                    if (tribe.getCacheType() == 0 || tribe.getMsgRecType() == 0) {
                        if (tribe.getCacheType() == 0) {
                            tribe.setCacheType(1);
                        }
                        if (tribeMsg != null) {
                            for (IMsg msg : tribeMsg) {
                                // Example: a blocked tribe (receive type 0) gets messages with @
                                // flags 1 then 0; the second one switches it to type 2, saves the
                                // row and stops the loop.
                                if (msg.getAtFlag() == 0 && tribe.getMsgRecType() == 0) {
                                    tribe.setMsgRecType(2);
                                    com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.replaceValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), tribe.getContentValues());
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        });

        return true;
    }

    @Override
    public boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> msgs, boolean offline) {
        int size;
        if (msgs != null) {
            size = msgs.size();
            for (int i = 0; i < size; i++) {
                ITribeSysMsg msg = msgs.get(i);
                int msgType = msg.getSubType();
                switch (WXType.WXTribeMsgType.valueOf(msgType)) {
                    case sysCloseTribe:
                        quitTribe(tribeId);
                        break;
                    case sysDelMember:
                        String delid = msg.getChangerId();
                        if (delid.equals(mWxContext.getID())) {
                            quitTribe(tribeId);
                        }
                        break;
                    case sysQuitTribe:
                        String userId = msg.getAuthorId();
                        if (userId.equals(mWxContext.getID())) {
                            quitTribe(tribeId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    @Override
    public void onServerAddressNotify(String arg0) {

    }

    @Override
    public void onFail(int arg0) {

    }

    @Override
    public void onLoginSuccess(String arg0, String arg1) {

    }

    @Override
    public void onVersionNotify(String arg0, String arg1) {

    }

    @Override
    public void onTribeReadTime(long tribeID, int nTQRCount) {

    }

    @Override
    public void onTribeReadTimes(List<IReadedNotify> msgIdList, boolean offline) {

    }

    /**
     * Public and written without synchronization; set through setTribeLoaded and cleared on forced
     * disconnect.
     */
    public boolean isTribeLoad = false;

    @Override
    public void setTribeLoaded(boolean isFinish) {
        isTribeLoad = isFinish;
    }

    @Override
    public boolean isTribeLoaded() {
        return isTribeLoad;
    }


    @Override
    public void registerTribeListener(ITribeListListener listener) {
        mTribeListeners.add(listener);
    }

    @Override
    public void unregisterTribeListener(ITribeListListener listener) {
        mTribeListeners.remove(listener);
    }

    @Override
    public void onEServiceStatusUpdate(byte tribeServerFlag) {

    }

    @Override
    public void onOtherTribeMsg(String arg0, String arg1, int arg2, int arg3, String arg4, boolean arg5) {

    }

    @Override
    public void receiveAt(long tribeId, IWxCallback callback) {
        if (tribeManager == null)
            tribeManager = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        YWTribe ywTribe = tribeManager.getTribe(tribeId);
        if (iTribeManager == null)
            iTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        ITribe iTribe = iTribeManager.getSingleTribe(tribeId);
        if (tribeManager != null)
            tribeManager.unblockAtMessage(((IXTribeItem) ywTribe), new TribeBlockCallback(((WxTribe) iTribe), ywTribe.getMsgRecType(), 1,callback));
    }


    @Override
    public void rejectAt(long tribeId, IWxCallback callback) {
        if (tribeManager == null)
            tribeManager = WangXinApi.getInstance().getIMKit().getIMCore().getTribeService();
        YWTribe ywTribe = tribeManager.getTribe(tribeId);
        if (iTribeManager == null)
            iTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
        ITribe iTribe = iTribeManager.getSingleTribe(tribeId);
        if (tribeManager != null)
            tribeManager.blockAtMessage(((IXTribeItem) ywTribe), new TribeBlockCallback((WxTribe) iTribe, 0 ,0,callback));

    }

    @Override
    public void setTribeManager(IWxCallback callback, long tribeId, String memberId) {
        WangXinApi.getInstance().getIMKit().getTribeService().setTribeManager(callback,tribeId,memberId);
    }

    @Override
    public void cancelTribeManager(IWxCallback callback, long tribeId, String memberId) {
        WangXinApi.getInstance().getIMKit().getTribeService().cancelTribeManager(callback,tribeId,memberId);
    }

    @Override
    public void inviteMembers(IWxCallback callback, long tribeId, List<String> memberIds) {
        WangXinApi.getInstance().getIMKit().getTribeService().inviteMembers(callback,tribeId,memberIds);
    }

    @Override
    public void expelMember(IWxCallback callback, long tribeId, String memberId) {
        WangXinApi.getInstance().getIMKit().getTribeService().expelMember(callback,tribeId,memberId);

    }

    @Override
    public void exitFromTribe(IWxCallback callback, long tribeId) {
        WangXinApi.getInstance().getIMKit().getTribeService().exitFromTribe(callback,tribeId);
    }

    @Override
    public void disbandTribe(IWxCallback callback, long tribeId) {
        // Pass-through like the other admin operations; the caller's callback is given to the kit
        // unchanged.
        WangXinApi.getInstance().getIMKit().getTribeService().disbandTribe(callback,tribeId);
    }

    @Override
    public void modifyTribeInfo(IWxCallback callback, long tribeId, String tribeName, String desc) {
        WangXinApi.getInstance().getIMKit().getTribeService().modifyTribeInfo(callback,tribeId,tribeName,desc);
    }

    @Override
    public void modifyTribeCheckMode(IWxCallback callback, long tribeId, int checkMode, String extra) {
        WangXinApi.getInstance().getIMKit().getTribeService().modifyTribeCheckMode(callback,tribeId,checkMode,extra);
    }

    @Override
    public void modifyTribeUserNick(long tribeId,final String appKey,final String userId,final String newUserNick, final IWxCallback callback) {
        WangXinApi.getInstance().getIMKit().getTribeService().modifyTribeUserNick(tribeId,appKey,userId,newUserNick,new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                AbstractContact contact = mContactManager.getContact(AccountInfoTools.getPrefix(appKey) + userId);
                if (contact != null) {
                    contact.setTribeNick(newUserNick);
                    if (contact instanceof Contact) {
                        ((Contact) contact).generateSpell();
                    }
                }
                if (callback!=null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback!=null){
                    callback.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    @Override
    public void examAskJoinTribe(long tribeId, String longAuthKey, int hasLongAuth, String authSign, IWxCallback callback) {
        SocketChannel.getInstance().examAskJoinTribe(mWxContext, tribeId, longAuthKey, hasLongAuth, authSign, callback);
    }

    @Override
    public void addTribeListener(IYWTribeChangeListener iywTribeChangeListener) {
        WangXinApi.getInstance().getIMKit().getTribeService().addTribeListener(iywTribeChangeListener);
    }

    @Override
    public void removeTribeListener(IYWTribeChangeListener iywTribeChangeListener) {
        WangXinApi.getInstance().getIMKit().getTribeService().removeTribeListener(iywTribeChangeListener);
    }

    @Override
    public void getMySelfInfoInTribe(final long tid, final IWxCallback callback) {
        WangXinApi.getInstance().getIMKit().getTribeService().getMySelfInfoInTribe(tid, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result!=null){
                    if (result.length==1&&result[0] instanceof IXTribeItem){
                        IXTribeItem ywTribe = (IXTribeItem) result[0];
                        WxTribe wxTribe = mTribeCache.getItem(tid);
                        if (wxTribe == null) {
                            wxTribe = new WxTribe();
                            wxTribe.setTribeId(tid);
                        }
                        wxTribe.setRole(ywTribe.getRole());
                        wxTribe.setCheckMode(ywTribe.getCheckMode());
                        wxTribe.setAtFlag(ywTribe.getAtFlag());
                        wxTribe.setMyTribeNick(ywTribe.getMyTribeNick());
                        wxTribe.setTribeType(ywTribe.getTribeType().type);
                        addTribetoCache(wxTribe);
                        com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils.replaceValue(mContext, TribesConstract.Tribes.CONTENT_URI, mWxContext.getID(), wxTribe.getContentValues());
                        if (callback != null)
                            callback.onSuccess(wxTribe);
                    }
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null)
                    callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

}
