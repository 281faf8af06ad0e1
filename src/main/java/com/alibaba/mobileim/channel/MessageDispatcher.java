/*
 * Receives channel events for one account and passes each to every callback registered for that
 * kind of event: login, one-to-one messages, public accounts, tribes, contacts, read receipts,
 * plugins, trade and VoIP. Callbacks are added to one set per kind. The event methods walk those
 * sets, and where the channel expects a boolean they OR together every callback's answer. Login
 * events also update the shared EgoAccount (its id, extra info and PC-online flag) before
 * callbacks run. Some events are reshaped on the way: message lists are copied into
 * interface-typed lists, tribe system messages are filtered by type, and failed read-time batches
 * are dropped.
 */
package com.alibaba.mobileim.channel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IVoipTransport;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.service.IChannelListener;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listens to the channel for one account and hands each event to the callbacks registered for
 * its kind.
 */
public class MessageDispatcher implements IChannelListener {

    private static final String TAG = "MessageDispatcher";

    private final EgoAccount mAccount;
    /**
     * Copy-on-write sets: each dispatch loop walks a snapshot, so adding a callback while events
     * are going out throws no ConcurrentModificationException. Adding the same callback twice
     * keeps one entry, by equals.
     */
    private final Set<ILoginCallback> mLoginCallbacks = new CopyOnWriteArraySet<ILoginCallback>();
    private final Set<IP2PMessageCallback> mMessageCallbacks = new CopyOnWriteArraySet<IP2PMessageCallback>();
    private final Set<ITribeMessageCallback> mTribeCallbacks = new CopyOnWriteArraySet<ITribeMessageCallback>();
    private final Set<IContactCallback> mContactCallbacks = new CopyOnWriteArraySet<IContactCallback>();
    private final Set<IMessgaeReadedCallback> mReadCallbacks = new CopyOnWriteArraySet<IMessgaeReadedCallback>();
    private final Set<IPluginCallback> mPluginCallbacks = new CopyOnWriteArraySet<IPluginCallback>();
    private final Set<IPublicMessageCallback> mPublicCallbacks = new CopyOnWriteArraySet<IPublicMessageCallback>();
    private final Set<ITradeInfoCallback> mTradeCallbacks = new CopyOnWriteArraySet<ITradeInfoCallback>();
    private final Set<IVoipTransport> mVoipCallbacks = new CopyOnWriteArraySet<IVoipTransport>();

    public MessageDispatcher(EgoAccount account, Context context) {
        mAccount = account;
    }

    public void addLoginNotify(ILoginCallback callback) {
        // Null callbacks are ignored here and in every add method below, so the dispatch loops
        // never meet a null entry.
        if (callback != null) {
            mLoginCallbacks.add(callback);
        }
    }

    public void addMessageCallback(IP2PMessageCallback callback) {
        if (callback != null) {
            mMessageCallbacks.add(callback);
        }
    }

    public void addTribeMsgCallback(ITribeMessageCallback callback) {
        if (callback != null) {
            mTribeCallbacks.add(callback);
        }
    }

    public void addContactCallback(IContactCallback callback) {
        if (callback != null) {
            mContactCallbacks.add(callback);
        }
    }

    public void addMessageReadCallback(IMessgaeReadedCallback callback) {
        if (callback != null) {
            mReadCallbacks.add(callback);
        }
    }

    public void addPluginCallback(IPluginCallback callback) {
        if (callback != null) {
            mPluginCallbacks.add(callback);
        }
    }

    public void addPublicCallback(IPublicMessageCallback callback) {
        if (callback != null) {
            mPublicCallbacks.add(callback);
        }
    }

    public void addTradeInfoCallback(ITradeInfoCallback callback) {
        if (callback != null) {
            mTradeCallbacks.add(callback);
        }
    }

    public void addVoipCallback(IVoipTransport callback) {
        if (callback != null) {
            mVoipCallbacks.add(callback);
        }
    }

    // ---- login ----

    @Override
    public void doLogining() {
        for (ILoginCallback cb : mLoginCallbacks) {
            cb.onLogining();
        }
    }

    @Override
    public void loginSuccess(String account, String id, String[] loginServers, String webToken, String newestVersion,
                             String newestUrl, String nick, String extraInfo, long successTime) {
        // The account is updated before the token refresh and before any callback runs, so both
        // see the new id and extra info.
        mAccount.setID(id);
        mAccount.setExtraInfo(extraInfo);
        // the tokens that sign the account's HTTP requests
        HttpTokenManager.getInstance().refresh(mAccount, null);
        for (ILoginCallback cb : mLoginCallbacks) {
            // Only the first server address is passed on, and a null or empty array skips the
            // notice. Each callback gets, in order, the address, then onLoginSuccess, then a
            // version notice if a newest version was given.
            if (loginServers != null && loginServers.length > 0) {
                cb.onServerAddressNotify(loginServers[0]);
            }
            cb.onLoginSuccess(id, nick);
            if (!TextUtils.isEmpty(newestVersion)) {
                cb.onVersionNotify(newestVersion, newestUrl);
            }
        }
    }

    @Override
    public void loginFail(String account, int code, String errStr, String newestVersion, String newestUrl) {
        WxLog.w(TAG, "loginFail " + account + " code=" + code + " " + errStr);
        for (ILoginCallback cb : mLoginCallbacks) {
            // A version notice, if any, reaches each callback before its onFail.
            if (!TextUtils.isEmpty(newestVersion)) {
                cb.onVersionNotify(newestVersion, newestUrl);
            }
            cb.onFail(code);
        }
    }

    @Override
    public void reconnLoginSuccess() {
        for (ILoginCallback cb : mLoginCallbacks) {
            cb.onReLoginSuccess();
        }
    }

    @Override
    public void logout() {
        for (ILoginCallback cb : mLoginCallbacks) {
            cb.onLogout();
        }
    }

    @Override
    public void logonKickedOff(byte type, String ip, String remark) {
        for (ILoginCallback cb : mLoginCallbacks) {
            cb.onForceDisconnect(type, ip, remark);
        }
    }

    @Override
    public void onUpdateData(String account, String userId, String key, String value) {
        // Only logged; no registered callback receives these updates.
        WxLog.d(TAG, "onUpdateData " + userId + " " + key + "=" + value);
    }

    /**
     * The PC client of the same account (device types other than phones) going on or offline.
     */
    @Override
    public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
        // Any status other than the online value, offline included, clears the flag, and the flag
        // is set before callbacks run.
        mAccount.setPCWWOnline(status == WXType.WXOnlineState.online.getValue());
        for (ILoginCallback cb : mLoginCallbacks) {
            cb.onOtherPlatformLoginStateChange(appId, devType, status);
        }
    }

    @Override
    public void onNtfEsSysMsg(int type, Bundle keyValues) {
        // The status arrives as a decimal string under the key onService. A null bundle or a
        // missing or empty value ends here, and text that is not an int is logged and dropped. The
        // int is narrowed to a byte, so "1" gives 1 but "300" gives 44 (300 − 256).
        String onService = keyValues == null ? null : keyValues.getString("onService");
        if (TextUtils.isEmpty(onService)) {
            return;
        }
        byte status;
        try {
            status = (byte) Integer.parseInt(onService);
        } catch (NumberFormatException e) {
            WxLog.w(TAG, "onNtfEsSysMsg " + onService, e);
            return;
        }
        for (ILoginCallback cb : mLoginCallbacks) {
            cb.onEServiceStatusUpdate(status);
        }
    }

    // ---- messages ----

    @Override
    public boolean onPushMessage(String conversationId, List<MessageItem> msgs, int bizId, String pushId, boolean dingdong) {
        // Expects a non-null list; it is copied into a List<IMsg> so that either callback kind
        // receives the interface type.
        List<IMsg> list = new ArrayList<IMsg>(msgs);
        boolean taken = false;
        // Public-account conversations go only to public callbacks; every other conversation goes
        // only to P2P callbacks.
        if (AccountUtils.isCnPublicUserId(conversationId)) {
            for (IPublicMessageCallback cb : mPublicCallbacks) {
                // Uses |= rather than ||, so every callback runs even after one has returned true.
                // The result is true when at least one callback took the messages, and false when
                // none did or none is registered.
                taken |= cb.onPublicMessage(conversationId, list, dingdong);
            }
        } else {
            for (IP2PMessageCallback cb : mMessageCallbacks) {
                taken |= cb.onPushMessage(conversationId, list, dingdong);
            }
        }
        return taken;
    }

    @Override
    public boolean onVoipTransport(long msgId, String fromId, String content) {
        boolean taken = false;
        for (IVoipTransport cb : mVoipCallbacks) {
            // Same OR rule as onPushMessage: every VoIP callback sees the content, whatever the
            // earlier ones returned.
            taken |= cb.onVoipTransport(msgId, fromId, content);
        }
        return taken;
    }

    @Override
    public void onPushSyncContactMsg(String senderId, MessageItem msg, boolean dingdong) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onPushSyncContactMsg(senderId, msg, dingdong);
        }
    }

    @Override
    public boolean onPushPlugin(NotifyPlugin plugin, int pluginMsgType, String pushId, boolean dingdong) {
        boolean taken = false;
        for (IPluginCallback cb : mPluginCallbacks) {
            // Same OR rule; pushId is not passed on, so callbacks get only the plugin, its message
            // type and the dingdong flag.
            taken |= cb.onPluginNotify(plugin, pluginMsgType, dingdong);
        }
        return taken;
    }

    @Override
    public void onInputStatus(byte status, String senderId) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onInputStatus(status, senderId);
        }
    }

    @Override
    public void onMsgReallyReaded(List<IMsg> msgs, String contactId) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onMsgReallyReaded(msgs, contactId);
        }
    }

    @Override
    public void onNeedAuthCheck(long authId, String senderId, String receiverId) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onNeedAuthCheck(authId, senderId, receiverId);
        }
    }

    @Override
    public void onMsgFilter(long filterType, String filter) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onMsgFilter(filterType, filter);
        }
    }

    @Override
    public void onMsgSecurity(long securityType, String details, List<String> keywords, int otherConditions) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onMsgSecurity(securityType, details, keywords, otherConditions);
        }
    }

    // ---- read times ----

    @Override
    public void onMessageReadTime(String contactId, int time) {
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onReadTime(contactId, time);
        }
    }

    @Override
    public void onPubMessageReadTime(String contactId, int time) {
        for (IPublicMessageCallback cb : mPublicCallbacks) {
            cb.onPublicReadTime(contactId, time);
        }
    }

    @Override
    public void onTribeMessageReadTime(Long tribeId, int time) {
        for (ITribeMessageCallback cb : mTribeCallbacks) {
            cb.onTribeReadTime(tribeId, time);
        }
    }

    @Override
    public void onMessageReadTimeNotify(ReadTimeItem item) {
        for (IMessgaeReadedCallback cb : mReadCallbacks) {
            cb.onMessageReadTimeNotify(item);
        }
    }

    @Override
    public void onMessageReadTimeRsp(List<ReadTimeItem> items, int retCode) {
        // A retCode of 0 is reported as success and any other code as failure; the items are
        // passed along either way.
        List<IReadedNotify> list = new ArrayList<IReadedNotify>(items);
        for (IMessgaeReadedCallback cb : mReadCallbacks) {
            cb.onMessageReadTimes(list, retCode == 0);
        }
    }

    @Override
    public void onMessageReadTimes(List<ReadTimeItem> items, boolean success) {
        // A failed batch is dropped here without telling any callback, and the tribe and public
        // variants below do the same.
        if (!success) {
            return;
        }
        List<IReadedNotify> list = new ArrayList<IReadedNotify>(items);
        for (IP2PMessageCallback cb : mMessageCallbacks) {
            cb.onReadTimes(list, false);
        }
    }

    @Override
    public void onTribeMessageReadTimes(List<ReadTimeItem> items, boolean success) {
        if (!success) {
            return;
        }
        List<IReadedNotify> list = new ArrayList<IReadedNotify>(items);
        for (ITribeMessageCallback cb : mTribeCallbacks) {
            cb.onTribeReadTimes(list, true);
        }
    }

    @Override
    public void onPubMessageReadTimes(List<ReadTimeItem> items, boolean success) {
        if (!success) {
            return;
        }
        // Each item goes through the single-contact path onPubMessageReadTime in turn; the long
        // last-message time is narrowed to int, so only its low 32 bits are kept.
        for (ReadTimeItem item : items) {
            onPubMessageReadTime(item.getContact(), (int) item.getLastMsgTime());
        }
    }

    // ---- contacts and trade ----

    @Override
    public void onContactNotify(byte type, String peerId, String peerName, String message, String pushId, boolean dingdong) {
        for (IContactCallback cb : mContactCallbacks) {
            cb.onContactOperate(type, peerId, peerName, message, dingdong);
        }
    }

    @Override
    public void onRecommendFriend(ArrayList items, String pushId, boolean dingdong) {
        for (IContactCallback cb : mContactCallbacks) {
            cb.onRecommendFriend(items, dingdong);
        }
    }

    @Override
    public void onNtfGroupOperate(int opType, List groups, long timestamp) {
        WxLog.d(TAG, "onNtfGroupOperate type=" + opType + " timestamp=" + timestamp);
        for (IContactCallback cb : mContactCallbacks) {
            cb.onGroupInfoChanged(opType, groups, timestamp);
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, String sellerNick, int orderStatus) {
        // Only the exact enabled value maps to enabled; every other status, unknown values
        // included, becomes disabled.
        WXType.WxOrderStatus status = orderStatus == WXType.WxOrderStatus.enabled.getValue()
                ? WXType.WxOrderStatus.enabled : WXType.WxOrderStatus.disabled;
        for (ITradeInfoCallback cb : mTradeCallbacks) {
            cb.onOrderStatusChange(orderId, sellerNick, status);
        }
    }

    // ---- tribes ----

    @Override
    public boolean onTribeInvite(long tribeId, String tribeName, int tribeType, String managerId, String recommender,
                                 String validateCode, String pushId, boolean offline) {
        boolean taken = false;
        // Every tribe callback is asked, and any true marks the invite as taken; pushId is not
        // passed on.
        for (ITribeMessageCallback cb : mTribeCallbacks) {
            taken |= cb.onTribeInvite(tribeId, tribeName, tribeType, managerId, recommender, validateCode, offline);
        }
        return taken;
    }

    @Override
    public boolean onTribeMessage(long tribeId, List<MessageItem> msgs, String pushId, boolean offline) {
        // A null or empty list returns false without calling any callback.
        if (msgs == null || msgs.isEmpty()) {
            return false;
        }
        List<IMsg> list = new ArrayList<IMsg>(msgs);
        boolean taken = false;
        for (ITribeMessageCallback cb : mTribeCallbacks) {
            taken |= cb.onTribeMessage(tribeId, list, offline);
        }
        return taken;
    }

    @Override
    public boolean onTribeSysMessage(long tribeId, List<MessageItem> msgs, String pushId, boolean offline) {
        // Keeps only items that implement ITribeSysMsg. For example, three items of which one is a
        // system message give a one-item list. If none qualify, or msgs is null, no callback runs
        // and false is returned.
        List<ITribeSysMsg> list = new ArrayList<ITribeSysMsg>();
        if (msgs != null) {
            for (MessageItem item : msgs) {
                if (item instanceof ITribeSysMsg) {
                    list.add((ITribeSysMsg) item);
                }
            }
        }
        if (list.isEmpty()) {
            return false;
        }
        boolean taken = false;
        for (ITribeMessageCallback cb : mTribeCallbacks) {
            taken |= cb.onTribeSysMessage(tribeId, list, offline);
        }
        return taken;
    }

    @Override
    public void onOtherTribeMsg(String operation, String data, int length, int encodeType, String pushId, boolean offline) {
        for (ITribeMessageCallback cb : mTribeCallbacks) {
            // Every argument is passed through unchanged, pushId included, whereas the boolean
            // tribe events above drop pushId.
            cb.onOtherTribeMsg(operation, data, length, encodeType, pushId, offline);
        }
    }
}
