package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;
import com.alibaba.mobileim.tribe.conversation.TribeConversationManagerImpl;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conversations of one SDK account: the list model that stores them, the one-to-one
 * messages and contact events of the channel routed to them, and the tribe part handed to the
 * tribe conversation manager when the tribe plugin is present.
 */
public class ConversationManager extends YWConversationManagerImpl implements IConversationManager, IP2PMessageCallback, ILoginCallback,
        IContactCallback, IConversation.IConversationListListener {

    private static final String TAG = "ConversationManager";

    protected Account mWxAccount;
    protected Context mContext;
    protected ConversationListModel mConversationListModel;
    private final ContactManager mContactManager;
    private IXTribeConversationManager mTribeConversationMgr;
    private YWContactManager mYWContactManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Conversations made for a chat but not listed yet (no message so far), by id. */
    private final Map<String, Conversation> mTempConversations = new ConcurrentHashMap<String, Conversation>();

    public ConversationManager(Account account, Context context, ContactManager contactManager) {
        mWxAccount = account;
        mContext = context;
        mContactManager = contactManager;
        mConversationListModel = new ConversationListModel(context, account);
        mConversationListModel.setListener(new ConversationListModel.IConversationModelListener() {
            @Override
            public void onItemLoaded() {
                notifyConversationListeners();
            }

            @Override
            public void onItemUpdated() {
                notifyConversationListeners();
            }
        });
        if (account.getIXTribeManager() != null) {
            mTribeConversationMgr = new TribeConversationManagerImpl();
            mTribeConversationMgr.init(account, account.getContactManager(), this);
        }
    }

    /** Loads the stored conversations of userId (the login account). */
    public void init(String userId) {
        mConversationListModel.loadConversations(userId);
    }

    public void setYWContactMgr(YWContactManager contactManager) {
        mYWContactManager = contactManager;
        if (mTribeConversationMgr != null) {
            mTribeConversationMgr.setYWContactMgr(contactManager);
        }
    }

    /** The tribe part, or null without the tribe plugin. */
    public IXTribeConversationManager getIXTribeConversationMgr() {
        return mTribeConversationMgr;
    }

    public ConversationListModel getConversationListModel() {
        return mConversationListModel;
    }

    @Override
    protected String toConversationId(String userId, String appKey) {
        if (TextUtils.isEmpty(userId)) {
            return userId;
        }
        if (TextUtils.isEmpty(appKey)) {
            return userId.startsWith(mWxAccount.getPrefix()) ? userId : mWxAccount.getPrefix() + userId;
        }
        return AccountInfoTools.getLongUserId(appKey, userId);
    }

    /** The listed conversation conversationId, or null. */
    public YWConversation getConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        YWConversation listed = mConversationListModel.getConversation(conversationId);
        if (listed != null) {
            mTempConversations.remove(conversationId);
            return listed;
        }
        return mTempConversations.get(conversationId);
    }

    @Override
    public YWConversation createConversationIfNotExist(String conversationId, YWConversationType type) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        YWConversation existing = getConversation(conversationId);
        if (existing != null) {
            return existing;
        }
        if ((type == YWConversationType.Tribe || type == YWConversationType.HJTribe) && mTribeConversationMgr != null) {
            YWConversation tribe = type == YWConversationType.HJTribe
                    ? mTribeConversationMgr.createHJTribeConversation(conversationId)
                    : mTribeConversationMgr.createTribeConversation(conversationId);
            mTempConversations.put(tribe.getConversationId(), (Conversation) tribe);
            return tribe;
        }
        ConversationModel model = new ConversationModel(conversationId, mWxAccount);
        model.setConversationType(type);
        model.setUserIds(new String[]{conversationId});
        Conversation conversation;
        if (type == YWConversationType.SHOP) {
            conversation = new ShopConversation(mWxAccount, mConversationListModel, model, mContext);
        } else if (type == YWConversationType.Custom) {
            conversation = new CustomConversation(mWxAccount, mConversationListModel, model, mContext);
        } else {
            conversation = new P2PConversation(mWxAccount, mConversationListModel, model, mContext);
        }
        conversation.setTemp(true);
        mTempConversations.put(conversationId, conversation);
        return conversation;
    }

    @Override
    public YWConversation createTempConversation(String conversationId, int type) {
        return createConversationIfNotExist(conversationId, YWConversationType.valueOf(type));
    }

    /** Lists a conversation built elsewhere (a new tribe conversation) that is not listed yet. */
    public void updateTempConversation(HJTribeConversation conversation) {
        if (conversation != null && getConversation(conversation.getConversationId()) == null) {
            mTempConversations.put(conversation.getConversationId(), conversation);
            mConversationListModel.addUnreadCountChangeListener(conversation);
        }
    }

    /**
     * Creates or updates the custom conversation of the model's identity: content, time (the
     * model has ms, the conversation keeps s), unread count, pin time and extra data.
     */
    public boolean updateCustomConversation(YWCustomConversationUpdateModel updateModel) {
        return updateCustom(updateModel, YWConversationType.Custom);
    }

    private boolean updateCustom(YWCustomConversationUpdateModel updateModel, YWConversationType type) {
        if (updateModel == null || TextUtils.isEmpty(updateModel.getIdentity())) {
            return false;
        }
        Conversation conversation = (Conversation) createConversationIfNotExist(updateModel.getIdentity(), type);
        if (conversation == null) {
            return false;
        }
        ConversationModel model = conversation.getConversationModel();
        model.setContent(updateModel.getContent());
        long time = updateModel.getLastestTime();
        model.setMessageTime(time > 9999999999L ? time / 1000 : time);
        model.setUnReadCount(updateModel.getUnreadCount());
        model.setSetTopTime(updateModel.getTop());
        if (updateModel.getExtraData() != null) {
            model.setExtraData(updateModel.getExtraData());
        }
        mConversationListModel.addUnreadCountChangeListener(conversation);
        mConversationListModel.updateConversation(conversation);
        return true;
    }

    @Override
    public boolean updateOrCreateCustomConversation(YWCustomConversationUpdateModel updateModel) {
        return updateCustomConversation(updateModel);
    }

    @Override
    public boolean updateOrCreateCustomViewConversation(YWCustomConversationUpdateModel updateModel) {
        return updateCustom(updateModel, YWConversationType.Custom);
    }

    public void removeConversation(String conversationId) {
        mTempConversations.remove(conversationId);
        mConversationListModel.removeConversation(conversationId);
        notifyTotalUnreadChange();
    }

    /** Sum of the unread counts of the listed conversations. */
    public int getTotalUnreadMsgCount() {
        int total = 0;
        for (YWConversation conversation : new ArrayList<YWConversation>(mConversationListModel.getList())) {
            total += conversation.getUnreadCount();
        }
        return total;
    }

    /** The shown name of the contact userId, or null when unknown. */
    public String getUserShowName(String userId) {
        IContactManager contactManager = mWxAccount.getContactManager();
        if (contactManager == null || TextUtils.isEmpty(userId)) {
            return null;
        }
        IWxContact contact = contactManager.getContact(userId);
        return contact == null ? null : contact.getShowName();
    }

    /** The read time stamp of the conversation; 0 when nothing is known. */
    public long getConversationReadTimeStamp(IMsg message, String conversationId) {
        YWConversation conversation = getConversation(conversationId);
        if (conversation instanceof Conversation) {
            long time = ((Conversation) conversation).getMsgReadTimeStamp();
            if (time > 0) {
                return time;
            }
        }
        IMsgReadedHandlerItf handler = mWxAccount.getMsgReadedHandlerItf();
        return handler == null ? 0 : handler.getUnreadMsgTimeStamp(conversationId, false);
    }

    @Override
    public long getConversationReadTimeStamp(YWMessage message, String conversationId) {
        return getConversationReadTimeStamp((IMsg) message, conversationId);
    }

    /* ---------- YWConversationManager ---------- */

    @Override
    public List<YWConversation> getConversationList() {
        return mConversationListModel.getList();
    }

    @Override
    public YWConversation getConversationById(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public YWConversation getCustomConversationByConversationId(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public YWConversation getCustomViewConversationByConversationId(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public YWConversation getCustomConversation(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public int getAllUnreadCount() {
        return getTotalUnreadMsgCount();
    }

    @Override
    public YWConversation getConversation(EServiceContact query) {
        return query == null ? null : getConversation(toConversationId(query.userId, query.getAppkey()));
    }

    @Override
    public YWConversation getTribeConversation(long tribeId) {
        return getConversation("tribe" + tribeId);
    }

    @Override
    public YWConversation getConversation(long conversationId) {
        return getTribeConversation(conversationId);
    }

    @Override
    public YWConversation getConversationByConversationId(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public YWConversation getConversationByUserId(String userId) {
        return getConversation(toConversationId(userId, null));
    }

    @Override
    public YWConversation getConversationByUserId(String userId, String appKey) {
        return getConversation(toConversationId(userId, appKey));
    }

    @Override
    public void deleteConversation(YWConversation conversation) {
        if (conversation != null) {
            removeConversation(conversation.getConversationId());
        }
    }

    @Override
    public void deleteConversation(List<YWConversation> conversationList) {
        if (conversationList == null) {
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (YWConversation conversation : conversationList) {
            ids.add(conversation.getConversationId());
        }
        mConversationListModel.removeConversation(ids);
        notifyTotalUnreadChange();
    }

    @Override
    public void deleteAllConversation() {
        mConversationListModel.removeAllConversation();
        notifyTotalUnreadChange();
    }

    @Override
    public void markAllReaded() {
        markReaded(new ArrayList<YWConversation>(mConversationListModel.getList()));
    }

    @Override
    public void markReaded(List<YWConversation> conversationsList) {
        if (conversationsList == null) {
            return;
        }
        for (YWConversation conversation : conversationsList) {
            if (conversation instanceof Conversation) {
                ((Conversation) conversation).markAllRead(false);
            }
        }
        notifyTotalUnreadChange();
    }

    @Override
    public void markReaded(YWConversation conversation) {
        markReaded(Collections.singletonList(conversation));
    }

    @Override
    public void setTopConversation(YWConversation conversation) {
        setTopConversation(conversation, true, null);
    }

    @Override
    public void removeTopConversation(YWConversation conversation) {
        setTopConversation(conversation, false, null);
    }

    @Override
    public void setTopConversation(YWConversation conversation, boolean topSign, IWxCallback callback) {
        if (!(conversation instanceof Conversation)) {
            if (callback != null) {
                callback.onError(0, "no such conversation");
            }
            return;
        }
        ((Conversation) conversation).setTop(topSign);
        mConversationListModel.updateConversationPosition((Conversation) conversation);
        notifyConversationListeners();
        if (callback != null) {
            callback.onSuccess(conversation);
        }
    }

    @Override
    public void saveConversationDrafts() {
        for (YWConversation conversation : new ArrayList<YWConversation>(mConversationListModel.getList())) {
            conversation.saveDraft();
        }
    }

    @Override
    public void updateConversationPositionInCvsList(YWConversation conversation) {
        if (conversation instanceof Conversation) {
            mConversationListModel.updateConversationPosition((Conversation) conversation);
        }
    }

    @Override
    public void getRecentConversations(int truncateLength, boolean isIncludeTopConversation,
                                       boolean isIncludeNoReadMessage, IWxCallback synCallback) {
        List<YWConversation> result = new ArrayList<YWConversation>();
        for (YWConversation conversation : new ArrayList<YWConversation>(mConversationListModel.getList())) {
            if (!isIncludeTopConversation && conversation.isTop()) {
                continue;
            }
            if (!isIncludeNoReadMessage && conversation.getUnreadCount() > 0) {
                continue;
            }
            result.add(conversation);
            if (truncateLength > 0 && result.size() >= truncateLength) {
                break;
            }
        }
        if (synCallback != null && result.isEmpty()) {
            // nothing to bring: a caller that asks again on each answer stops here
            synCallback.onError(0, "no recent conversations");
        } else if (synCallback != null) {
            synCallback.onSuccess(result);
        }
    }

    @Override
    public void syncRecentConversations(IWxCallback callback, int count) {
        mConversationListModel.loadMoreConversations(callback);
    }

    @Override
    public void getAtMsgList(Context context, List<YWConversation> conversationList, int limit, IWxCallback callback) {
        List<YWMessage> result = new ArrayList<YWMessage>();
        if (conversationList != null) {
            for (YWConversation conversation : conversationList) {
                List<YWMessage> msgs = conversation.getUnreadAtMsgInConversation(mWxAccount.getLid());
                if (msgs != null) {
                    for (YWMessage msg : msgs) {
                        if (limit > 0 && result.size() >= limit) {
                            break;
                        }
                        result.add(msg);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void checkHasUnreadAtMsgs(Context context, YWConversation conversation, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(conversation instanceof Conversation && ((Conversation) conversation).hasUnreadAtMsg());
        }
    }

    /* ---------- list model ---------- */

    @Override
    public void onSelfAdded(IConversation conversation) {
        mConversationListModel.onSelfAdded(conversation);
    }

    @Override
    public void onSelfRemoved(IConversation conversation) {
        mConversationListModel.onSelfRemoved(conversation);
    }

    /* ---------- one-to-one messages of the channel ---------- */

    @Override
    public boolean onPushMessage(final String contactId, final List<IMsg> msgs, final boolean dingdong) {
        if (TextUtils.isEmpty(contactId) || msgs == null || msgs.isEmpty()) {
            return false;
        }
        pushP2PMessages(contactId, msgs, dingdong);
        return true;
    }

    private void pushP2PMessages(String contactId, List<IMsg> msgs, boolean dingdong) {
        YWConversation existing = getConversation(contactId);
        Conversation conversation = (Conversation) (existing != null ? existing
                : createConversationIfNotExist(contactId, YWConversationType.P2P));
        if (conversation == null) {
            return;
        }
        long readTime = getConversationReadTimeStamp(msgs.get(0), contactId);
        int totalUnread = getTotalUnreadMsgCount();
        mConversationListModel.addUnreadCountChangeListener(conversation);
        if (conversation.onPushMessage(msgs, readTime, YWConversationType.P2P.getValue(), dingdong)) {
            // the list is changed on the UI thread only
            final Conversation pushed = conversation;
            final int count = msgs.size();
            final boolean notify = dingdong;
            final int total = totalUnread;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pushed.updateConversation(count, notify, total, pushed.getConversationModel().getUnreadCount());
                    mConversationListModel.updateConversation(pushed);
                    notifyTotalUnreadChange();
                }
            });
        }
        if (mP2PPushListeners.isEmpty() && mPushListeners.isEmpty()) {
            return;
        }
        IYWContact contact = YWContactFactory.createAPPContact(AccountUtils.getShortUserID(contactId),
                AccountInfoTools.getAppkeyFromUserId(contactId));
        List<YWMessage> messages = new ArrayList<YWMessage>(msgs.size());
        for (IMsg msg : msgs) {
            YWMessage message = conversation.getMessageList().unpackMsg(msg);
            if (message == null) {
                continue;
            }
            messages.add(message);
            for (IYWPushListener l : mPushListeners) {
                l.onPushMessage(contact, message);
            }
        }
        for (IYWP2PPushListener l : mP2PPushListeners) {
            l.onPushMessage(contact, messages);
        }
    }

    @Override
    public boolean onPushMessages(Map<String, List<IMsg>> msgs, boolean dingdong) {
        if (msgs == null) {
            return false;
        }
        boolean result = false;
        for (Map.Entry<String, List<IMsg>> e : msgs.entrySet()) {
            result |= onPushMessage(e.getKey(), e.getValue(), dingdong);
        }
        return result;
    }

    @Override
    public void onPushSyncContactMsg(String contactId, IMsg msg, boolean dingdong) {
        if (msg != null) {
            onPushMessage(contactId, Collections.singletonList(msg), false);
        }
    }

    @Override
    public void onInputStatus(byte status, String contactId) {
        WxLog.d(TAG, "onInputStatus " + contactId + " " + status);
    }

    @Override
    public void onReadTime(String contactId, int readTime) {
        YWConversation conversation = getConversation(contactId);
        if (conversation instanceof Conversation) {
            ((Conversation) conversation).setMsgReadTimeStamp(readTime);
        }
    }

    @Override
    public void onReadTimes(List<IReadedNotify> readTimes, boolean self) {
        WxLog.d(TAG, "onReadTimes " + (readTimes == null ? 0 : readTimes.size()));
    }

    @Override
    public void onMsgReallyReaded(final List<IMsg> msgs, final String contactId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YWConversation conversation = getConversation(contactId);
                if (conversation instanceof Conversation) {
                    ((Conversation) conversation).onMsgReallyReaded(msgs);
                }
            }
        });
    }

    @Override
    public void onNeedAuthCheck(long authId, String senderId, String receiverId) {
        YWConversation conversation = getConversation(senderId);
        if (conversation instanceof Conversation) {
            ((Conversation) conversation).onNeedAuthCheck(authId, senderId, receiverId);
        }
    }

    @Override
    public void onMsgFilter(long filterType, String filter) {
        WxLog.d(TAG, "onMsgFilter " + filterType);
    }

    @Override
    public void onMsgSecurity(long securityType, String details, List<String> keywords, int otherConditions) {
        WxLog.d(TAG, "onMsgSecurity " + securityType);
    }

    @Override
    public void onConversationAccountChanged(String conversationId) {
        YWConversation conversation = getConversation(conversationId);
        if (conversation instanceof ShopConversation) {
            ((ShopConversation) conversation).checkTargetId();
        }
    }

    /* ---------- login ---------- */

    @Override
    public void onLogining() {
    }

    @Override
    public void onLoginSuccess(String userId, String nick) {
        notifyConversationListeners();
    }

    @Override
    public void onReLoginSuccess() {
    }

    @Override
    public void onFail(int code) {
    }

    @Override
    public void onLogout() {
        saveConversationDrafts();
    }

    @Override
    public void onForceDisconnect(byte type, String id, String desc) {
    }

    @Override
    public void onVersionNotify(String newestVersion, String newestUrl) {
    }

    @Override
    public void onServerAddressNotify(String serverAddress) {
    }

    @Override
    public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
    }

    @Override
    public void onEServiceStatusUpdate(byte status) {
    }

    /* ---------- contacts ---------- */

    /** A friend request (1) to this account is kept in the friend-request system conversation. */
    @Override
    public void onContactOperate(byte type, String contactId, String md5Phone, String clientId, boolean hasNext) {
        WxLog.d(TAG, "onContactOperate " + type + " " + contactId);
        if (type != 1) {
            return;
        }
        final SystemMessage msg = new SystemMessage();
        msg.setAuthorId(contactId);
        msg.setAuthorName(AccountUtils.getShortUserID(contactId));
        msg.setSubType(SystemMessage.SYSMSG_TYPE_REQ);
        msg.setTime(mWxAccount.getServerTime() / 1000);
        msg.setMsgId(WXUtil.getUUID());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getConversation(ConversationConstPrefix.SYSTEM_FRIEND_REQ) == null) {
                    YWCustomConversationUpdateModel model = new YWCustomConversationUpdateModel();
                    model.setIdentity(ConversationConstPrefix.SYSTEM_FRIEND_REQ);
                    model.setLastestTime(msg.getTime());
                    updateCustomConversation(model);
                }
                Conversation conversation = (Conversation) getConversation(ConversationConstPrefix.SYSTEM_FRIEND_REQ);
                ConversationModel model = conversation.getConversationModel();
                List<SystemMessage> msgs = new ArrayList<SystemMessage>();
                msgs.add(msg);
                if (conversation.getMessageList().onPushSysMessage(conversation.getConversationId(), msgs, model.getUnreadCount())) {
                    model.setUnReadCount(model.getUnreadCount() + 1);
                }
                conversation.updateContactSysConversation(model.getUnreadCount(), true,
                        YWConversationType.Custom.getValue(), (int) msg.getTime(), msg);
                mConversationListModel.updateConversation(conversation);
                notifyTotalUnreadChange();
            }
        });
    }

    @Override
    public void onRecommendFriend(List<FriendRecommendItem> items, boolean isAll) {
    }
}

