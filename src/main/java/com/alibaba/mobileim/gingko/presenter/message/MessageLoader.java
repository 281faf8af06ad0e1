/*
 * Reads a user's stored message rows through a content provider, turns each row into a Message or
 * one of its structured subtypes, and returns them as lists for display. loadMessages and
 * loadSysMessage page backwards, and msgMinTime and msgMinRowId carry the position of the oldest
 * row read from one call to the next. The mDistinct and sysMsgIds key sets persist across calls
 * too, so rows already returned are skipped. clear() resets the paging and both sets, so a new
 * load starts again from the newest row.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardMessagePacker;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.util.MessageShowTypeProtocolProcesser;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 消息加载基类
 */
public abstract class MessageLoader {

    private static final String TAG = "MessageLoader";
    protected Context mContext;
    /**
     * Holds a getDistinctKey string for every message unpackMessage has seen since the last
     * clear(), whether or not it was added to a list.
     */
    protected Set<String> mDistinct = Collections.synchronizedSet(new HashSet<String>());
    protected IContactManager mContactManager;
    protected ITribeManager mTribeManager;
    protected EgoAccount mEgoAccount;
    protected long mTribeId;
    protected String mUserId;
    protected String mConversationId;
    /**
     * Keys for system messages built from from, authorId and subType, used by loadSysMessage to
     * skip rows already returned.
     */
    protected Set<String> sysMsgIds = Collections.synchronizedSet(new HashSet<String>());
    protected static Set<String> tribeSysIds = Collections.synchronizedSet(new HashSet<String>());

    protected ConversationType.WxConversationType mConversationType;

    /**
     * Static, so every loader shares the one packer, built by the first loader made with a
     * WangXinAccount.
     */
    protected static ImageMsgPacker mImageService;
    protected WangXinAccount mWxAccount;
    /**
     * Time of the oldest row read so far and the upper bound of the next page; 0 means no bound,
     * so paging starts at the newest row.
     */
    protected long msgMinTime;
    /** Row id of the oldest row read, which orders the rows of its second. */
    protected long msgMinRowId;

    /**
     * Sets only context and user id, so the managers and conversation type stay null and
     * getAuthorName returns the stored name unchanged.
     */
    public MessageLoader(final Context context, final String userId) {
        this.mContext = context;
        this.mUserId = userId;
    }

    /**
     * @param conversationId 会话id
     * @param type           会话类型
     */
    public MessageLoader(final Context context, final WangXinAccount wangXinAccount,
                         final String conversationId, ConversationType.WxConversationType type) {
        mContext = context;
        this.mUserId = wangXinAccount.getLid();
        mConversationId = conversationId;
        mConversationType = type;
        mContactManager = wangXinAccount.getContactManager();
        mEgoAccount = wangXinAccount.getWXContext();
        this.mWxAccount = wangXinAccount;
        // Created lazily so the shared packer is built once rather than once per loader.
        if (mImageService == null) {
            mImageService = new ImageMsgPacker(mContext);
        }
    }

    /**
     * Adds the tribe manager and tribe id, which getAuthorName needs to resolve names in Tribe
     * conversations.
     */
    public MessageLoader(Context context, WangXinAccount wangXinAccount,
                         String conversationId, ConversationType.WxConversationType type, long tribeId) {
        this(context, wangXinAccount, conversationId, type);
        mTribeManager = wangXinAccount.getTribeManager();
        mTribeId = tribeId;
    }


    /**
     * Builds the dedup key by concatenating fields with no separator. For example, a "sysfrdreq"
     * message from author "a" at time 100 gives "sysfrdreqa100", and elsewhere conversation "c1"
     * with msgId 5 and author "u" gives "c15u".
     */
    public static String getDistinctKey(String conversationId, IMsg msg) {
        if ("sysfrdreq".equals(conversationId)) {
            StringBuilder sb = new StringBuilder(64);
            sb.append(conversationId).append(msg.getAuthorId()).append(msg.getTime());
            return sb.toString();
        } else if ("sysTribe".equals(conversationId)) {
            StringBuilder sb = new StringBuilder(64);
            // For "sysTribe" the key ignores msgId and time, so repeated notices with the same
            // from, author and subType collapse to one key.
            sb.append(conversationId).append(msg.getFrom()).append(msg.getAuthorId()).append(msg.getSubType());
            if (msg instanceof SystemMessage) {
                sb.append(((SystemMessage) msg).getTribeExtraInfo());
            }
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder(64);
            sb.append(conversationId).append(msg.getMsgId())
                    .append(msg.getAuthorId());
            return sb.toString();
        }
    }

    /**
     * As getDistinctKey(String, IMsg); defaultConversationId stands in for a missing id.
     */
    public static String getDistinctKey(String conversationId, IMsg msg, String defaultConversationId) {
        return getDistinctKey(TextUtils.isEmpty(conversationId) ? defaultConversationId : conversationId, msg);
    }

    /**
     * An empty conversation id queries every conversation of this user. A msgMinTime of 0 or less
     * sets no upper time bound; otherwise rows older than msgMinTime, or of that second with a row
     * id below msgMinRowId, are read. The limit is appended to the sort order string.
     */
    protected Cursor getCursor(int msgSize, long msgMinTime) {
        String selection = "deleted=0 ";
        String[] args = null;
        if (!TextUtils.isEmpty(mConversationId))
            selection = "deleted=0  and conversationId='" + mConversationId.replace("'", "''") + "'";
        if (msgMinTime > 0) {
            // SQL AND binds tighter than OR, so this reads time<t or (time=t and _id<r), which
            // also pages through rows that share one second.
            selection += " and (time<? or time=? and _id<?)";
            args = new String[]{String.valueOf(msgMinTime), String.valueOf(msgMinTime), String.valueOf(msgMinRowId)};
        }
        return DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(
                WXMessagesConstract.Messages.CONTENT_URI, mUserId), null,
                selection, args, "time desc, _id desc limit " + msgSize);
    }

    /**
     * Pages backwards through the table. Each pass asks for msgSize rows older than the oldest row
     * read so far, and the next pass asks again only for as many rows as were dropped as
     * duplicates. For example, ask for 20, get 20 rows, 5 already in mDistinct: 15 are added,
     * msgSize becomes 5 and the next pass fetches 5 rows older than the oldest one read.
     */
    protected List<Message> loadMessages(int msgSize) {
        List<Message> messageList = new LinkedList<Message>();
        do {
            Cursor mCursor = null;
            int oldDataSize = 0;
            int newDataSize = 0;
            try {
                mCursor = getCursor(msgSize, msgMinTime);
                if (mCursor != null && mCursor.getCount() > 0) {
                    oldDataSize = messageList.size();
                    unpackMessage(messageList, mCursor, true);// 获取消息
                    newDataSize = messageList.size() - oldDataSize;// 新加数据的大小
                    // When every row was a duplicate, the bounds are not moved and the loop stops
                    // here.
                    if (newDataSize == 0) {// 没有新增消息
                        return messageList;
                    } else {
                        if (messageList.size() > 0) {
                            // The rows came newest first, so the last one is the oldest read. Its
                            // time and row id bound the next query.
                            mCursor.moveToLast();
                            msgMinTime = mCursor.getLong(mCursor.getColumnIndex("time"));
                            msgMinRowId = mCursor.getLong(mCursor.getColumnIndex("_id"));
                        }
                        // The next pass fetches only as many rows as were dropped as duplicates,
                        // so the total added tends toward the size first asked for.
                        msgSize = mCursor.getCount() - newDataSize;
                    }
                } else {
                    // An empty or null cursor means no older rows remain, which ends the loop.
                    msgSize = 0;
                }
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        } while (msgSize > 0);
        return messageList;
    }

    /**
     * 转换成message
     *
     * @param olist
     * @param cursor
     * @param needDistinct
     */
    protected void unpackMessage(List<Message> olist, Cursor cursor, boolean needDistinct) {
        // Walks the cursor from first to last and puts each kept message at index 0. Because rows
        // arrive newest first, the list ends up oldest first, and later pages of older rows land
        // in front of earlier ones. Each row becomes a subtype chosen by its mimeType column.
        Message imMsg;

        WxLog.d(TAG, "cursor count" + cursor.getCount());
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int mimeType = cursor.getInt(cursor
                    .getColumnIndex("mimeType"));
            // For these structured kinds the payload is parsed from the blob when one is present,
            // otherwise from the content text if that is not empty.
            if (mimeType == 52) {
                imMsg = new ProfileCardMessage(cursor);
                //结构化消息名片类消息，如果是新消息blob才有值获取内容到blob，然后进行解析，否者直接解析content内容
                JsonPacker packer = new ProfileCardMessagePacker((IProfileCardPackerMessage) imMsg);
                if (((ProfileCardMessage) imMsg).getBlob() != null) {
                    // The profile card branch treats only a return of 0 as success, while the
                    // share and template branches accept any value of 0 or less.
                    if (packer.unpackData(new String(((ProfileCardMessage) imMsg).getBlob())) == 0) {//解析数据
                        ((ProfileCardMessage) imMsg).setBlob(null);//删除blob内容，保证只解析一次
                        updateToDB(imMsg);
                    }
                } else {
                    if (!TextUtils.isEmpty(imMsg.getContent()))
                        packer.unpackData(imMsg.getContent());
                }
            } else if (mimeType == 55) {
                imMsg = new ShareMessage(cursor);
                if (((ShareMessage) imMsg).getBlob() != null) {
                    // On a result of 0 or less the blob is nulled and updateToDB rewrites the row
                    // from the message's content values.
                    if (new ShareMsgPacker((ISharePackerMsg) imMsg).unpackData(new String(((ShareMessage) imMsg).getBlob())) <= 0) {
                        ((ShareMessage) imMsg).setBlob(null);
                        updateToDB(imMsg);
                    }
                } else {
                    if (!TextUtils.isEmpty(imMsg.getContent()))
                        new ShareMsgPacker((ISharePackerMsg) imMsg).unpackData(imMsg.getContent());
                }
            } else if (mimeType == 65 || mimeType == 211) {
                imMsg = new TemplateMessage(cursor);
                if (((TemplateMessage) imMsg).getBlob() != null) {
                    if (new TemplateMsgPacker((ITemplatePackerMsg) imMsg).unpackData(new String(((TemplateMessage) imMsg).getBlob())) <= 0) {
                        ((TemplateMessage) imMsg).setBlob(null);
                        updateToDB(imMsg);
                    }
                } else {
                    if (!TextUtils.isEmpty(imMsg.getContent()))
                        new TemplateMsgPacker((ITemplatePackerMsg) imMsg).unpackData(imMsg.getContent());
                }
            } else {
                imMsg = new Message(cursor);
                // Only subType 1 messages with both a preview URL and content are considered. Of
                // those, only http URLs without "thumb_width" get a new preview URL.
                if (imMsg.getSubType() == 1 && mImageService != null
                        && !TextUtils.isEmpty(((Message) imMsg).getImagePreUrl()) && !TextUtils.isEmpty(imMsg.getContent())) {
                    //将image message中，旧的缩略图url替换为新的类容
                    if (((Message) imMsg).getImagePreUrl().startsWith("http") && !((Message) imMsg).getImagePreUrl().contains("thumb_width")) {
                        // Stored dimensions are used directly. Otherwise they are derived from the
                        // content, and the preview size comes from mImageService.getPreImageSize.
                        if (((Message) imMsg).getWidth() > 0 && ((Message) imMsg).getHeight() > 0) {
                            ((Message) imMsg).setPreviewUrl(OriginalImageRelatedBasicProcesser
                                    .generateNewSizeThumnailImageUrl
                                            (((Message) imMsg).getImagePreUrl(),
                                                    ((Message) imMsg).getWidth(),
                                                    ((Message) imMsg).getHeight()));
                            updateToDB(imMsg);
                        } else {
                            // The stored width and height take the full size, while the new
                            // preview URL uses the reduced picSize.
                            Rect size = ((Message) imMsg).generateImageSize(imMsg.getContent());
                            Rect picSize = mImageService.getPreImageSize(size);
                            ((Message) imMsg).setWidth(size.width());
                            ((Message) imMsg).setHeight(size.height());
                            ((Message) imMsg).setPreviewUrl(OriginalImageRelatedBasicProcesser
                                    .generateNewSizeThumnailImageUrl
                                            (((Message) imMsg).getImagePreUrl(), picSize.width(), picSize.height()));
                            updateToDB(imMsg);
                        }
                    }
                }
            }

            // mDistinct.add runs first and always, so even when needDistinct is false the key is
            // recorded and later distinct loads will skip this message.
            if (mDistinct.add(getDistinctKey(imMsg.getConversationId(), imMsg)) || !needDistinct) {
                imMsg.setAuthorName(getAuthorName(imMsg.getAuthorId(), imMsg.getAuthorName()));
                // Only kept messages get an author name resolved through getAuthorName.
                olist.add(0, (Message) imMsg);
            } else {
                WxLog.d(TAG, "msg duplicate" + imMsg.getMsgId());
            }
            // Show type and URL rework runs for every row, duplicates included, though duplicates
            // are not in the list.
            MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL((Message) imMsg);
            imMsg.setContent(MessageShowTypeProtocolProcesser.reworkURLBasedOnShowType((Message) imMsg, ((Message) imMsg).getShowType()));
        }
    }

    /**
     * Pages like loadMessages, but builds SystemMessage rows directly and appends them in cursor
     * order, so the list is newest first. Each pass asks again for as many rows as were skipped as
     * already in sysMsgIds.
     */
    protected List<Message> loadSysMessage(int msgSize) {
        List<Message> messageList = new LinkedList<Message>();
        do {
            Cursor cursor = null;
            int dataSize = 0;
            int data = 0;
            try {
                cursor = getCursor(msgSize, msgMinTime);
                if (cursor != null && cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        SystemMessage message = new SystemMessage(
                                cursor);
                        // The key concatenates from, authorId and subType, so one system notice
                        // per sender, author and subtype is kept across all pages until clear().
                        if (sysMsgIds.add(message.getFrom() + message.getAuthorId() + message.getSubType())) {
                            messageList.add(message);
                            data++;
                        }
                        // Set on every row, so after the loop they hold the time and row id of
                        // the oldest row read.
                        msgMinTime = message.getTime();
                        msgMinRowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                    // The difference is the number of duplicates in this page, and that many older
                    // rows are requested next.
                    msgSize = cursor.getCount() - data;
                } else
                    msgSize = 0;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } while (msgSize > 0);
        return messageList;
    }

    /**
     * Resolves a display name by conversation type: tribe show name for Tribe, contact show name
     * for P2P, Phone, Room and SHOP, the stored name otherwise. An empty result falls back to the
     * stored name, then to AccountUtils.getShortUserID(id).
     */
    protected String getAuthorName(String id, String name) {
        String authorName;
        // The id "10086" always gets an empty name, before any lookup.
        if (!TextUtils.isEmpty(id) && id.equals("10086")) {
            authorName = "";
        } else {
            if (mConversationType == ConversationType.WxConversationType.Tribe) {
                authorName = mTribeManager == null ? name : mTribeManager.getTribeShowName(mTribeId, id);
            } else if (mConversationType == ConversationType.WxConversationType.P2P
                    || mConversationType == ConversationType.WxConversationType.Phone
                    || mConversationType == ConversationType.WxConversationType.Room
                    || mConversationType == ConversationType.WxConversationType.SHOP) {
                // Assumes getContact returns a contact for any id, since its result is
                // dereferenced directly.
                authorName = mContactManager == null ? name : mContactManager.getContact(id).getShowName();
            } else {
                authorName = name;
            }
            if (TextUtils.isEmpty(authorName)) {
                if (TextUtils.isEmpty(name)) {
                    authorName = AccountUtils.getShortUserID(id);
                } else {
                    authorName = name;
                }
            }
        }
        return authorName;
    }

    /**
     * Reads up to msgSize rows of this conversation at or before aheadOfTime, excluding the
     * messages in gotList. The result is oldest first and not filtered against mDistinct.
     */
    protected List<Message> getFromLocal(long aheadOfTime, List<Message> gotList, int msgSize) {
        StringBuilder sb = new StringBuilder("conversationId='" + String.valueOf(mConversationId).replace("'", "''") + "'");
        if (aheadOfTime > 0) {
            // Unlike getCursor, this bound is inclusive, and a value of 0 or less removes it.
            sb.append(" and time<=").append(aheadOfTime);
        }
        List<Message> localList = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            cursor = getDBCursor(sb, gotList, msgSize);
            if (cursor != null && cursor.getCount() > 0) {
                // needDistinct is false, so rows are kept even if already seen, though their keys
                // still enter mDistinct.
                unpackMessage(localList, cursor, false);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return localList;
    }

    /**
     * Same as the overload above, with a strict lower bound: only rows newer than delayTime are
     * read.
     */
    protected List<Message> getFromLocal(long aheadOfTime, long delayTime, List<Message> gotList, int msgSize) {
        StringBuilder sb = new StringBuilder("conversationId='" + String.valueOf(mConversationId).replace("'", "''") + "'");
        if (aheadOfTime > 0) {
            sb.append(" and time<=").append(aheadOfTime);
        }
        sb.append(" and time>").append(delayTime);

        List<Message> localList = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            cursor = getDBCursor(sb, gotList, msgSize);
            if (cursor != null && cursor.getCount() > 0) {
                unpackMessage(localList, cursor, false);// 获取消息
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return localList;

    }

    /**
     * Mutates the caller's StringBuilder by appending the exclusions and the deleted filter, then
     * queries newest first with msgSize as the limit. Returns null when sb is null.
     */
    protected Cursor getDBCursor(StringBuilder sb, List<Message> gotList, int msgSize) {
        Cursor cursor = null;
        if (sb != null) {
            if (gotList != null) {
                for (Message message : gotList) {
                    // One clause per loaded message. An empty or null gotList adds none.
                    sb.append(" and messageId !=").append(message.getMsgId());// 将list中已经加载的消息排除
                    if (IMChannel.DEBUG) {
                        WxLog.d("mStartEdgeMessage", "AutoCloudChatManager ===mStartEdgeMessage == " + message.getContent());
                    }
                }
            }
            sb.append(" and deleted = 0");
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, mUserId), null, sb.toString(),
                    null, "time desc, _id desc limit " + msgSize);

        }
        return cursor;
    }

    /**
     * Matches the row on messageId, sendId and conversationId as bound arguments and writes all of
     * the message's content values back.
     */
    protected void updateToDB(Message message) {
        StringBuilder sb = new StringBuilder(64);
        sb.append("messageId").append("=? and ").append("sendId").append("=? and ").append("conversationId")
                .append("=?");
        DataBaseUtils.updateValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mUserId, sb
                .toString(), new String[]{String.valueOf(message.getMsgId()), message.getAuthorId(), message
                .getConversationId()}, message.getContentValues());
    }

    /**
     * msgMinRowId is left as is, but getCursor ignores it while msgMinTime is 0, so the next load
     * starts at the newest row.
     */
    protected void clear() {
        mDistinct.clear();
        sysMsgIds.clear();
        msgMinTime = 0;
    }

}
