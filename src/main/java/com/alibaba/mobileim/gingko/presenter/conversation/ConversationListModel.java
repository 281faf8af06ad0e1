/*
 * Keeps an ordered in-memory list of the account's conversations in step with the local
 * conversation and message tables, and with a custom-conversation service. loadConversations reads
 * the conversation table in pages. It turns each row into a typed conversation object and folds
 * sub-account chats into shop conversations. It then posts the result to the main thread, where
 * list and distinct are rebuilt. Later changes arrive through updateConversation,
 * mergeConversations, updateContent and the remove methods, and most of these end with
 * notifyUpdate. Conversations built here get this object as their list listener and call back
 * through onSelfAdded and onSelfRemoved.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.WXConversationsConstract;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.message.MessageList;
import com.alibaba.mobileim.gingko.presenter.message.MsgPacker;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Serves as the list listener passed to each conversation constructed in this class, so a
 * conversation's own add or remove reaches updateConversation or removeConversation.
 */
public class ConversationListModel implements IConversation.IConversationListListener {
    private static final String TAG = "ConversationListModel";
    /**
     * Tops come first, ordered by set-top time with the newest first. The rest follow by latest
     * time, newest first. add and mergeConversations keep this order, and getList hands out this
     * same instance.
     */
    private List<IConversation> list = new ArrayList<>();

    /**
     * Ids of the conversations held in list. updateConversation checks it to choose between insert
     * and update, so it must be cleared or pruned whenever list is.
     */
    private Set<String> distinct = new HashSet<>();
    private WangXinAccount mWxAccount;
    private EgoAccount mWxContext;
    private Context mContext;
    private IConversationModelListener mListener;
    /**
     * Bound to the main looper, so the list rebuild at the end of loadConversations runs on the
     * main thread whichever thread did the database reads.
     */
    private Handler handler;
    private IContactManager mContactManager;
    private ITribeManager mTribeManager;

    /**
     * Page size of the paged conversation read. For example, 1200 stored rows are read at offsets
     * 0, 500 and 1000, and the last page of 200 rows ends the loop.
     */
    private static final int MAX_LOCAL_READ_COUNT = 500;

    /**
     * Caches the account's context and its contact and tribe managers once. Every later lookup and
     * database call uses these cached references.
     */
    public ConversationListModel(Context context, WangXinAccount account) {
        handler = new Handler(Looper.getMainLooper());
        mWxAccount = account;
        mWxContext = account.getWXContext();
        mContext = context;
        mContactManager = account.getContactManager();
        mTribeManager = account.getTribeManager();
    }

    /**
     * Parses the conversation's extra data as a JSON object, or starts an empty one when the extra
     * data is empty. It then sets or overwrites the conversationName key with the current name and
     * returns the serialized JSON.
     */
    private String getExtraData(IConversation i) {
        String extra = i.getExtraData();
        JSONObject json = null;
        if (!TextUtils.isEmpty(extra)) {
            json = JSONObject.parseObject(extra);
        } else {
            json = new JSONObject();
        }
        json.put("conversationName", i.getConversationName());
        return json.toString();
    }

    /**
     * Only the first element of sortTypes is read. Rows are turned into conversation objects and
     * written back into the tables when sub-account chats are merged. The finished batch replaces
     * list on the main thread, so callers see the new contents only after the posted runnable
     * runs.
     */
    public void loadConversations(ConversationType.SortType[] sortTypes) {
        WxLog.d(TAG, "loadConversations() called with: sortType = [" + sortTypes + "]");
        Cursor c = null;
        Cursor m = null;
        int count = 0;
        int readCount = 0;
        final List<Conversation> conversations = new ArrayList<Conversation>();
        Set<String> uidSet = new HashSet<String>();
        // uidSet lives outside this loop, so duplicate and merge detection also works across page
        // boundaries.
        do {
            try {
                // time_des sorts top rows first and then by message time. Any other sort type
                // falls back to _id descending and uses the context id without the account
                // fallback.
                if (sortTypes[0] == ConversationType.SortType.time_des) {
                    String id;
                    // The id comes from the context first, then from the current account. If both
                    // are missing it is null.
                    if (!TextUtils.isEmpty(mWxContext.getID())) {
                        id = mWxContext.getID();
                    } else if (WangXinApi.getInstance().getAccount() != null) {
                        id = WangXinApi.getInstance().getAccount().getAccount();
                    } else {
                        id = null;
                    }
                    // A missing id is reported as an analytics event, and the query still runs
                    // with that id.
                    if (TextUtils.isEmpty(id)) {
                        Properties properties = new Properties();
                        properties.setProperty("wxLoadConversation", "id is null");
                        TBS.Ext.commitEvent("WxLogisticsIdInfo", properties);
                    }
                    // SQLite's "limit offset,count" syntax is appended to the sort clause, so each
                    // pass reads MAX_LOCAL_READ_COUNT rows starting at count.
                    c = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                            Uri.withAppendedPath(WXConversationsConstract.Conversations.CONTENT_URI, id), null, null, null,
                            "top desc,messageTime desc"
                                    + " limit " + count + "," + MAX_LOCAL_READ_COUNT);
                } else {
                    c = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                            Uri.withAppendedPath(WXConversationsConstract.Conversations.CONTENT_URI, mWxContext.getID()), null, null, null,
                            "_id desc" + " limit " + count + "," + MAX_LOCAL_READ_COUNT);
                }

                // Reset before reading, so a null cursor leaves it at 0 and stops the paging loop.
                readCount = 0;
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        final ConversationModel model = new ConversationModel(c);
                        WxLog.d(TAG, "loadConversations: " + model.getConversationId());
                        //被跳过的会话不再查询最后一条消息
                        boolean skipped = false;
                        // This do/while(false) runs once. Each break exits it early: rows added,
                        // merged or dropped all leave here. skipped only decides whether the
                        // latest-message lookup below runs.
                        do {
                            // Rows of an unsupported type produce no conversation and skip the
                            // latest-message query.
                            if (!model.isSupportConversation()) {
                                skipped = true;
                                break;
                            }
                            if (model.getConversationType() == ConversationType.WxConversationType.P2P) {
                                String oldUid = model.getConversationId();
                                if ("cnhhupan旺信团队".equals(oldUid)) {//跳过旺信团队的单聊会话
                                    skipped = true;
                                    break;
                                }
                                // The id is mapped to its main account id. When the two differ,
                                // the row belongs to a sub-account and is folded into the main
                                // account's shop conversation.
                                String uid = AccountUtils.getMainAccouintId(oldUid);
                                IWxContact contact = mContactManager.getContact(uid);
                                if (contact != null && contact.isBlocked()) {//黑名单
                                    break;
                                }

                                if (!TextUtils.equals(oldUid, uid)) {
                                    ContentValues messageValues = new ContentValues();
                                    messageValues.put("conversationId", uid);
                                    // The sub-account's messages are moved first, so they show up
                                    // under the main id whichever branch follows.
                                    DataBaseUtils.updateValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mWxContext.getEgoId(),
                                            "conversationId=?", new String[] { oldUid }, messageValues);

                                    // This is the first row for this main id. Any existing row
                                    // with the main id is deleted, so renaming the sub-account row
                                    // cannot leave two rows with the same conversationId.
                                    if (uidSet.add(uid)) {
                                        DataBaseUtils.deleteValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI, mWxContext.getEgoId(),
                                                "conversationId=?", new String[] { uid });
                                        ContentValues values = new ContentValues();
                                        values.put("conversationId", uid);
                                        DataBaseUtils.updateValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI, mWxContext.getEgoId(),
                                                "conversationId=?", new String[] { oldUid }, values);

                                        // The in-memory model follows the renamed row. It takes
                                        // the main id and becomes a shop conversation.
                                        model.setConversationId(uid);
                                        model.setConversationType(ConversationType.WxConversationType.SHOP);
                                        ShopConversation conversation = new ShopConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                        conversations.add(conversation);
                                    } else {//合并已处理过的会话、删除旧会话
                                        appendId(model, uid, conversations);

                                        // The main id already has a conversation, so this row is
                                        // merged into it by appendId. The sub-account row is then
                                        // deleted from the table.
                                        DataBaseUtils.deleteValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI, mWxContext.getEgoId(),
                                                "conversationId=?", new String[] { oldUid });
                                    }

                                    // Leaves the type switch, so a rewritten sub-account row is
                                    // never also added by the duplicate check below.
                                    break;
                                }
                                if (!uidSet.add(oldUid)) {//过滤重复会话
                                    appendId(model, uid, conversations);
                                    break;
                                }

                                // A P2P chat with a known seller becomes a shop conversation.
                                // Unknown contacts and non-sellers stay plain P2P.
                                if (contact != null && contact.isSeller()) {
                                    ShopConversation conversation = new ShopConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                    conversations.add(conversation);
                                } else {
                                    P2PConversation conversation = new P2PConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                    conversations.add(conversation);
                                }
                            } else if (model.getConversationType() == ConversationType.WxConversationType.SHOP) {
                                IWxContact contact = mContactManager.getContact(model.getConversationId());
                                if (contact != null && contact.isBlocked()) {//黑名单
                                    break;
                                }
                                // The id joins uidSet, so a servant's chat listed after this row is
                                // merged into its conversation; one listed before it already became
                                // the shop's conversation, and this row is merged into that.
                                if (!uidSet.add(model.getConversationId())) {
                                    appendId(model, model.getConversationId(), conversations);
                                    break;
                                }
                                ShopConversation conversation = new ShopConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                conversations.add(conversation);
                            } else if (model.getConversationType() == ConversationType.WxConversationType.Tribe) {
                                TribeConversation conversation = new TribeConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                conversations.add(conversation);
                            } else if (model.getConversationType() == ConversationType.WxConversationType.SysFrdReq) {
                                ContactSysConversation conversation = new ContactSysConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                conversations.add(conversation);
                            } else if (model.getConversationType() == ConversationType.WxConversationType.SysTribe) {
                                TribeSysConversation conversation = new TribeSysConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                conversations.add(conversation);
                            } else if (model.getConversationType() == ConversationType.WxConversationType.Plugin) {
                                // Subscription-type plugins are listed only while their
                                // subscription config is absent or marked subscribed. Unsubscribed
                                // ones are skipped and get no latest-author lookup.
                                PluginConversation conversation = new PluginConversation(mWxAccount, ConversationListModel.this, model, mContext);
                                if (SubscribeMsg.isSubmsgType((int) conversation.getPluginId())) {
                                    SubMsgConfig config = MsgConfigManager.getInstance().querySubMsgConfigById(
                                            SubscribeMsg.getServerSubMsgId((int) conversation.getPluginId()));
                                    if (config == null || config.isSubscribed) {
                                        conversations.add(conversation);
                                    } else {
                                        skipped = true;
                                    }
                                } else {
                                    conversations.add(conversation);
                                }
                            } else if (model.getConversationType() == ConversationType.WxConversationType.Public) {
                                // Of the public rows, only the one fixed id compared here is
                                // listed. Any other public row adds nothing to the result.
                                if ("cnpublic旺信团队".equals(model.getConversationId())) {
                                    conversations.add(new PubConversation(mWxAccount, ConversationListModel.this, model, mContext));
                                }
                            } else if (model.getConversationType() == ConversationType.WxConversationType.Phone) {
                                // Phone rows are listed only when the contact manager knows the
                                // number.
                                IWxContact contact = mContactManager.getContact(model.getConversationId());
                                if (contact != null) {
                                    conversations.add(new PhoneConversation(mWxAccount, ConversationListModel.this, model, mContext));
                                }
                            }
                        } while (false);

                        // The newest message of the conversation supplies the author of the last
                        // message, and the author's display name is resolved from that id.
                        if (!skipped) {
                            try {
                                // A query limited to one row in time-descending order returns just
                                // the newest message, or no row for an empty conversation. In that
                                // case the author stays unset.
                                m = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                                        Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, mWxContext.getID()), null,
                                        "conversationId=?", new String[] { model.getConversationId() }, "time desc limit 1");
                                if (m != null && m.moveToFirst()) {
                                    Message message = new Message(m);
                                    model.setLatestAuthorId(message.getAuthorId());
                                }
                            } finally {
                                // The message cursor is closed in finally and set back to null,
                                // because m is reused for each row of the outer cursor.
                                if (m != null) {
                                    m.close();
                                    m = null;
                                }
                            }
                            // Tribe authors are named through the tribe manager using the tribe
                            // id. All other authors take the contact's show name, and they stay
                            // unnamed when the contact is unknown.
                            if (!TextUtils.isEmpty(model.getLatestAuthorId())) {
                                if (model.getConversationType() == ConversationType.WxConversationType.Tribe) {
                                    model.setLatestAuthorName(mTribeManager.getTribeShowName(model.getTribeId(), model.getLatestAuthorId()));
                                } else {
                                    IWxContact contact = mContactManager.getContact(model.getLatestAuthorId());
                                    if (contact != null) {
                                        model.setLatestAuthorName(contact.getShowName());
                                    }
                                }
                            }
                        }
                        c.moveToNext();
                    }
                    // A full page (count equal to MAX_LOCAL_READ_COUNT) means more rows may
                    // follow. A shorter page ends the loop.
                    readCount = c.getCount();
                }
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
            // The offset moves by one page. It grows even after the final page, but that value is
            // never used again.
            count += MAX_LOCAL_READ_COUNT;
        } while (readCount >= MAX_LOCAL_READ_COUNT);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // list and distinct are cleared together here on the main thread, so the rebuilt
                // list holds only this batch.
                list.clear();
                distinct.clear();
                for (IConversation conversation : conversations) {
                    // Conversations other than P2P, shop, tribe or the public-id range are
                    // mirrored to the core's custom-conversation service. When the core is
                    // missing, the error hook is called instead.
                    if (conversation.getConversationType() != ConversationType.WxConversationType.P2P && conversation.getConversationType() != ConversationType.WxConversationType.SHOP
                            && conversation.getConversationType() != ConversationType.WxConversationType.Tribe && !AccountUtils.isCnPublicUserId(conversation.getConversationId())) {
                        YWCustomConversationUpdateModel custom = new YWCustomConversationUpdateModel();
                        custom.setContent(conversation.getContent());
                        custom.setIdentity(conversation.getConversationId());
                        // The latest time is multiplied by 1000 for the custom service. For
                        // example, 12 becomes 12000.
                        custom.setLastestTime(conversation.getLatestTime() * 1000L);
                        custom.setUnreadCount(conversation.getUnreadCount());
                        custom.setExtraData(getExtraData(conversation));
                        custom.setTop(conversation.getTopTime());
                        if (mWxAccount.getYWIMCore() != null) {
                            mWxAccount.getYWIMCore().getConversationService().updateOrCreateCustomConversation(custom);
                        } else {
                            Util.resolveNoCoreInWxAccountError();
                        }
                    }
                    // Only ids not yet in distinct are added. distinct is cleared together with
                    // list.
                    if (distinct.add(conversation.getConversationId())) {
                        list.add(conversation);
                    }
                    // Conversations in the public-id range are added and then removed right away.
                    // removeConversation also deletes their conversation row and messages from the
                    // database.
                    if (AccountUtils.isCnPublicUserId(conversation.getConversationId())) {
                        removeConversation(conversation.getConversationId());
                    }
                }
                // Listeners are notified once, after the whole batch is in place.
                notifyUpdate();
            }
        });
    }

    /**
     * Finds the conversation whose id equals uid and prepends this row's id to its contact ids.
     * For example, ["a","b"] plus row "c" gives ["c","a","b"]. This row's unread count is added to
     * it. When no conversation matches uid, nothing happens.
     */
    private void appendId(ConversationModel model, String uid, List<Conversation> conversations) {
        for (int i = 0, length = conversations.size(); i < length; i++) {
            Conversation conversation = conversations.get(i);
            if (conversation.getConversationId().equals(uid)) {
                String[] ids = conversation.getContactLids();
                String[] lids = null;
                if (ids == null) {
                    lids = new String[] { model.getConversationId() };
                } else {
                    int nLength = ids.length;
                    lids = new String[nLength + 1];
                    lids[0] = model.getConversationId();
                    System.arraycopy(ids, 0, lids, 1, nLength);
                }
                if (conversation.getConversationType() == ConversationType.WxConversationType.SHOP) {
                    conversation.getConversationModel().setUserIds(lids);
                    // Unread counts add up. For example, a shop conversation at 3 merged with a
                    // row at 2 ends at 5, and the sum is persisted.
                    conversation.getConversationModel().setUnReadCount(conversation.getConversationModel().getUnreadCount() + model.getUnreadCount());
                    conversation.updateToDB();
                } else {//原会话不是店铺会话时，变更为店铺会话
                    ConversationModel conversationModel = conversation.getConversationModel();
                    conversationModel.setUserIds(lids);
                    conversationModel.setConversationType(ConversationType.WxConversationType.SHOP);
                    conversationModel.setUnReadCount(conversationModel.getUnreadCount() + model.getUnreadCount());
                    // The P2P object is swapped for a ShopConversation that wraps the same model
                    // at the same index. Earlier entries keep their positions, and the stored row
                    // is rewritten with the shop type.
                    conversations.remove(i);
                    conversation.updateToDB();
                    conversations.add(i, new ShopConversation(mWxAccount, ConversationListModel.this, conversationModel, mContext));
                }
                // Only the first conversation with a matching id is updated.
                break;
            }
        }
    }

    /**
     * Returns the live list instead of a copy. Changes made through this model show up in it, and
     * callers that edit it bypass distinct.
     */
    public List<IConversation> getList() {

        return list;
    }

    /**
     * Marks the conversation as no longer temporary and then inserts or updates it. A new id is
     * inserted into the database and placed in sorted order. A known id has its old entry removed
     * and is placed again with its current times, then its row is rewritten.
     */
    public void updateConversation(Conversation conversation) {
        conversation.setTemp(false);
        if (distinct.add(conversation.getConversationId())) {
            conversation.insertToDB();
            add(conversation);
        } else {
            // When list is empty but distinct already holds the id, the conversation is only
            // written to the database and is not added to list.
            if (list.size() > 0) {
                int length = list.size();

                for (int i = 0; i < length; i++) {
                    IConversation conversation1 = list.get(i);
                    if (conversation1.getConversationId().equals(conversation.getConversationId())) {
                        list.remove(i);
                        break;
                    }
                }
                // The conversation is placed again through add, so a changed latest time or top
                // flag moves it to its sorted position.
                add(conversation);
            }
            conversation.updateToDB();
        }
        {
            // Same mirroring rule as in loadConversations, except conversations in the public-id
            // range are mirrored here too.
            if (conversation.getConversationType() != ConversationType.WxConversationType.P2P && conversation.getConversationType() != ConversationType.WxConversationType.SHOP
                    && conversation.getConversationType() != ConversationType.WxConversationType.Tribe) {
                WxLog.d(TAG, "updateConversation: " + conversation.getConversationId());
                YWCustomConversationUpdateModel custom = new YWCustomConversationUpdateModel();
                custom.setContent(conversation.getContent());
                custom.setIdentity(conversation.getConversationId());
                custom.setLastestTime(conversation.getLatestTime() * 1000L);
                custom.setUnreadCount(conversation.getUnreadCount());
                custom.setExtraData(getExtraData(conversation));
                custom.setTop(conversation.getTopTime());
                if (mWxAccount.getYWIMCore() != null) {
                    mWxAccount.getYWIMCore().getConversationService().updateOrCreateCustomConversation(custom);
                } else {
                    Util.resolveNoCoreInWxAccountError();
                }
            }

        }
        notifyUpdate();
    }

    /**
     * 获取内存中的会话，没有时返回null
     */
    public IConversation getConversation(String conversationId) {
        // A linear scan of list in display order. The first conversation with an equal id is
        // returned.
        for (IConversation conversation : list) {
            if (conversation.getConversationId().equals(conversationId)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Removes the first conversation with this id from memory and deletes its custom-service
     * entry. It also deletes its database row and all its messages. The message cache is rebuilt
     * even when no conversation matched.
     */
    public void removeConversation(String conversationId) {

        // The id leaves distinct even when it is not in list, so a later updateConversation with
        // this id inserts again.
        distinct.remove(conversationId);
        for (int i = 0, length = list.size(); i < length; i++) {
            IConversation conversation = list.get(i);
            if (conversation.getConversationId().equals(conversationId)) {
                list.remove(i);

                {
                    // Only the types mirrored to the custom service are deleted there. The
                    // service's own lookup by id finds the entry to delete.
                    if (conversation.getConversationType() != ConversationType.WxConversationType.P2P && conversation.getConversationType() != ConversationType.WxConversationType.SHOP
                            && conversation.getConversationType() != ConversationType.WxConversationType.Tribe) {
                        if (mWxAccount.getYWIMCore() != null) {
                            mWxAccount.getYWIMCore().getConversationService()
                                    .deleteConversation(mWxAccount.getYWIMCore().getConversationService().getCustomConversation(conversation.getConversationId()));
                        } else {
                            Util.resolveNoCoreInWxAccountError();
                        }
                    }

                }
                // Listeners are notified before the database rows are deleted. The cast means
                // every conversation in list must be a Conversation.
                notifyUpdate();
                ((Conversation) conversation).deleletFromDB();
                // All messages with this conversationId are deleted for the account, not just the
                // conversation row.
                DataBaseUtils.deleteValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mWxContext.getID(), "conversationId=?", new String[] { conversation.getConversationId() });
                break;
            }
        }
        // The message cache is rebuilt from the current account, so cached messages of deleted
        // conversations are dropped.
        updateMsgCache();
    }

    /**
     * Rebuilds the cached messages for the current account's id. When no account exists, it uses
     * the empty string as the user id.
     */
    private void updateMsgCache(){
        IWangXinAccount mWangXinAccount = WangXinApi.getInstance().getAccount();
        String userId = "";
        if (mWangXinAccount != null)
            userId = mWangXinAccount.getLid();
        MessageList.initCacheMessage(IMChannel.getApplication(), userId);
    }

    /**
     * Empties memory and notifies listeners first. It then deletes every conversation, message and
     * plugin-notification row stored under the account's id, and refreshes the message cache.
     */
    public void removeAllConversation() {
        distinct.clear();
        list.clear();
        notifyUpdate();

        DataBaseUtils.deleteValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI, mWxContext.getID(), null, null);
        DataBaseUtils.deleteValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mWxContext.getID(), null, null);
        DataBaseUtils.deleteValue(mContext, WXPluginsConstract.PluginNotifys.CONTENT_URI, mWxContext.getID(), null, null);
        updateMsgCache();
    }

    /**
     * 将conversation按置顶和时间顺序插入列表中
     */
    public void add(IConversation conversation) {

        // Both conversation and every list entry must be Conversation instances, because the casts
        // here throw otherwise.
        ConversationModel c1 = ((Conversation) conversation).getConversationModel();
        int i = 0;
        final int size = list.size();
        // The scan finds the first slot where the new item outranks the existing one. A top item
        // goes before the first top item with an older set-top time, or before the first non-top
        // item. A non-top item passes all tops and goes before the first item with a smaller
        // latest time. Items that tie go after existing equals. For example, times 50, 30, 10 with
        // a new 30 give 50, 30, new 30, 10.
        for (; i < size; i++) {
            IConversation sTemp = list.get(i);
            ConversationModel c2 = ((Conversation) sTemp).getConversationModel();
            if (c1.isTop() && c2.isTop()) {
                if (c1.getSetTopTime() > c2.getSetTopTime()) {
                    list.add(i, conversation);
                    break;
                }
            } else if (c1.isTop() && !c2.isTop()) {
                list.add(i, conversation);
                break;
            } else if (!conversation.isTop() && c2.isTop()) {

            } else if (conversation.getLatestTime() > sTemp.getLatestTime()) {
                list.add(i, conversation);
                break;
            }
        }

        // When no slot was found, the item goes at the end.
        if (i == size) {
            list.add(conversation);
        }
    }

    /**
     * Merges conversations from another source into list. Only P2P, shop and public models are
     * used. Unknown ids are inserted into the database. Known ids have their contact ids combined
     * and their time and content refreshed when the incoming one is newer. Inserted and moved
     * items are collected in cs and placed into the non-top part of list by latest time.
     */
    public void mergeConversations(List<ConversationModel> sCs) {
        if (sCs != null && sCs.size() > 0) {

            List<IConversation> cs = new ArrayList<IConversation>();

            for (int i = 0, size = sCs.size(); i < size; i++) {
                ConversationModel model = sCs.get(i);
                Conversation conversation = null;

                // Any other conversation type is skipped and leaves list and the database
                // unchanged.
                if (model.getConversationType() == ConversationType.WxConversationType.P2P) {
                    conversation = new P2PConversation(mWxAccount, this, model, mContext);
                } else if (model.getConversationType() == ConversationType.WxConversationType.SHOP) {
                    conversation = new ShopConversation(mWxAccount, this, model, mContext);
                } else if (model.getConversationType() == ConversationType.WxConversationType.Public) {
                    conversation = new PubConversation(mWxAccount, this, model, mContext);
                } else {
                    continue;
                }

                Conversation localConversation = (Conversation) getConversation(model.getConversationId());
                // A conversation not yet in list is written to the database now and placed into
                // list by the merge step below.
                if (localConversation == null) {
                    cs.add(conversation);
                    conversation.insertToDB();
                } else {
                    // When either side is a shop, the contact ids are combined. Local order is
                    // kept, and each server id is moved to the end. For example, local [b,a] with
                    // server [b,c] gives [a,b,c]. A local side with no ids takes the server ids as
                    // they are.
                    if (localConversation.getConversationType() == ConversationType.WxConversationType.SHOP || conversation.getConversationType() == ConversationType.WxConversationType.SHOP) {
                        String[] serverLids = conversation.getContactLids();
                        String[] localLids = localConversation.getContactLids();
                        List<String> lids = new ArrayList<String>();
                        if (localLids == null) {
                            localConversation.getConversationModel().setUserIds(serverLids);
                        } else {
                            for (String lid : localLids) {
                                lids.add(lid);
                            }
                            if (serverLids != null) {
                                for (String lid : serverLids) {
                                    lids.remove(lid);
                                    lids.add(lid);
                                }
                            }
                            localConversation.getConversationModel().setUserIds(lids.toArray(new String[lids.size()]));
                        }
                    }
                    // A local P2P chat that the server reports as a shop takes the server's time
                    // and content if the server's are newer. The new shop object then takes over
                    // the local object's model, listeners and message list.
                    if (localConversation.getConversationType() == ConversationType.WxConversationType.P2P
                            && conversation.getConversationType() == ConversationType.WxConversationType.SHOP) {//单聊合并为店铺会话
                        if (localConversation.getLatestTime() < conversation.getLatestTime()) {
                            localConversation.getConversationModel().setMessageTime(conversation.getLatestTime());
                            localConversation.getConversationModel().setContent(conversation.getContent());
                        }
                        // The local object is removed from list. distinct keeps the id, because
                        // the replacing shop object carries the same id and is queued in cs.
                        list.remove(localConversation);
                        replaceConversation(conversation, localConversation);
                        cs.add(conversation);
                    } else {
                        if (localConversation.getLatestTime() < conversation.getLatestTime()) {
                            // A top conversation stays where it is, since its position depends on
                            // set-top time. A non-top one is removed and queued so it can move to
                            // its new time-based position.
                            if (!localConversation.isTop()) {
                                list.remove(localConversation);
                                cs.add(localConversation);
                            }

                            localConversation.getConversationModel().setMessageTime(conversation.getLatestTime());
                            localConversation.getConversationModel().setContent(conversation.getContent());
                            localConversation.updateToDB();
                        }
                    }
                }
            }
            // pos ends as the number of top conversations at the head of list. Queued items are
            // placed only after them.
            int pos = 0;
            for (IConversation con : list) {
                if (con.isTop()) {
                    pos++;
                } else {
                    break;
                }
            }
            int cSize = cs.size();
            int j = 0;
            if (cSize > 0) {
                // cs is placed into the non-top part of list, which assumes cs is in descending
                // time order. Each queued item goes before the first existing item whose latest
                // time is less than or equal to its own. For example, list [50,20] with cs [30,10]
                // gives [50,30,20], and 10 is left for the step below. The index and size are
                // bumped after each insert so the loop keeps pointing at the same existing item.
                for (int oPos = pos, olSize = list.size(); oPos < olSize; oPos++) {
                    IConversation modelA = list.get(oPos);
                    while (j < cSize) {
                        IConversation modelB = cs.get(j);
                        if (modelA.getLatestTime() <= modelB.getLatestTime()) {
                            list.add(oPos, modelB);
                            distinct.add(modelB.getConversationId());
                            ++j;
                            ++oPos;
                            ++olSize;
                        } else
                            break;
                    }
                    if (j == cSize) break;
                }
            }
            // Queued items older than everything in list are appended in cs order. Their ids are
            // added to distinct.
            if (j < cSize) {
                for (; j < cSize; ++j) {
                    IConversation modelB = cs.get(j);
                    list.add(modelB);
                    distinct.add(modelB.getConversationId());
                }
            }
            notifyUpdate();
        }
    }

    /**
     * The target gets the original's references, not copies. Afterwards both objects share the
     * same model, listeners, message list and presenter.
     */
    protected void replaceConversation(Conversation targetConversation, Conversation originalConversation) {
        targetConversation.mConversationListeners = originalConversation.mConversationListeners;
        targetConversation.mConversationListListener = originalConversation.mConversationListListener;
        targetConversation.mConversationModel = originalConversation.mConversationModel;
        targetConversation.mListener = originalConversation.mListener;
        targetConversation.mMessageList = originalConversation.mMessageList;
        targetConversation.mMessagePresenter = originalConversation.mMessagePresenter;
    }

    /**
     * The content is changed only when a Conversation with this id exists, the message has
     * content, and the message is at least as new as the conversation. The content is then
     * formatted by type and persisted. notifyUpdate runs in every case.
     */
    public void updateContent(String conversationId, IMsg msg) {
        IConversation conversation = getConversation(conversationId);
        if (conversation != null && conversation instanceof Conversation && !TextUtils.isEmpty(msg.getContent()) && conversation.getLatestTime() <= msg.getTime()) {
            ((Conversation) conversation).getConversationModel().setContent(Util.getContent(msg, conversation.getConversationType(), mContext));
            ((Conversation) conversation).updateToDB();

            final ConversationModel sM = ((Conversation) conversation).getConversationModel();
            // The latest time is raised only when the message is strictly newer. For an equal
            // time, only the content changes.
            if (sM != null && sM.getLatestTime() < msg.getTime()) {
                sM.setMessageTime(msg.getTime());
            }

        }
        notifyUpdate();
    }

    /**
     * Applies the same rule as the single-message form to each entry, keyed by conversation id.
     * Listeners are notified once at the end, and a null or empty map notifies nobody.
     */
    public void updateContent(Map<String, IMsg> values) {

        if (values != null && !values.isEmpty()) {
            Iterator<Map.Entry<String, IMsg>> iter = values.entrySet().iterator();
            Map.Entry<String, IMsg> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                IConversation conversation = getConversation(entry.getKey());
                IMsg msg = entry.getValue();
                // Messages with subtype 65 or 211 are first unpacked with a new MsgPacker. An
                // unpack that returns null leaves that entry's conversation unchanged.
                if (msg.getSubType() == 65 || msg.getSubType() == 211) {
                    msg = new MsgPacker(mContext, mWxContext.getID()).unpackMessage(msg, null);
                }
                if (conversation != null && msg != null && conversation instanceof Conversation && !TextUtils.isEmpty(msg.getContent()) && conversation.getLatestTime() <= msg.getTime()) {
                    ((Conversation) conversation).getConversationModel().setContent(Util.getContent(msg, conversation.getConversationType(), mContext));
                    ((Conversation) conversation).updateToDB();
                    final ConversationModel sM = ((Conversation) conversation).getConversationModel();
                    if (sM != null && sM.getLatestTime() < msg.getTime()) {
                        sM.setMessageTime(msg.getTime());
                    }

                }
            }
            notifyUpdate();
        }
    }

    /**
     * Does nothing while no listener is set. Callers get no delivery of their own.
     */
    protected void notifyUpdate() {
        if (mListener != null) {
            mListener.onItemUpdated();
        }

    }

    /**
     * Only one listener is held. Setting a new one replaces the old one, and removeListener turns
     * notifications off.
     */
    public void setListener(IConversationModelListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    /**
     * Called by a conversation that added itself. It must be a Conversation, and it follows
     * updateConversation's insert-or-update path.
     */
    @Override
    public void onSelfAdded(IConversation conversation) {
        updateConversation((Conversation) conversation);
    }

    /**
     * Called by a conversation that removed itself. Removal goes through removeConversation by id,
     * so its database row and messages are deleted too.
     */
    @Override
    public void onSelfRemoved(IConversation conversation) {
        removeConversation(conversation.getConversationId());
    }

    /**
     * notifyUpdate calls onItemUpdated after each list or content change made by this model.
     */
    public interface IConversationModelListener {
        public void onItemLoaded();

        public void onItemUpdated();
    }

}
