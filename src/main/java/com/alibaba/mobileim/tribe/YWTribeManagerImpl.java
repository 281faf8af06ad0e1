/*
 * Tribe service for the tribe plugin. It keeps the current account's tribes and members in
 * per-account content-provider tables and sends each request through one tribe socket channel.
 * Server replies go through Request: done() updates the tables and queues listener events on the
 * reply thread, then the caller's callback is posted to the main thread. mProperties and mTypes
 * hold what the tribe table cannot store, keyed by tribe id. Interface methods that only the
 * WangXin tribe manager supports are passed on to getTribeManager(), and incoming tribe pushes
 * reach that manager through mMsgCallback.
 */
package com.alibaba.mobileim.tribe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.callback.GetMyTribeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeListListener;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.GetTribeCallback;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.GetTribeMemberCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.itfpack.Tribe.Tribe;
import com.alibaba.mobileim.itfpack.Tribe.TribeInfoPacker;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.xplugin.tribe.implementx.XTribeSocketChannelImpl;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 群插件的群服务：群和群成员存在当前账号的本地库（群表、群成员表），请求经群的socket通道发给服务端，
 * 回调都在主线程。旺信的群管理（{@link #getTribeManager()}，带群缓存和群昵称缓存）建在它上面，
 * 群管理接口里只有那一层才有的操作交给那一层。
 */
public class YWTribeManagerImpl implements IXTribeManager {

    /**
     * Passed only to the getTribeInfo and getTribeMemberList requests.
     */
    private static final int TIMEOUT = 10;
    /** 群表里的缓存类型：1为已加入的群 */
    private static final int CACHE_JOINED = 1;
    /** 群成员表里的角色，同联系人的身份标记：群主4，管理员2，其他0 */
    private static final int DB_ROLE_HOST = 4;
    /**
     * memberValues and getMembers both use these codes; any other value read from the table
     * becomes an ordinary member.
     */
    private static final int DB_ROLE_MANAGER = 2;

    /**
     * Bound to the main looper. success, error and notifyTribe post through it, so those callbacks
     * never run inside the calling method. getMembers, for example, reads the table on the
     * caller's thread but delivers the list later.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One channel serves every request; each call passes ego() so the request goes out as the
     * current account.
     */
    private final XTribeSocketChannelImpl mChannel = new XTribeSocketChannelImpl();
    /** 群属性（含验证方式）不在群表里，存下的群读出时从这里补上 */
    private final Map<Long, Map<String, String>> mProperties = new ConcurrentHashMap<Long, Map<String, String>>();
    /** 群类型也不在群表里（表的tribeType列存的是缓存类型） */
    private final Map<Long, Integer> mTypes = new ConcurrentHashMap<Long, Integer>();
    /**
     * Copy-on-write, so notifyTribe can iterate on the main thread while listeners are added or
     * removed from elsewhere.
     */
    private final Set<IYWTribeChangeListener> mChangeListeners = new CopyOnWriteArraySet<IYWTribeChangeListener>();

    /**
     * 旺信的群管理
     */
    public ITribeManager getTribeManager() {
        // Looked up on every call rather than stored, so it follows whichever account is current.
        return WangXinApi.getInstance().getAccount().getTribeManager();
    }

    /**
     * Looked up per call, like ego() and the URIs below, so tables and ids follow the current
     * account.
     */
    private Account account() {
        return WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount();
    }

    private EgoAccount ego() {
        return account().getWXContext();
    }

    private Context context() {
        return IMChannel.getApplication();
    }

    // ---- 本地库 ----

    private Uri tribesUri() {
        // Each account has its own table: its id is appended to the shared content URI.
        return Uri.withAppendedPath(TribesConstract.Tribes.CONTENT_URI, ego().getID());
    }

    private Uri membersUri() {
        return Uri.withAppendedPath(TribesConstract.TribeUsers.CONTENT_URI, ego().getID());
    }

    /**
     * Builds tribes from the table rows, then overlays the type and properties held in memory.
     * Only tribes saved through saveTribe while this object lives get that overlay. Others keep
     * what the row alone gives.
     */
    private List<WxTribe> queryTribes(String selection, String[] args) {
        List<WxTribe> tribes = new ArrayList<WxTribe>();
        Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(context(), tribesUri(), null, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    WxTribe tribe = new WxTribe();
                    tribe.setTribe(cursor);
                    // Checked first because the map holds types only for tribes saved by this
                    // object.
                    if (mTypes.containsKey(tribe.getTribeId())) {
                        tribe.setTribeType(mTypes.get(tribe.getTribeId()));
                    }
                    Map<String, String> properties = mProperties.get(tribe.getTribeId());
                    if (properties != null) {
                        // A copy, so edits to the returned tribe's properties do not reach
                        // mProperties until saveTribe runs.
                        tribe.setTribeProperties(new HashMap<String, String>(properties));
                        // Set after the properties so the check mode matches the "checkmode" entry
                        // that saveTribe stored.
                        tribe.setCheckMode(tribe.getTribeCheckMode().type);
                    }
                    tribes.add(tribe);
                }
            } finally {
                // Closed in finally so the cursor is released even if building a tribe throws.
                cursor.close();
            }
        }
        return tribes;
    }

    /**
     * Every change to a tribe must go through here to keep the row and both maps in step. The
     * properties are snapshotted together with the current check mode. For example, a tribe with
     * check mode 2 is stored with "checkmode"="2", which queryTribes later restores.
     */
    private void saveTribe(WxTribe tribe) {
        Map<String, String> properties = new HashMap<String, String>(tribe.getTribeProperties());
        properties.put("checkmode", String.valueOf(tribe.getTribeCheckMode().type));
        mProperties.put(tribe.getTribeId(), properties);
        mTypes.put(tribe.getTribeId(), tribe.getTribeType().type);
        // The row is written with replaceValue, so saving an existing tribe overwrites its row.
        DataBaseUtils.replaceValue(context(), TribesConstract.Tribes.CONTENT_URI, ego().getID(), tribe.getContentValues());
    }

    /**
     * Removes the tribe row and every member row of that tribe.
     */
    private void deleteTribe(long tribeId) {
        DataBaseUtils.deleteValue(context(), TribesConstract.Tribes.CONTENT_URI, ego().getID(), "tribeid=?",
                new String[]{String.valueOf(tribeId)});
        DataBaseUtils.deleteValue(context(), TribesConstract.TribeUsers.CONTENT_URI, ego().getID(), "tribe_id=?",
                new String[]{String.valueOf(tribeId)});
    }

    /**
     * Starts from the stored tribe so fields a server reply lacks keep their stored values. A new
     * tribe has only its id set. It is always marked joined, because callers use it after the
     * server confirms the tribe, and it is not saved here.
     */
    private WxTribe storedOrNew(long tribeId) {
        WxTribe tribe = (WxTribe) getTribe(tribeId);
        if (tribe == null) {
            tribe = new WxTribe();
            tribe.setTribeId(tribeId);
        }
        tribe.setCacheType(CACHE_JOINED);
        return tribe;
    }

    private static ContentValues memberValues(long tribeId, IXTribeMember member) {
        ContentValues values = new ContentValues();
        values.put("tribe_id", tribeId);
        values.put("user_id", member.getUid());
        values.put("user_tribe_nick", member.getTribeNick());
        int role = member.getTribeRole();
        // Role type to table code: host 4, manager 2, anything else 0.
        values.put("tribe_role", role == YWTribeRole.TRIBE_HOST.type ? DB_ROLE_HOST
                : role == YWTribeRole.TRIBE_MANAGER.type ? DB_ROLE_MANAGER : 0);
        return values;
    }

    // ---- 主线程回调 ----

    private void success(final IWxCallback callback, final Object... result) {
        // The null check runs inside the posted task, so callers may pass a null callback. The
        // varargs are passed on unchanged, so success(callback, list) delivers the list as
        // result[0].
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Failures also reach the caller on the main thread.
     */
    private void error(final IWxCallback callback, final int code, final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    /**
     * 服务端应答：成功时在通道线程做done，再在主线程回调调用者
     */
    private abstract class Request implements IWxCallback {
        /**
         * The caller's callback; it may be null.
         */
        private final IWxCallback mCallback;

        Request(IWxCallback callback) {
            mCallback = callback;
        }

        /**
         * The local update for a successful reply. It runs on the reply thread before the caller
         * is told.
         */
        abstract void done(Object... result);

        @Override
        public void onSuccess(Object... result) {
            // done runs first. Any notifyTribe it queues is posted before the success below, so
            // listeners run before the caller's onSuccess on the same main-thread queue.
            done(result);
            // The caller gets an empty result array; the reply objects are not passed on.
            success(mCallback);
        }

        @Override
        public void onError(int code, String info) {
            // done is skipped, so a failed request changes nothing locally.
            error(mCallback, code, info);
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * The tribe is read when the posted task runs, not when notifyTribe is called. If no row
     * exists by then, listeners get a new tribe item with only the id set.
     */
    private void notifyTribe(final long tribeId, final int event, final YWTribeMember member) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YWTribe tribe = getTribe(tribeId);
                if (tribe == null) {
                    tribe = createTribeItem();
                    ((IXTribeItem) tribe).setTribeId(tribeId);
                }
                for (IYWTribeChangeListener listener : mChangeListeners) {
                    // Only four events have their own case; EVENT_INFO and any other value fall to
                    // onTribeInfoUpdated.
                    switch (event) {
                        case EVENT_QUIT:
                            listener.onUserQuit(tribe, member);
                            break;
                        case EVENT_REMOVED:
                            listener.onUserRemoved(tribe, member);
                            break;
                        case EVENT_DESTROYED:
                            listener.onTribeDestroyed(tribe);
                            break;
                        case EVENT_MANAGER:
                            listener.onTribeManagerChanged(tribe, member);
                            break;
                        default:
                            listener.onTribeInfoUpdated(tribe);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Event codes used only by notifyTribe; 0 has no case of its own and is handled by the default
     * branch.
     */
    private static final int EVENT_INFO = 0;
    private static final int EVENT_QUIT = 1;
    private static final int EVENT_REMOVED = 2;
    private static final int EVENT_DESTROYED = 3;
    private static final int EVENT_MANAGER = 4;

    // ---- 群服务 ----

    @Override
    public void addTribeListener(IYWTribeChangeListener listener) {
        // Null is ignored, and the set keeps a listener once however often it is added.
        if (listener != null) {
            mChangeListeners.add(listener);
        }
    }

    @Override
    public void removeTribeListener(IYWTribeChangeListener listener) {
        // Removing a listener that was never added does nothing.
        mChangeListeners.remove(listener);
    }

    /**
     * Finds any stored row, including a tribe marked as left (cache type 0), unlike getAllTribes.
     * The value is always a WxTribe, which callers in this class rely on when they cast.
     */
    @Override
    public YWTribe getTribe(long tribeId) {
        List<WxTribe> tribes = queryTribes("tribeid=?", new String[]{String.valueOf(tribeId)});
        return tribes.isEmpty() ? null : tribes.get(0);
    }

    @Override
    public List<YWTribe> getAllTribes() {
        List<YWTribe> tribes = new ArrayList<YWTribe>();
        for (WxTribe tribe : queryTribes(null, null)) {
            // Rows with another cache type, such as tribes the server no longer lists, are
            // skipped.
            if (tribe.getCacheType() == CACHE_JOINED) {
                tribes.add(tribe);
            }
        }
        return tribes;
    }

    /**
     * 成功时回调服务端的群列表（List&lt;YWTribe&gt;），并存入本地库
     */
    @Override
    public void getAllTribesFromServer(final IWxCallback callback) {
        // 列表项里的角色和群类型，群列表的packer不读
        final Map<Long, JSONObject> entries = new HashMap<Long, JSONObject>();
        // GetTribeCallback unpacks the reply into Tribe items and hands them to onFinish. onFinish
        // merges each one with its stored copy and the raw JSON entry, saves it, then marks stored
        // tribes missing from the reply.
        final GetTribeCallback list = new GetTribeCallback(account(), new GetTribeCallback.GetTribeListner() {
            @Override
            public void onFinish(boolean isSuccess, List<Tribe> list, int error, String info) {
                if (!isSuccess) {
                    error(callback, error, info);
                    return;
                }
                List<YWTribe> tribes = new ArrayList<YWTribe>();
                Set<Long> joined = new HashSet<Long>();
                for (Tribe item : list) {
                    // Each listed tribe starts from its stored copy so its previous role survives
                    // when the raw entry has none.
                    WxTribe tribe = storedOrNew(item.getTid());
                    String role = tribe.getRole();
                    tribe.setTribe(item);
                    JSONObject entry = entries.get(item.getTid());
                    // Uses the entry's "role", falling back to the stored role when the key is
                    // missing or no entry exists.
                    tribe.setRole(entry != null ? entry.optString("role", role) : role);
                    // With an entry present, a missing "tribeType" gives 0 through optInt; with no
                    // entry the stored type is kept.
                    tribe.setTribeType(entry != null ? entry.optInt("tribeType") : tribe.getTribeType().type);
                    saveTribe(tribe);
                    tribes.add(tribe);
                    joined.add(item.getTid());
                }
                // 服务端不再列出的群记为已退出
                for (YWTribe stored : getAllTribes()) {
                    // Runs after all listed tribes were saved as joined. For example, stored
                    // tribes 1, 2 and 3 with a server list of 1 and 3 mark tribe 2 with cache type
                    // 0, so only getAllTribes stops returning it.
                    if (!joined.contains(stored.getTribeId())) {
                        ((WxTribe) stored).setCacheType(0);
                        saveTribe((WxTribe) stored);
                    }
                }
                // The list arrives as result[0].
                success(callback, tribes);
            }
        });
        // This raw callback indexes the reply's entries by tid before passing the same result to
        // the GetTribeCallback. That order matters because onFinish reads entries.
        mChannel.getTribeList(ego(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    // An entry without "tid" is stored under 0 by optLong.
                    JSONArray tribes = new JSONObject(((ImRspTribe) result[0]).getRspData()).getJSONArray("tribes");
                    for (int i = 0; i < tribes.length(); i++) {
                        entries.put(tribes.getJSONObject(i).optLong("tid"), tribes.getJSONObject(i));
                    }
                } catch (Exception e) {
                    // 不是群列表的应答，交给packer报错
                }
                // Called even when parsing failed; entries may then be empty and role and type
                // fall back as above.
                list.onSuccess(result);
            }

            @Override
            public void onError(int code, String info) {
                list.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, 0, null);
    }

    @Override
    public void getTribeFromServer(final IWxCallback callback, final long tribeId) {
        // Fetches one tribe, merges it with its stored copy and saves it. On success the tribe is
        // result[0].
        mChannel.getTribeInfo(ego(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                TribeInfoPacker packer = new TribeInfoPacker();
                // Anything but exactly one ImRspTribe that the packer reads with status 0 and
                // turns into a tribe is reported as error 0, "rsp error".
                if (result == null || result.length != 1 || !(result[0] instanceof ImRspTribe)
                        || packer.unpackData(((ImRspTribe) result[0]).getRspData()) != 0 || packer.getTribe() == null) {
                    error(callback, 0, "rsp error");
                    return;
                }
                // Adds the raw reply's tribeProperties to the packer's tribe before setTribe below
                // reads it.
                readProperties(((ImRspTribe) result[0]).getRspData(), packer.getTribe().getTribeProperties());
                WxTribe tribe = storedOrNew(tribeId);
                // Read before setTribe overwrites them; the reply does not carry these fields.
                String role = tribe.getRole();
                int recType = tribe.getMsgRecType();
                int atFlag = tribe.getAtFlag();
                tribe.setTribe(packer.getTribe());
                // 群信息的应答不带自己的角色、接收方式和@标记
                tribe.setRole(role);
                // Restoring the stored values keeps a refresh from clearing them.
                tribe.setMsgRecType(recType);
                tribe.setAtFlag(atFlag);
                tribe.setTribeBulletin(packer.getTribe().getBulletin());
                // Taken from the merged properties, so saveTribe stores the server's check mode.
                tribe.setCheckMode(tribe.getTribeCheckMode().type);
                saveTribe(tribe);
                success(callback, tribe);
            }

            @Override
            public void onError(int code, String info) {
                error(callback, code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeId, 0, TIMEOUT);
    }

    /**
     * 成功时回调新建的群（YWTribe），自己为群主
     */
    @Override
    public void createTribe(final IWxCallback callback, final YWTribeCreationParam param) {
        // Check mode and cloud flag travel as string properties of the create request.
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("checkmode", String.valueOf(param.getCheckmode()));
        // The flag is encoded as "1" or "0", as in modifyTribeCloudRecentMsgsFlag.
        properties.put("cloudRecentMsgs", param.getCloudRecentMsgsFlag() ? "1" : "0");
        List<String> members = new ArrayList<String>();
        if (param.getUsers() != null) {
            for (String userId : param.getUsers()) {
                // Every user is given the account's own app key, so the list must hold short ids
                // of users from the same app.
                members.add(AccountInfoTools.getLongUserId(account().getYwAccount().getAppKey(), userId));
            }
        }
        // A null type means a chatting tribe; the same value is sent and stored.
        final int type = param.getTribeType() != null ? param.getTribeType().type : YWTribeType.CHATTING_TRIBE.type;
        mChannel.createTribe(ego(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                long tribeId = 0;
                try {
                    if (result != null && result.length == 1 && result[0] instanceof ImRspTribe) {
                        // The new id is read from "tid"; a missing key or unparsable reply leaves
                        // 0.
                        tribeId = new JSONObject(((ImRspTribe) result[0]).getRspData()).optLong("tid");
                    }
                } catch (JSONException e) {
                    tribeId = 0;
                }
                // 0 is treated as a failed create.
                if (tribeId == 0) {
                    error(callback, 0, "rsp error");
                    return;
                }
                WxTribe tribe = storedOrNew(tribeId);
                tribe.setTribeName(param.getTribeName());
                tribe.setTribeIcon(param.getHeadImageUrl());
                tribe.setTribeType(type);
                tribe.setCheckMode(param.getCheckmode());
                // The local copy names the account as master and host before the server sends
                // anything more.
                tribe.setMasterId(ego().getID());
                tribe.setRole(YWTribeRole.TRIBE_HOST.description);
                // Invitees plus the creator: three users give a count of 4.
                tribe.setMemberCount(members.size() + 1);
                saveTribe(tribe);
                // The head image is set with a separate request whose outcome is not reported. The
                // caller is told of success without waiting for it.
                if (!TextUtils.isEmpty(param.getHeadImageUrl())) {
                    mChannel.modifyTribeHead(ego(), tribeId, param.getHeadImageUrl(), null);
                }
                // result[0] is the saved tribe.
                success(callback, tribe);
            }

            @Override
            public void onError(int code, String info) {
                error(callback, code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, param.getTribeName(), members, type, properties);
    }

    /**
     * 群属性（公告、验证方式、云端消息等）在服务端应答的tribeProperties里
     */
    private static void readProperties(String answer, Map<String, String> properties) {
        // Copies every key of the answer's "tribeProperties" object into the map, replacing
        // existing keys. A non-JSON answer or a missing object leaves the map as it was.
        try {
            JSONObject given = new JSONObject(answer).optJSONObject("tribeProperties");
            Iterator<String> keys = given != null ? given.keys() : null;
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                // Keys copied before a failing key stay in the map.
                properties.put(key, given.getString(key));
            }
        } catch (JSONException e) {
            // 不是JSON的应答没有群属性
        }
    }

    /**
     * No local row is written on success.
     */
    @Override
    public void joinTribe(IWxCallback callback, long tribeId, YWTribeCheckMode checkMode, String extra) {
        mChannel.joinTribe(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
            }
        }, tribeId, checkMode.type, extra);
    }

    @Override
    public void exitFromTribe(IWxCallback callback, final long tribeId) {
        // On success the tribe and its member rows are deleted before listeners are told. The
        // event member is the account itself, built from ego's id.
        mChannel.quitTribe(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
                deleteTribe(tribeId);
                // The row is already gone here, so listeners normally get a tribe item holding
                // only the id.
                notifyTribe(tribeId, EVENT_QUIT, createTribeMember(ego().getID()));
            }
        }, tribeId);
    }

    @Override
    public void disbandTribe(IWxCallback callback, final long tribeId) {
        // On success listeners are told the tribe was destroyed and its rows are deleted.
        mChannel.closeTribe(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
                // This only queues the event. The tribe is looked up when the task runs on the
                // main thread, which may be after deleteTribe below.
                notifyTribe(tribeId, EVENT_DESTROYED, null);
                deleteTribe(tribeId);
            }
        }, tribeId);
    }

    /**
     * Sends the property map unchanged; an empty map is still sent. On success the stored tribe,
     * if any, takes the new values, and listeners get an info event either way.
     */
    private void modifyProperties(IWxCallback callback, final long tribeId, final Map<String, String> properties) {
        mChannel.modifyTribeInfo(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
                WxTribe tribe = (WxTribe) getTribe(tribeId);
                if (tribe != null) {
                    Map<String, String> stored = tribe.getTribeProperties();
                    // Merges into the properties of the tribe just read, which saveTribe then
                    // snapshots again.
                    stored.putAll(properties);
                    // The name is also a field of its own, so it is mirrored there.
                    if (properties.containsKey("name")) {
                        tribe.setTribeName(properties.get("name"));
                    }
                    tribe.setCheckMode(tribe.getTribeCheckMode().type);
                    saveTribe(tribe);
                }
                notifyTribe(tribeId, EVENT_INFO, null);
            }
        }, tribeId, properties);
    }

    /**
     * 群名或公告为空的不改（改名和改公告的界面把另一项传为空）
     */
    @Override
    public void modifyTribeInfo(IWxCallback callback, long tribeId, String tribeName, String notice) {
        // Only non-empty values are sent: name "A" with an empty notice sends just {"name":"A"}.
        Map<String, String> properties = new HashMap<String, String>();
        if (!TextUtils.isEmpty(tribeName)) {
            properties.put("name", tribeName);
        }
        if (!TextUtils.isEmpty(notice)) {
            properties.put("bulletin", notice);
        }
        modifyProperties(callback, tribeId, properties);
    }

    @Override
    public void modifyTribeCloudRecentMsgsFlag(IWxCallback callback, long tribeId, boolean flag) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("cloudRecentMsgs", flag ? "1" : "0");
        modifyProperties(callback, tribeId, properties);
    }

    @Override
    public void modifyTribeCheckMode(IWxCallback callback, long tribeId, int checkMode, String extra) {
        Map<String, String> properties = new HashMap<String, String>();
        // The password is added only for a non-empty extra; the check mode is always sent.
        properties.put("checkmode", String.valueOf(checkMode));
        if (!TextUtils.isEmpty(extra)) {
            properties.put("password", extra);
        }
        modifyProperties(callback, tribeId, properties);
    }

    @Override
    public void modifyTribeHeadImage(final long tribeId, final String headUrl, IWxCallback callback) {
        // The stored icon takes headUrl as given; an empty string, which the interface uses to
        // remove the image, is stored as is.
        mChannel.modifyTribeHead(ego(), tribeId, headUrl, new Request(callback) {
            @Override
            void done(Object... result) {
                WxTribe tribe = (WxTribe) getTribe(tribeId);
                if (tribe != null) {
                    tribe.setTribeIcon(headUrl);
                    saveTribe(tribe);
                }
                notifyTribe(tribeId, EVENT_INFO, null);
            }
        });
    }

    /**
     * 改自己或成员在群里的昵称
     */
    @Override
    public void modifyTribeUserNick(final long tribeId, String appKey, String userId, final String nick, IWxCallback callback) {
        // The long id is used both in the request and in the local update, so stored nicks use the
        // same key as member rows.
        final String longUserId = AccountInfoTools.getLongUserId(appKey, userId);
        mChannel.modifyTribeUserNick(ego(), tribeId, longUserId, nick, new Request(callback) {
            @Override
            void done(Object... result) {
                // Updates the nick cache and the member row together.
                saveNewNick(longUserId, tribeId, nick);
            }
        });
    }

    /**
     * 成功时回调本地库里的群成员（List&lt;IYWContact&gt;）
     */
    @Override
    public void getMembers(IWxCallback callback, long tribeId) {
        // Reads the local member table on the calling thread and posts the list. The list is empty
        // when there are no rows or the query returns no cursor.
        List<IYWContact> members = new ArrayList<IYWContact>();
        Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(context(), membersUri(), null, "tribe_id=?",
                new String[]{String.valueOf(tribeId)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are found by name, so their order in the table does not matter.
                    WXTribeMember member = new WXTribeMember(cursor.getString(cursor.getColumnIndex("user_id")));
                    member.setTribeId(tribeId);
                    member.setTribeNick(cursor.getString(cursor.getColumnIndex("user_tribe_nick")));
                    int role = cursor.getInt(cursor.getColumnIndex("tribe_role"));
                    // Table code back to role: 4 host, 2 manager, anything else member.
                    member.setRole((role == DB_ROLE_HOST ? YWTribeRole.TRIBE_HOST
                            : role == DB_ROLE_MANAGER ? YWTribeRole.TRIBE_MANAGER : YWTribeRole.TRIBE_MEMBER).description);
                    members.add(member);
                }
            } finally {
                cursor.close();
            }
        }
        success(callback, members);
    }

    /**
     * 成功时回调服务端的群成员（List&lt;IYWContact&gt;），并替换本地库里这个群的成员
     */
    @Override
    public void getMembersFromServer(final IWxCallback callback, final long tribeId) {
        // Fetches the member list through GetTribeMemberCallback, which is given the shared tribe
        // cache. On success the local members of this tribe are replaced.
        mChannel.getTribeMemberList(ego(), new GetTribeMemberCallback(getTribeCache(), tribeId,
                new GetTribeMemberCallback.GetTribeMemberListener() {
                    @Override
                    public void onFinish(List<WXTribeMember> list, int error, String info) {
                        // A null list marks failure; an empty list is a valid answer and clears
                        // the stored members.
                        if (list == null) {
                            error(callback, error, info);
                            return;
                        }
                        ContentValues[] values = new ContentValues[list.size()];
                        for (int i = 0; i < values.length; i++) {
                            list.get(i).setTribeId(tribeId);
                            values[i] = memberValues(tribeId, list.get(i));
                        }
                        // All old rows go first so members the server no longer lists do not
                        // remain.
                        DataBaseUtils.deleteValue(context(), TribesConstract.TribeUsers.CONTENT_URI, ego().getID(),
                                "tribe_id=?", new String[]{String.valueOf(tribeId)});
                        DataBaseUtils.replaceValue(context(), TribesConstract.TribeUsers.CONTENT_URI, ego().getID(), values);
                        // A copy of the list arrives as result[0].
                        success(callback, new ArrayList<IYWContact>(list));
                    }
                }), tribeId, 0, TIMEOUT);
    }

    /**
     * 成功时回调自己在群里的信息（IXTribeItem：角色、接收方式、@标记、群属性）
     */
    @Override
    public void getMySelfInfoInTribe(final long tribeId, final IWxCallback callback) {
        // GetMyTribeInfoCallback delivers the @all value as result[0] and the member info JSON as
        // result[1]. The tribe is updated in memory only; nothing is saved here.
        mChannel.getMySelfInfoInTribe(ego(), tribeId, new GetMyTribeInfoCallback(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                JSONObject info = (JSONObject) result[1];
                WxTribe tribe = storedOrNew(tribeId);
                // Each field falls back to the stored value when its key is missing.
                tribe.setRole(info.optString("role", tribe.getRole()));
                tribe.setMsgRecType(info.optInt("recvFlag", tribe.getMsgRecType()));
                tribe.setAtFlag(info.optInt("atFlag", tribe.getAtFlag()));
                readProperties(info.toString(), tribe.getTribeProperties());
                // Kept as the string form of whatever result[0] holds.
                tribe.getTribeProperties().put("atAll", String.valueOf(result[0]));
                success(callback, tribe);
            }

            @Override
            public void onError(int code, String info) {
                error(callback, code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }));
    }

    @Override
    public void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds) {
        // No local change on success.
        mChannel.inviteTribeUsers(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
            }
        }, tribeId, userIds);
    }

    @Override
    public void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds, YWTribeType tribeType) {
        // The type is passed ahead of the id in this channel call.
        mChannel.inviteTribeUsers(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
            }
        }, tribeType.type, tribeId, userIds);
    }

    @Override
    public void expelMember(IWxCallback callback, final long tribeId, final String userId) {
        // On success the member row is deleted and listeners get a removal event.
        mChannel.expelTribeMember(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
                // The row is matched on user_id, which holds the uid written by memberValues, so
                // userId must be in that form for the row to go.
                DataBaseUtils.deleteValue(context(), TribesConstract.TribeUsers.CONTENT_URI, ego().getID(),
                        "tribe_id=? and user_id=?", new String[]{String.valueOf(tribeId), userId});
                notifyTribe(tribeId, EVENT_REMOVED, createTribeMember(userId));
            }
        }, tribeId, userId);
    }

    @Override
    public void setTribeManager(IWxCallback callback, long tribeId, String userId) {
        // Shares the request and local update with cancelTribeManager; only the level differs.
        setMemberLevel(tribeId, userId, YWTribeRole.TRIBE_MANAGER.type, callback);
    }

    @Override
    public void cancelTribeManager(IWxCallback callback, long tribeId, String userId) {
        setMemberLevel(tribeId, userId, YWTribeRole.TRIBE_MEMBER.type, callback);
    }

    /**
     * @param level 角色，见{@link YWTribeRole}
     */
    @Override
    public void setMemberLevel(final long tribeId, final String userId, final int level, IWxCallback callback) {
        // On success the member's table code is updated and listeners get a manager event for that
        // member.
        mChannel.setMemberLevel(ego(), tribeId, userId, level, new Request(callback) {
            @Override
            void done(Object... result) {
                ContentValues values = new ContentValues();
                // Only the manager level maps to code 2; every other level is stored as 0.
                values.put("tribe_role", level == YWTribeRole.TRIBE_MANAGER.type ? DB_ROLE_MANAGER : 0);
                DataBaseUtils.updateValue(context(), TribesConstract.TribeUsers.CONTENT_URI, ego().getID(),
                        "tribe_id=? and user_id=?", new String[]{String.valueOf(tribeId), userId}, values);
                WXTribeMember member = new WXTribeMember(userId);
                member.setTribeId(tribeId);
                // The event member carries the role named by level, not the stored code.
                member.setRole(YWTribeRole.getEnumType(level).description);
                notifyTribe(tribeId, EVENT_MANAGER, member);
            }
        });
    }

    /**
     * 群消息的接收方式存到服务端（saveRecSetting，[{"tid","flag"}]），成功后记在个人设置和群表
     */
    private void saveRecSetting(final IXTribeItem tribe, final int recType, final int atFlag, IWxCallback callback) {
        // Saves a receive type and @ flag on the server, then in the personal settings cache, on
        // the tribe and in its row. A null tribe is reported as an error without a request. tribe
        // must be a WxTribe, since the casts below require it.
        if (tribe == null) {
            error(callback, 0, "tribe not found");
            return;
        }
        ((WxTribe) tribe).setPreRecType(recType);
        String request;
        try {
            // Sent as {"settings": [...]} built from the tribe's own JSON, after setPreRecType so
            // the pending type is in it.
            request = new JSONObject().put("settings", new JSONArray(((WxTribe) tribe).getSaveRecSettingJson())).toString();
        } catch (JSONException e) {
            error(callback, 0, e.getMessage());
            return;
        }
        mChannel.doTribeOperation(ego(), new Request(callback) {
            @Override
            void done(Object... result) {
                // Per-account settings: a missing entry is created, an existing one is changed in
                // place.
                Map<Long, YWTribeSettingsModel> settings = YWIMPersonalSettings.getInstance(ego().getID()).getTribeSettingCache();
                YWTribeSettingsModel setting = settings.get(tribe.getTribeId());
                if (setting == null) {
                    settings.put(tribe.getTribeId(), new YWTribeSettingsModel(tribe.getTribeId(), recType, atFlag));
                } else {
                    setting.setFlag(recType);
                    setting.setAtFlag(atFlag);
                }
                tribe.setMsgRecType(recType);
                tribe.setAtFlag(atFlag);
                // The row is updated from the tribe object, which now holds the new values.
                DataBaseUtils.updateValue(context(), TribesConstract.Tribes.CONTENT_URI, ego().getID(), "tribeid=?",
                        new String[]{String.valueOf(tribe.getTribeId())}, tribe.getContentValues());
            }
        }, "saveRecSetting", request, null);
    }

    @Override
    public void blockTribe(IXTribeItem tribe, IWxCallback callback) {
        // Receive type 0, keeping the current @ flag; a null tribe gives 0, but saveRecSetting
        // then reports an error.
        saveRecSetting(tribe, 0, tribe != null ? tribe.getAtFlag() : 0, callback);
    }

    @Override
    public void unblockTribe(IXTribeItem tribe, IWxCallback callback) {
        // Receive type 2 with @ flag 1.
        saveRecSetting(tribe, 2, 1, callback);
    }

    @Override
    public void receiveNotAlertTribeMsg(IXTribeItem tribe, IWxCallback callback) {
        // Receive type 1 with @ flag 1.
        saveRecSetting(tribe, 1, 1, callback);
    }

    @Override
    public void blockAtMessage(IXTribeItem tribe, IWxCallback callback) {
        // Receive type 0 and @ flag 0.
        saveRecSetting(tribe, 0, 0, callback);
    }

    @Override
    public void unblockAtMessage(IXTribeItem tribe, IWxCallback callback) {
        // Keeps the current receive type (2 for a null tribe) and sets @ flag 1.
        saveRecSetting(tribe, tribe != null ? tribe.getMsgRecType() : 2, 1, callback);
    }

    // ---- 群插件 ----

    @Override
    public IXTribeItem getSingleTribe(long tribeId) {
        // The cast works because getTribe only builds WxTribe objects.
        return (IXTribeItem) getTribe(tribeId);
    }

    @Override
    public void initTribeCacheData() {
        // Fills the WangXin tribe cache for the current account.
        getTribeCache().initTribe(context(), ego());
    }

    @Override
    public void saveNewNick(String userId, long tribeId, String nick) {
        // The cache is updated before the member row; both are keyed by tribe and userId.
        getTribeCache().saveNewNick(userId, tribeId, nick);
        ContentValues values = new ContentValues();
        values.put("user_tribe_nick", nick);
        DataBaseUtils.updateValue(context(), TribesConstract.TribeUsers.CONTENT_URI, ego().getID(),
                "tribe_id=? and user_id=?", new String[]{String.valueOf(tribeId), userId}, values);
    }

    /**
     * 群推送（邀请、群系统消息）由旺信的群管理处理；账号建好前到的推送不处理
     */
    @Override
    public ITribeMessageCallback getTribeMsgCallback() {
        // The same callback object serves every account. Pushes that arrive while no account
        // exists are dropped: boolean methods answer false and the rest do nothing.
        return mMsgCallback;
    }

    /**
     * Looked up for each push so it follows the current account. The manager must implement
     * ITribeMessageCallback for the cast to work.
     */
    private ITribeMessageCallback msgTarget() {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        return account != null ? (ITribeMessageCallback) account.getTribeManager() : null;
    }

    /**
     * Every method forwards to msgTarget() with the same arguments and returns its answer when
     * there is one.
     */
    private final ITribeMessageCallback mMsgCallback = new ITribeMessageCallback() {
        @Override
        public boolean onTribeMessage(long tribeId, List<IMsg> msgs, boolean dingdong) {
            ITribeMessageCallback target = msgTarget();
            return target != null && target.onTribeMessage(tribeId, msgs, dingdong);
        }

        @Override
        public boolean onTribeMessage(long tribeId, List<IMsg> msgs, int unreadCount, boolean dingdong) {
            ITribeMessageCallback target = msgTarget();
            return target != null && target.onTribeMessage(tribeId, msgs, unreadCount, dingdong);
        }

        @Override
        public boolean onTribeSysMessage(long tribeId, List<ITribeSysMsg> msgs, boolean dingdong) {
            ITribeMessageCallback target = msgTarget();
            return target != null && target.onTribeSysMessage(tribeId, msgs, dingdong);
        }

        @Override
        public boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String inviterId, String recommender,
                                     String extraData, boolean dingdong) {
            ITribeMessageCallback target = msgTarget();
            return target != null
                    && target.onTribeInvite(tribeId, tribeName, tribeType, inviterId, recommender, extraData, dingdong);
        }

        @Override
        public void onTribeReadTime(long tribeId, int time) {
            ITribeMessageCallback target = msgTarget();
            if (target != null) {
                target.onTribeReadTime(tribeId, time);
            }
        }

        @Override
        public void onTribeReadTimes(List<IReadedNotify> readTimes, boolean online) {
            ITribeMessageCallback target = msgTarget();
            if (target != null) {
                target.onTribeReadTimes(readTimes, online);
            }
        }

        @Override
        public void onOtherTribeMsg(String operation, String data, int length, int encodeType, String pushId,
                                    boolean moreMessage) {
            ITribeMessageCallback target = msgTarget();
            if (target != null) {
                target.onOtherTribeMsg(operation, data, length, encodeType, pushId, moreMessage);
            }
        }
    };

    /**
     * 没缓存时先给联系人名或短id，并在主线程回调一次
     */
    @Override
    public String getTribeShowName(long tribeId, String userId, IWxCallback callback) {
        // The key joins the id and userId as text: tribe 123 and user "abc" give "123abc". It is
        // checked before getCacheNick, which may fill the cache, so the callback fires only when
        // no nick was cached before this call.
        boolean cached = getTribeNickCache().containsKey(tribeId + userId);
        String nick = getTribeCache().getCacheNick(context(), ego(), userId, tribeId);
        if (!cached && callback != null) {
            // The callback receives the same value this method returns, as result[0], later on the
            // main thread.
            success(callback, nick);
        }
        return nick;
    }

    @Override
    public IXTribeMember createTribeMember(String uid) {
        return new WXTribeMember(uid);
    }

    @Override
    public IXTribeItem createTribeItem() {
        return new WxTribe();
    }

    @Override
    public Map<String, String> getTribeNickCache() {
        return getTribeCache().getTribeNickCache();
    }

    // ---- 旺信的群管理 ----

    @Override
    public boolean isTribeLoaded() {
        // From here on each method forwards to the WangXin tribe manager, looked up on each call.
        return getTribeManager().isTribeLoaded();
    }

    @Override
    public void setTribeLoaded(boolean isLoaded) {
        getTribeManager().setTribeLoaded(isLoaded);
    }

    @Override
    public void syncTribes(IWxCallback callback) {
        getTribeManager().syncTribes(callback);
    }

    @Override
    public void joinTribe(long tribeId, YWTribeCheckMode checkMode, String reason, IWxCallback listener) {
        // Same name as the channel-based joinTribe above; the argument order decides which one
        // runs.
        getTribeManager().joinTribe(tribeId, checkMode, reason, listener);
    }

    @Override
    public void createTribe(YWTribeCreationParam param, IWxCallback listener) {
        // Callback last goes to the WangXin manager; callback first uses this class's own
        // createTribe.
        getTribeManager().createTribe(param, listener);
    }

    @Override
    public void examAskJoinTribe(long tribeId, String userId, int examResult, String reason, IWxCallback callback) {
        getTribeManager().examAskJoinTribe(tribeId, userId, examResult, reason, callback);
    }

    @Override
    public void registerTribeListener(ITribeListListener listener) {
        getTribeManager().registerTribeListener(listener);
    }

    @Override
    public void unregisterTribeListener(ITribeListListener listener) {
        getTribeManager().unregisterTribeListener(listener);
    }

    @Override
    public void receiveNotAlertTribeMsg(long tribeId, IWxCallback callback) {
        // The tribe id form goes to the WangXin manager; the IXTribeItem form uses saveRecSetting
        // here.
        getTribeManager().receiveNotAlertTribeMsg(tribeId, callback);
    }

    @Override
    public void receiveAt(long tribeId, IWxCallback callback) {
        getTribeManager().receiveAt(tribeId, callback);
    }

    @Override
    public void rejectAt(long tribeId, IWxCallback callback) {
        getTribeManager().rejectAt(tribeId, callback);
    }

    @Override
    public void blockTribe(long tribeId, IWxCallback listener) {
        // By id it goes to the WangXin manager; the IXTribeItem overload uses saveRecSetting.
        getTribeManager().blockTribe(tribeId, listener);
    }

    @Override
    public void unblockTribe(long tribeId, IWxCallback listener) {
        getTribeManager().unblockTribe(tribeId, listener);
    }

    @Override
    public void getMembers(long tribeId, IWxCallback listener) {
        // Id first goes to the WangXin manager; callback first reads the local table in this
        // class.
        getTribeManager().getMembers(tribeId, listener);
    }

    @Override
    public void getLocalMembers(long tribeId, IWxCallback listener) {
        getTribeManager().getLocalMembers(tribeId, listener);
    }

    @Override
    public void modifyTribeMsgRecType(long tribeId, int msgtype, IWxCallback listener) {
        getTribeManager().modifyTribeMsgRecType(tribeId, msgtype, listener);
    }

    @Override
    public ITribe getTribeInfo(long tribeId, IWxCallback listener) {
        return getTribeManager().getTribeInfo(tribeId, listener);
    }

    @Override
    public WxTribe YWTribe2WXTribe(YWTribe ywTribe) {
        return getTribeManager().YWTribe2WXTribe(ywTribe);
    }

    @Override
    public String getTribeShowName(long tribeid, String userid) {
        return getTribeManager().getTribeShowName(tribeid, userid);
    }

    @Override
    public String getTribeRole(String userId, long tribeId) {
        return getTribeManager().getTribeRole(userId, tribeId);
    }

    @Override
    public List<ITribe> getTribes() {
        return getTribeManager().getTribes();
    }

    @Override
    public IWxContact IYWContact2IWxContact(long tribeId, IYWContact member) {
        return getTribeManager().IYWContact2IWxContact(tribeId, member);
    }

    @Override
    public TribeCache getTribeCache() {
        // initTribeCacheData, saveNewNick, getTribeShowName and getMembersFromServer all use this
        // shared cache.
        return getTribeManager().getTribeCache();
    }
}
