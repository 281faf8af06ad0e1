/*
 * Keeps an account's in-memory, sorted conversation list in step with the local conversation and
 * message tables. loadConversations reads pages of at most 20 rows, turns each row into a typed
 * conversation (folding single chats that map to a shop into that shop), fills in each one's
 * newest message and adds unseen ids to the list; each later call continues below the time the
 * previous page reached. updateConversation, updateConversationPosition, mergeConversations,
 * updateContent and the remove methods then edit list entries and their database rows, and the
 * distinct id set tells new ids from known ones. Pinned conversations come first, newest pin time
 * first, and the rest follow by latest operation time, both in add and in the full sort. Changes
 * are reported through notifyUpdate, which tells the listener and records the largest list size
 * seen.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSystemConversation;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.CloudTimeLineManager;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.mobileim.gingko.presenter.message.MsgPacker;
import com.alibaba.mobileim.utility.DoubleCacheList;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationListModel implements IConversation.IConversationListListener {
    private final static String TAG = "ConversationListModel";
    /**
     * Its getID() selects the message packer and scopes the database calls in
     * removeAllConversation, hasDeleted and updateContent; other paths use mWxAccount.getLid().
     */
    private EgoAccount mWxContext;

    private Context mContext;
    private IConversationModelListener mListener;
    /**
     * Every use casts this to DoubleCacheList; loadConversations and mergeConversations sort it
     * under getCacheLock() and call sync() after leaving the lock, and getConversation scans it
     * under the same lock.
     */
    private List<YWConversation> list = new DoubleCacheList<YWConversation>();
    /**
     * Ids already placed in the list or written as conversation rows; a false from add is how the
     * load, update, merge and reposition paths tell a known id from a new one.
     * removeConversation(List) and removeAllConversation drop ids from it.
     */
    private Set<String> distinct = new HashSet<String>();
    /**
     * Bound to the main looper, so what loadConversations posts runs on the UI thread whichever
     * thread did the database reads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Account mWxAccount;
    private IContactManager mContactManager;
    /**
     * Largest conversation count recorded so far; -1 means the stored value has not yet been read
     * from preferences.
     */
    private int convCount = -1;
    /**
     * doCountTrack does nothing once the current time reaches this millisecond value.
     */
    private long endTime = 1497888000000l;
    /**
     * Preference key prefix; the account lid is appended so each account keeps its own count.
     */
    private static String KEY = "covCountKey";
    /**
     * Page size for each loadConversations query and the initial capacity of its model list.
     */
    private static final int MAX_LOCAL_READ_COUNT = 20;
    /**
     * Zero until the first page is read, so the first query has no time bound; after that each
     * page asks for rows at or below it. The bound is inclusive, so a boundary row can come back
     * again, and distinct then drops it.
     */
    private long mMinMsgTime;   //最近一次从本地获取获取的消息的时间
    /**
     * Kept current only by mUnreadCountChangeListener, which adds each reported change to it.
     */
    private int mTotalUnreadCount;  //未读消息数量
    private MsgPacker mPacker;
    /**
     * Time of the last monitor report; starting at 0 lets the first doCountTrack run report at
     * once.
     */
    private long lastTime;

    /**
     * Takes the context, contact manager and message packer from the account once; nothing is
     * loaded until loadConversations runs.
     */
    public ConversationListModel(Context context, Account account){
        this.mWxAccount = account;
        mWxContext = account.getWXContext();
        mContext = context;
        mContactManager = account.getContactManager();
        mPacker = MsgPacker.getMsgPacker(mWxContext.getID());
    }

    /**
     * Entry with no callback; the listener still hears of the result through notifyUpdate.
     */
    void loadConversations(final String userid) {
        loadConversations(userid, null);
    }

    /**
     * Runs the database work on the calling thread and posts only the notification to the main
     * thread. Each call reads one page, so repeated calls walk down the table; conversations whose
     * ids are already in distinct are skipped, not replaced.
     */
    private void loadConversations(final String userid, final IWxCallback result) {
        WxLog.d(TAG, "loadConversations() called with: userid = [" + userid + "], result = [" + result + "]");
        List<Conversation> tmpList = new ArrayList<Conversation>();   //临时会话列表
        HashSet<String> ids = new HashSet<String>();
        List<ConversationModel> models = new ArrayList<ConversationModel>(MAX_LOCAL_READ_COUNT);
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            // On the first call mMinMsgTime is 0 and the whole table is eligible; later calls
            // limit the query to rows no newer than where the last page ended.
            if (mMinMsgTime > 0) {
                selection = "messageTime<=?";
                selectionArgs = new String[]{String.valueOf(mMinMsgTime)};

            }
            // Pinned rows sort first, then the newest message time; with 25 rows the first call
            // reads the top 20, and the next reads downward from the time of the last conversation
            // built from that page.
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, ConversationsConstract.Conversations.CONTENT_URI, userid, null, selection, selectionArgs, "top desc"+","+"messageTime desc"+" limit "+MAX_LOCAL_READ_COUNT);
            if (cursor != null) {
                // moveToFirst on an empty cursor leaves it after the last row, so the loop body is
                // skipped.
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    // Every row's model is kept, even when it builds no conversation, so the
                    // latest-message pass and the paging fallback see the whole page.
                    ConversationModel conversationModel = new ConversationModel(cursor, mWxAccount);
                    models.add(conversationModel);
                    // Rows whose model reports no support are read but build no conversation.
                    if(conversationModel.isSupportConversation()){
                        if (conversationModel.getConversationType() == YWConversationType.P2P) {
                            handleP2PConversation(tmpList, conversationModel, ids, userid);
                        } else if (conversationModel.getConversationType() == YWConversationType.SHOP) {
                            // A blocked contact hides the shop; a contact that is not known
                            // locally still lets it show.
                            IWxContact contact = mContactManager.getContact(conversationModel.getConversationId());
                            if(contact==null || !contact.isBlocked()) {
                                // The id joins ids, so a servant's chat later in this page is merged
                                // into this conversation; one earlier in it already became the
                                // shop's conversation, and this row is merged into that.
                                if (!ids.add(conversationModel.getConversationId())) {
                                    appendId(conversationModel, conversationModel.getConversationId(), tmpList);
                                } else {
                                    tmpList.add(new ShopConversation(mWxAccount, this, conversationModel, mContext));
                                }
                            }
                        } else if (conversationModel.getConversationType() == YWConversationType.Tribe) {
                            // createTribeConversation returns null when the account has no tribe
                            // manager, and the row is then dropped.
                            Conversation tribeConv = createTribeConversation(conversationModel, YWConversationType.Tribe);
                            if(tribeConv!=null) {
                                tmpList.add(tribeConv);
                            }
                        } else if (conversationModel.getConversationType() == YWConversationType.Custom) {
                            // Only the id sysTribe gets YWSystemConversation; every other custom
                            // id gets CustomConversation.
                            if ("sysTribe".equals(conversationModel.getConversationId())) {
                                tmpList.add(new YWSystemConversation(mWxAccount, this, conversationModel, mContext));
                            } else {
                                tmpList.add(new CustomConversation(mWxAccount, this, conversationModel, mContext));
                            }
                        }
                        else if (conversationModel.getConversationType() == YWConversationType.HJTribe) { //hjtribe
                            // Conversations of this group type never enter tmpList; the
                            // conversation is only handed to the task manager, so this load does
                            // not list it.
                            Conversation exist_hj_conv = createTribeConversation(conversationModel, YWConversationType.HJTribe);
                            TaskReceiverMgr.getInstance().beginTask(3, exist_hj_conv, null);
                        } else if (conversationModel.getConversationType() == YWConversationType.CustomViewConversation){
                            tmpList.add(new CustomViewConversation(mWxAccount, this, conversationModel, mContext));
                        }
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            // A failure while reading ends the page early; rows read before it are still used, and
            // the cursor is closed in finally.
            WxLog.e(TAG, "loadConversations exception=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed and issues one message-table query per model read,
        // including rows that built no conversation.
        for(ConversationModel conversationModel : models){
            //从消息表中补充每个会话的最后一条消息
            setLatestMessage(conversationModel, userid);
            // For tribes the author name shown is the conversation's name; otherwise it is the
            // author id shortened by AccountUtils.
            if(!TextUtils.isEmpty(conversationModel.getLatestAuthorId())){
                if(conversationModel.getConversationType() == YWConversationType.Tribe){
                    conversationModel.setLatestAuthorName(conversationModel.getConversationName());
                }else{
                    conversationModel.setLatestAuthorName(AccountUtils.getShortUserID(conversationModel.getLatestAuthorId()));
                }
            }
        }
        // The paging bound comes from the last built conversation, or from the last row read when
        // a page builds none, for example when every row is blocked or unsupported.
        if (tmpList.size() > 0) {
            mMinMsgTime = tmpList.get(tmpList.size() - 1).getLatestTime();
        } else if (models.size() > 0) {
            mMinMsgTime = models.get(models.size() - 1).getLatestTime();
        }
        // distinct filters ids already shown by an earlier page or added elsewhere;
        // addConversation appends with no ordering and attaches the unread listener, and the sort
        // below fixes the order.
        for (Conversation conversation : tmpList) {
            if (conversation != null && distinct.add(conversation.getConversationId())) {
                addConversation(conversation, -1);
            }
        }
        // The sort runs under the list's cache lock, and sync() is called after the lock is
        // released.
        synchronized (((DoubleCacheList<YWConversation>) list).getCacheLock()) {
            sortConversationList();
        }
        ((DoubleCacheList<YWConversation>) list).sync();

        WxLog.d(TAG, "before handler post");
        // notifyUpdate and the callback run on the main thread; the callback receives the whole
        // list, not just the new page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    WxLog.d(TAG, "loadConversations run: " + list.size());
                }
                notifyUpdate();
                if (result != null) {
                    result.onSuccess(list);
                }
            }
        });
    }

    /**
     * 加载更多
     */
    public void loadMoreConversations(IWxCallback callback){
        // Loads the next page for the current account lid, continuing from mMinMsgTime.
        loadConversations(mWxAccount.getLid(), callback);
    }

    /**
     * 用来处理单聊会话与店铺的问题，单聊会话可能需要转为店铺会话
     */
    private void handleP2PConversation(List<Conversation> tmpList, ConversationModel conversationModel, Set<String>ids, String userid) {
        // Sends a single-chat row to one of three outcomes: dropped, kept as its own P2P or shop
        // conversation, or folded into the shop conversation its id maps to. The fixed id below
        // and rows whose mapped contact is blocked are dropped with no database change.
        String conId = conversationModel.getConversationId();
        // This one id is never listed.
        if ("cnhhupan\u65fa\u4fe1\u56e2\u961f".equals(conId)) {
            return;
        }
        // fetchConversationId maps a chat id to the conversation id it belongs under; equal ids
        // mean the row stays a conversation of its own.
        String newConId = ConversationIdFetcher.fetchConversationId(conId);
        IWxContact origContact = mContactManager.getContact(newConId);
        if(origContact!=null && origContact.isBlocked()){
            return;
        }
        // In every outcome of this branch, messages stored under the old id are first moved to the
        // new id.
        if (!TextUtils.equals(conId,newConId)) {
            //更新消息
            ContentValues uValue = new ContentValues();
            uValue.put("conversationId", newConId);
            DataBaseUtils.updateValue(mContext,
                    Constract.Messages.CONTENT_URI, userid,
                    "conversationId=?",
                    new String[] { conId }, uValue);

            // ids is created fresh in each loadConversations call; a shop conversation shown from
            // an earlier page is in list, and the row is merged into it.
            YWConversation shown = getConversation(newConId);
            // First sighting of the shop id: any stored row already named newConId is deleted so
            // the renamed row does not duplicate it, then this row is renamed, retyped to SHOP and
            // listed.
            if (shown == null && ids.add(newConId)) {
                //删除会话，然后将原有conid保存的会话转入
                DataBaseUtils.deleteValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, userid,
                        "conversationId=?", new String[]{newConId});
                ContentValues values = new ContentValues();
                values.put("conversationId", newConId);
                DataBaseUtils.updateValue(mContext,
                        ConversationsConstract.Conversations.CONTENT_URI, userid,
                        "conversationId=?",
                        new String[]{conId}, values);
                conversationModel.setConversationId(newConId);
                conversationModel.setConversationType(YWConversationType.SHOP);
                tmpList.add(new ShopConversation(mWxAccount, this, conversationModel, mContext));
            } else {
                //是商户，将单聊去除掉
                appendId(conversationModel, newConId, shown == null ? tmpList
                        : new ArrayList<Conversation>(Collections.singletonList((Conversation) shown)));
                // Otherwise the row is merged into the shop conversation already built from this
                // page or already shown, and the stored row under the old id is deleted. A shown
                // conversation is wrapped in a new ArrayList because Collections.singletonList is
                // immutable and appendId may remove and re-add at an index; such a replacement
                // stays in the throwaway list, while the model edits and updateToDB reach the
                // shown conversation.
                DataBaseUtils.deleteValue(mContext,
                        ConversationsConstract.Conversations.CONTENT_URI, userid,
                        "conversationId=?",
                        new String[] {conId});
            }
        } else {
            // A repeat of the same id within this page is merged into the earlier entry; a first
            // sighting becomes a shop when the contact is known as a seller, and a P2P
            // conversation otherwise.
            if (!ids.add(conId)) {
                appendId(conversationModel, newConId, tmpList);
            } else {
                if (origContact!=null && origContact.isSeller()) {
                    tmpList.add(new ShopConversation(mWxAccount, this, conversationModel, mContext));
                } else {
                    tmpList.add(new P2PConversation(mWxAccount, this, conversationModel, mContext));
                }
            }
        }
    }

    /**
     * Fills the model from the newest message not marked deleted, using time ordering with limit
     * 1. No matching row, or a logged query error, leaves the model unchanged.
     */
    private void setLatestMessage(ConversationModel conversationModel, String userId){
        Cursor cursor = null;
        try {
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.Messages.CONTENT_URI,
                    userId, null,
                    "conversationId=? and " +
                            "deleted=?",
                    new String[]{conversationModel.getConversationId(), "0"},
                    "time desc limit 1");


            if (cursor != null && cursor.moveToFirst()) {
                Message message = new Message(cursor);
                conversationModel.setLatestAuthorId(message.getAuthorId());
                conversationModel.setLastestMessage(message);
                // 设置消息去重key
                MessageList.addMessageKey(MessageList.getDistinctKey(message.getConversationId(), message, userId));
            }
        } catch (Exception e) {
            WxLog.e(TAG, "setLatestMessage e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 进行商户id与单聊id的合并
     */
    private void appendId(ConversationModel orig, String id, List<Conversation> tmpList) {
        // Merges orig into the first tmpList entry whose id equals id, putting orig's id ahead of
        // that entry's contact lids and adding the two unread counts. With lids {a, b}, orig id c
        // and unread counts 2 and 3, the result is lids {c, a, b} and unread 5. With no matching
        // entry nothing changes.
        final int size = tmpList.size();
        for (int i = 0; i < size; i++) {
            Conversation conversation = tmpList.get(i);
            if (conversation.getConversationId().equals(id)) {
                String[] ids = conversation.getContactLids();
                String[] ret = null;
                if (ids == null) {
                    ret = new String[] { orig.getConversationId() };
                } else {
                    int len = ids.length;
                    ret = new String[len + 1];
                    ret[0] = orig.getConversationId();
                    for (int j = 0; j < len; j++) {
                        ret[j + 1] = ids[j];
                    }
                }
                // A shop entry is updated in place.
                if (conversation.getConversationType() == YWConversationType.SHOP) {
                    ConversationModel conversationModel = conversation.getConversationModel();
                    conversationModel.setUserIds(ret);
                    conversationModel.setUnReadCount(orig.getUnreadCount()+conversation.getConversationModel().getUnreadCount());
                    conversation.updateToDB();
                } else {
                    // Any other entry is retyped to SHOP and replaced at the same index by a
                    // ShopConversation built on the same model, so tmpList keeps its order; the
                    // database write is made through the old wrapper before the swap.
                    ConversationModel conversationModel = conversation.getConversationModel();
                    conversationModel.setUserIds(ret);
                    conversationModel.setConversationType(YWConversationType.SHOP);
                    conversationModel.setUnReadCount(conversationModel.getUnreadCount()+orig.getUnreadCount());
                    tmpList.remove(i);
                    conversation.updateToDB();
                    tmpList.add(i, new ShopConversation(mWxAccount, this, conversationModel, mContext));
                }
                // Only the first match is merged.
                break;
            }
        }
    }

    /**
     * Returns the live list itself, so callers see later inserts, removals and sorts.
     */
    public List<YWConversation> getList() {
        return list;
    }

    public void updateConversation(Conversation conversation) {
        WxLog.d(TAG, " updateConversation" + conversation);
        // Off the main thread the stack trace is logged and the exception thrown before any state
        // changes.
        if(Looper.myLooper() != Looper.getMainLooper()){
            StringWriter sw = new StringWriter();
            String msg = "updateConversation 方法必须在UI线程调用";
            RuntimeException e = new RuntimeException(msg);
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            WxLog.e(TAG, sw.toString());
            throw e;
        }
        // These group conversations are written to the database and handed to the task manager but
        // never inserted into the list, and no notifyUpdate follows.
        if(conversation.getConversationType() == YWConversationType.HJTribe){
            if(distinct.add(conversation.getConversationId())){
                conversation.insertToDB();
            }else{
                conversation.updateToDB();
            }
            TaskReceiverMgr.getInstance().beginTask(3, conversation, null);
        }
        else {
            conversation.setTemp(false);
            // A new id is inserted into the database and placed at its sorted position.
            if(distinct.add(conversation.getConversationId())){
                WxLog.d(TAG, "updateConversation: add with not in distinct :"+conversation.getConversationId());
                conversation.insertToDB();
                add(conversation, -1);
            }else{
                // A known id is taken out and put back with its old index, so when its time ties
                // with the entry now at that slot it returns to the same place; an id in distinct
                // but absent from the list gets -1 and is placed by order alone.
                if(list.size() > 0){
                    int oldIndex = -1;
                    final int size = list.size();
                    for(int i = 0; i<size; i++) {
                        if(list.get(i).getConversationId().equals(conversation.getConversationId())){
                            oldIndex = i;
                            removeConversation((Conversation) list.get(i));
                            break;
                        }
                    }
                    add(conversation, oldIndex);
                }
                // Updated, not inserted, because distinct already held the id.
                conversation.updateToDB();
            }
            notifyUpdate();
        }
    }

    /**
     * Linear scan under the cache lock; returns the first entry with the id, or null.
     */
    YWConversation getConversation(String cid) {
        synchronized (((DoubleCacheList<YWConversation>) list).getCacheLock()) {
            for(YWConversation conversation : list) {
                if(conversation.getConversationId().equals(cid)) {
                    return conversation;
                }
            }
        }
        return null;
    }

    /**
     * 删除指定ID的会话
     */
    public void removeConversation(String wxid) {
        // Wraps the single id so both forms share one removal path and a single notifyUpdate.
        List<String> wxids = new ArrayList<String>();
        wxids.add(wxid);
        removeConversation(wxids);
    }

    /**
     * 删除指定ID的会话，同时删除其消息
     */
    public void removeConversation(List<String> wxids) {
        // For each id the distinct entry is dropped even when no conversation matches; a match
        // loses the unread listener and its stored row, then its messages, then its list place.
        // Only the first match per id is removed.
        for (String wxid : wxids) {
            distinct.remove(wxid);
            Iterator<YWConversation> itr = list.iterator();
            while (itr.hasNext()) {
                YWConversation conv = itr.next();
                if (conv.getConversationId().equals(wxid)) {
                    ((Conversation) conv).removeUnreadCountChangeListeners(mUnreadCountChangeListener);
                    ((Conversation) conv).deleteFromDB();
                    // With app id 1 the message rows, cloud timeline rows and in-memory timeline
                    // for the id are deleted directly; with any other app id the conversation's
                    // own deleteAllMessage handles it.
                    if( YWChannel.getAppId() ==1 ) {
                        //同时删除消息表中的消息，删除时间表中的消息
                        DataBaseUtils.deleteValue(mContext,
                                Constract.Messages.CONTENT_URI, mWxAccount.getLid(),
                                "conversationId=?", new String[] { wxid });
                        DataBaseUtils.deleteValue(mContext,
                                ContactsConstract.CloudMsgTimeLine.CONTENT_URI, mWxAccount.getLid(),
                                "conversationid=?", new String[] { wxid });
                        CloudTimeLineManager.getInstance(mWxAccount.getLid()).removeTimeLine(wxid);
                    }else {
                        ((Conversation)conv).deleteAllMessage();
                    }
                    itr.remove();
                    break;
                }
            }
        }
        notifyUpdate();
    }

    /**
     * 清除所有会话
     */
    void removeAllConversation() {
        // Memory is cleared and listeners notified before the conversation and message tables for
        // this account id are emptied.
        distinct.clear();
        list.clear();
        notifyUpdate();
        DataBaseUtils.deleteValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxContext.getID(), null, null);
        DataBaseUtils.deleteValue(mContext, Constract.Messages.CONTENT_URI, mWxContext.getID(), null, null);
    }



    /**
     * 按置顶和时间顺序插入一个会话到已有的列表中
     *
     * @param index 原本所在的index，如果是新增的则为-1
     */
    private void add(Conversation conversation, int index) {
        // Inserts at the first slot where the conversation ranks ahead of the entry there,
        // scanning from the top, and appends if there is none. Pinned entries rank by later
        // set-top time, unpinned by later operation time, and an unpinned conversation skips past
        // all pinned ones. Equal times insert only at index, the slot held before removal. With
        // [pinned P, A at 100, B at 50] and unpinned C at 70, index -1: P is skipped, 70 is not
        // above 100 but is above 50, so C goes in at 2, giving [P, A, C, B].
        WxLog.d(TAG, "add() called with: conversation = [" + conversation + "], index = [" + index
                + "]" + "ConversationId = " + conversation.getConversationId());
        final ConversationModel conversationModel = conversation.getConversationModel();
        int len = list.size();
         int i = 0;
        for (; i < len; i++) {
            final YWConversation con = list.get(i);
            ConversationModel cm = ((Conversation) con).getConversationModel();
            if (conversationModel.isTop() && cm.isTop()) {
                if (conversationModel.getSetTopTime() > cm.getSetTopTime()) {
                    addConversation(conversation, i);
                    break;
                } else if (conversationModel.getSetTopTime() == cm.getSetTopTime() && i == index) {
                    addConversation(conversation, i);
                    break;
                }
            } else if (conversationModel.isTop() && !cm.isTop()) {
                addConversation(conversation, i);
                break;
            } else if (!conversation.isTop() && cm.isTop()) {
                continue;
            } else if (conversation.getLatestOperationTime() > con.getLatestOperationTime()) {
                addConversation(conversation, i);
                break;
            } else if (conversation.getLatestOperationTime() == con.getLatestOperationTime() && i == index) {
                addConversation(conversation, i);
                break;
            }
        }
        // i equals len only when no branch broke out, so no earlier slot fits.
        if (i == len) {
            addConversation(conversation, -1);
        }
    }

    /**
     * Insertions made by add and loadConversations pass here, so the conversation reports unread
     * changes into mTotalUnreadCount; the listener is attached before the list insert.
     */
    private void addConversation(Conversation conversation, int index) {
        conversation.addUnreadCountChangeListener(mUnreadCountChangeListener);
        if(index!=-1) {
            list.add(index, conversation);
        }else {
            list.add(conversation);
        }
    }

    /**
     * Counterpart of addConversation: the listener is detached, then the entry is removed by
     * equality; the boolean result is only logged.
     */
    private void removeConversation(Conversation conversation){
        conversation.removeUnreadCountChangeListeners(mUnreadCountChangeListener);
        final boolean result = list.remove(conversation);
        WxLog.d(TAG, "removeConversation id =  " + conversation.getConversationId() + " with result = " + result);
    }
    /**
     * Receiver set by setListener; notifyUpdate calls onItemUpdated on it.
     */
    interface IConversationModelListener {
        void onItemLoaded();
        void onItemUpdated();
    }

    /**
     * Merges conversation models fetched from the server into the local list. The parameter hides
     * the field, so the field is reached as this.list. A null or empty list returns before any
     * change.
     */
    public void mergeConversations(List<ConversationModel> list) {
        //重新拉取到的最近会话需要和本地做合并
    	if(list==null || list.isEmpty()){
    		WxLog.d(TAG, "mergeConversations param is illegal");
    		return;
    	}
    	WxLog.d(TAG, "开始合并最近联系人会话，count = "+list.size());
        List<Conversation> newConversationList = new ArrayList<Conversation>();
    	for(ConversationModel conversationModel : list){
    		// The lookup only sees entries present before this call; new conversations are
    		// collected and added after the loop.
    		Conversation conversation = (Conversation)getConversation(conversationModel.getConversationId());
    		if(conversation == null){
                Conversation cvs = null;
                // Only P2P, SHOP and Tribe models are created; other types are logged and skipped.
                if (conversationModel.getConversationType() == YWConversationType.P2P) {
                    cvs = new P2PConversation(mWxAccount, this, conversationModel, mContext);
                } else if (conversationModel.getConversationType() == YWConversationType.SHOP) {
                    cvs = new ShopConversation(mWxAccount, this, conversationModel, mContext);
                } else if (conversationModel.getConversationType() == YWConversationType.Tribe) {
                    cvs =createTribeConversation(conversationModel, YWConversationType.Tribe);
                } else {
                    WxLog.d(TAG, "unknown cvs type="+conversationModel.getConversationType());
                }
    			if(cvs != null){
    				newConversationList.add(cvs);
                    // New ids are recorded in distinct and written with insert-or-update, since a
                    // stored row may already exist.
                    distinct.add(cvs.getConversationId());
                    cvs.insertOrUpdateToDB();
    			}
    			continue;
    		}else{
    			// The local time only moves forward; a fetched time earlier than the local one is
    			// ignored.
    			if(conversation.getLatestTime() < conversationModel.getLatestTime()){
                    conversation.getConversationModel().setMessageTime(conversationModel.getLatestTime());
    			}
                // A pinned remote model passes on its set-top time; an unpinned one unpins the
                // local conversation.
                if(conversationModel.isTop()==true){
                    conversation.getConversationModel().setSetTopTime(conversationModel.getSetTopTime());
                }else{
                    conversation.setTop(false);
                }
    			//使用拉取到的未读数量
                conversation.getConversationModel().setUnReadCount(conversationModel.getUnreadCount());
                conversation.updateToDB();
    		}
    	}
        // New conversations are appended under the cache lock and the whole list is re-sorted,
        // then synced once the lock is left.
        synchronized (((DoubleCacheList<YWConversation>) this.list).getCacheLock()) {
            ((DoubleCacheList<YWConversation>)this.list).addAll(newConversationList);
            sortConversationList();
        }
        ((DoubleCacheList<YWConversation>) this.list).sync();
    	//最近联系人再次更新，可能导致会话列表顺序洗牌，需要刷新界面
    	notifyUpdate();
    	//最近联系人信息更新后需要通知会话的监听者们
    	Set<IYWConversationUnreadChangeListener> lis = mWxAccount.getConversationManager().getTotalConversationUnreadChangeListeners();
    	// Each total-unread listener is told once after the merge, since fetched unread counts
    	// replaced the local ones.
    	if(lis!=null && lis.size()>0) {
    		for(IYWConversationUnreadChangeListener listener : lis) {
    			listener.onUnreadChange();
    		}
    	}
    }

    /**
     * Moves orig's listener, model, message list and presenter references onto cvs so cvs stands
     * in for it; the objects are shared, not copied, and nothing is added to or removed from the
     * list here.
     */
    protected void replaceConversation(Conversation cvs, Conversation orig) {
        cvs.mConversationListeners = orig.mConversationListeners;
        cvs.mConversationListListener = orig.mConversationListListener;
        cvs.mConversationModel = orig.mConversationModel;
        cvs.mListener = orig.mListener;
        cvs.mMessageList = orig.mMessageList;
        cvs.mMessagePresenter = orig.mMessagePresenter;
    }
    /**
     * 更新最近消息
     */
    void updateContent(String cid, IMsg message) {
        // Sets a conversation's summary and latest message from one incoming message that is not
        // older than the conversation's latest time. Ids not in the list, messages with empty
        // content (unless their subtype is the one tested below) and older messages change
        // nothing, but notifyUpdate still runs.
        YWConversation conversation = getConversation(cid);
        if(conversation != null && conversation instanceof Conversation){
            if(message.getSubType() == 65360
                    || !TextUtils.isEmpty(message.getContent())) {
                // An equal time counts as not older, so a second message with the same time still
                // replaces the summary.
                if (((Conversation) conversation).getLatestTime() <= message.getTime()) {
                    ((Conversation) conversation).getConversationModel().setContent(
                            IMUtil.getContent((YWMessage) message, AccountUtils.getShortUserID(mWxContext.getID()), ((Conversation) conversation).getConversationType()));
                    ((Conversation) conversation).getConversationModel().setLastestMessage((YWMessage) message);
                    ((Conversation) conversation).updateToDB();
                    ConversationModel cm = ((Conversation) conversation).getConversationModel();
                    if (cm != null) {
                        // The message time is stored only when it is later; an equal time is left
                        // as it is.
                        if (cm.getLatestTime() < message.getTime()) {
                            cm.setMessageTime(message.getTime());
                        }
                    }
                }
            }
        }
        notifyUpdate();
    }

    /**
     * Looks up the stored copy by message id and sender id and reports whether its deleted flag is
     * 1. A message the packer cannot unpack, no cursor, or no matching row all give false; with
     * several rows only the first is read.
     */
    public boolean hasDeleted(IMsg message) {
        boolean isDeleted = false;
        Message msg = mPacker.unpackMessage(message, null);
        if(msg!=null){
            Cursor cursor = null;
            try{
                cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                        Constract.Messages.CONTENT_URI, mWxContext.getID(),
                        new String[]{"deleted"},
                        "messageId =? AND sendId =?",
                        new String[]{String.valueOf(message.getMsgId()), message.getAuthorId()}, null);
                int count = cursor != null ? cursor.getCount() : 0;
                if(count>0){
                    while(cursor.moveToNext()){
                        int deleted = cursor.getInt(0);
                        isDeleted = ( deleted == 1);
                        return isDeleted;
                    }
                }
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        return isDeleted;
    }


    /**
     * Batch form keyed by conversation id: each message is unpacked, given the conversation's id
     * and marked read. The summary changes only for non-empty content not older than the
     * conversation; the latest message and time change only when strictly newer or when none is
     * set, and then the message row is replaced in the message table. One notifyUpdate follows the
     * whole map; a null or empty map does nothing.
     */
    public void updateContent(Map<String, IMsg> map) {
        if (map != null && !map.isEmpty()) {
            final Iterator<Map.Entry<String, IMsg>> itr = map.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, IMsg> item = itr.next();
                final YWConversation conv = getConversation(item.getKey());
                IMsg wxMessage = item.getValue();
                if(wxMessage==null) {
                    continue;
                }
                Message msg = mPacker.unpackMessage(wxMessage, null);
                if(conv!=null && msg!=null){
                    msg.setConversationId(conv.getConversationId());
                    msg.setHasRead(YWMessageType.ReadState.read);
                    if(conv instanceof Conversation){
                        if(!TextUtils.isEmpty(msg.getContent()) && ((Conversation) conv).getLatestTime() <= msg.getTime()) {
                           ((Conversation)conv).getConversationModel().setContent(
                                   IMUtil.getContent(msg, AccountUtils.getShortUserID(mWxContext.getID()), conv.getConversationType()));
                            ConversationModel conversationModel = ((Conversation) conv).getConversationModel();
                            if (conversationModel != null) {
                                // With a stored latest message at 100, a message at 100 updates
                                // only the summary, while one at 120 also becomes the latest
                                // message and time.
                                if (conversationModel.getLatestTime() < msg.getTime() || conversationModel.getLastestMessage() == null) {
                                    conversationModel.setMessageTime(msg.getTime());
                                    conversationModel.setLastestMessage(msg);
                                    //更新最后一条消息到数据库
                                    DataBaseUtils.replaceValue(
                                            mContext,
                                            Constract.Messages.CONTENT_URI,
                                            mWxContext.getID(),
                                            msg.getContentValues());
                                }
                            }
                            ((Conversation)conv).updateToDB();
                        }
                    }
                }
            }
            notifyUpdate();
        }
    }


    /**
     * Tells the listener first, then passes the current list size to the count tracking.
     */
    protected void notifyUpdate() {
        if(mListener != null) {
            mListener.onItemUpdated();
        }
        final int count = list.size();
        doCountTrack(count);

    }

    /**
     * Keeps, per account lid, the largest conversation count seen and reports it to the monitor at
     * most once every 30 minutes (1,800,000 ms). A call returns at once when the size equals the
     * cached count or the clock has reached endTime; the rest runs on the thread pool.
     */
    private void doCountTrack(final int newCovSize){

        if (convCount == newCovSize || System.currentTimeMillis() >= endTime) {
            return;
        }
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // The stored count is read on first use; -1 marks it as not yet read.
                if (convCount == -1) {
                    convCount = IMPrefsTools.getIntPrefs(YWChannel.getApplication(),
                            KEY + mWxAccount.getLid());
                }
                // Only growth is written: a stored 12 with size 8 keeps 12, while size 15 writes
                // 15.
                if (convCount < newCovSize) {
                    convCount = newCovSize;
                    IMPrefsTools.setIntPrefs(YWChannel.getApplication(), KEY + mWxAccount.getLid(), convCount);
                }
                if(System.currentTimeMillis() - lastTime >= 30 * 60 * 1000){
                    lastTime = System.currentTimeMillis();
                    // The userid dimension joins the lid and the report time with a colon.
                    AppMonitorWrapper.statCommit("IMKit",
                            "Conversation",
                            new String[]{"userid"},
                            new String[]{mWxAccount.getLid() + ":" + lastTime},
                            new String[]{"conversationCount"},
                            new String[]{String.valueOf(convCount)});
                }
            }
        });
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notifications.
     */
    public void setListener(IConversationModelListener listener) {
        mListener = listener;
    }

    /**
     * Callback for a conversation adding itself; it goes through updateConversation, so it must
     * arrive on the main thread.
     */
    @Override
    public void onSelfAdded(IConversation conversation) {
        updateConversation((Conversation) conversation);
    }

    /**
     * A conversation removing itself also loses its stored row and messages through
     * removeConversation.
     */
    @Override
    public void onSelfRemoved(IConversation conversation) {
        removeConversation(conversation.getConversationId());
    }

    public void updateConversationPosition(Conversation conv) {
        // Re-places a conversation after its sort keys changed. The scan does not stop at a match,
        // so the last entry with the id is used, and that list instance, not the argument, is
        // reinserted with its old index for ties. An absent conversation is written to the
        // database if its id is new and then placed with -1. No notifyUpdate is made here.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getConversationId().equals(conv.getConversationId())) {
                index = i;
            }
        }
        // 删除原来的
        if (index >= 0) {
            Conversation conv1 = (Conversation) list.get(index);
            removeConversation(conv1);
            add(conv1, index);
        }
        else {
            // 在数据库中不存在
            if(distinct.add(conv.getConversationId())){
                conv.insertToDB();
            }
            add(conv, index);
        }
    }

    private void sortConversationList() {
        // Same order as add: pinned before unpinned, pinned by later set-top time, the rest
        // through compareNonTopConversation. Collections.sort is stable, so entries with equal
        // keys keep their current order.
        Collections.sort(list, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation lhs, YWConversation rhs) {
                // 首先根据置顶，如果都没置顶或者都置顶，计算其他事件
                int result = 0;
                if (lhs.isTop() && rhs.isTop()) {
                    ConversationModel leftModel = ((Conversation) lhs).getConversationModel();
                    ConversationModel rightModel = ((Conversation) rhs).getConversationModel();
                    if (leftModel.getSetTopTime() > rightModel.getSetTopTime()) {
                        result = -1;
                    }
                    else if (leftModel.getSetTopTime() == rightModel.getSetTopTime()) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
                else {
                    result = lhs.isTop() ? -1 : rhs.isTop() ? 1 : compareNonTopConversation((Conversation) lhs, (Conversation) rhs);
                }
                return result;
            }
        });
    }

    private int compareNonTopConversation(Conversation lhs, Conversation rhs) {
        // A later operation time sorts first: 200 against 100 gives -1, so the left entry goes
        // ahead; equal times give 0.
        int result = 0;
        long timeLeft = lhs.getLatestOperationTime();
        long timeRight = rhs.getLatestOperationTime();
        if (timeLeft > timeRight) {
            result = -1;
        } else if (timeLeft == timeRight) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    private long getMax(long... args) {
        long result = Integer.MIN_VALUE;
        for (long arg : args) {
            result = arg > result ? arg : result;
        }
        return result;
    }

    /**
     * 未读数量改变监听器
     */
    IUnreadCountChangeListener mUnreadCountChangeListener = new IUnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int oldUnread, int unread) {
            // Applies only the difference: a total of 10 with one conversation going from 3 to 0
            // becomes 7.
            mTotalUnreadCount = mTotalUnreadCount - oldUnread + unread;
        }

    };
    /**
     * 为单个会话添加未读数量改变监听器
     */
    public void addUnreadCountChangeListener(Conversation conversation) {
        // Lets other code attach this model's listener to a conversation that is not placed
        // through addConversation.
        conversation.addUnreadCountChangeListener(mUnreadCountChangeListener);
    }
    /**
     * 根据YWConversationType 创建群会话
     */
    private Conversation createTribeConversation(ConversationModel conv_model, YWConversationType type){
        // Returns null for any type other than Tribe or HJTribe, or when the account has no tribe
        // conversation manager.
        Conversation retConv = null;
        if(type==YWConversationType.HJTribe || type==YWConversationType.Tribe){
            IXTribeConversationManager manager = mWxAccount.getConversationManager().getIXTribeConversationMgr();
            if(manager!=null){
                retConv = type==YWConversationType.HJTribe ? manager.newHJTribeConversationItem(mWxAccount, this, conv_model) : manager.newTribeConversationItem(mWxAccount, this, conv_model);
            }
        }
        return retConv;
    }
}
