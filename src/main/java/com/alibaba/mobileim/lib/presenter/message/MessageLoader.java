package com.alibaba.mobileim.lib.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardMessagePacker;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.ProfileCardMessage;
import com.alibaba.mobileim.gingko.model.message.ShareMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.util.MessageShowTypeProtocolProcesser;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the stored messages of one conversation of an SDK account, newest pages first, and
 * keeps the keys of the messages already handed out so that none is handed out twice.
 */
public abstract class MessageLoader {

    private static final String TAG = "MessageLoader";

    protected Context mContext;
    /** Messages handed out, by {@link #getDistinctKey(String, IMsg)}. */
    protected Map<String, IMsg> mDistinct = Collections.synchronizedMap(new HashMap<String, IMsg>());
    protected IContactManager mContactManager;
    protected ITribeManager mTribeManager;
    protected long mTribeId;
    protected String mUserId;
    protected String mConversationId;
    protected Set<String> sysMsgIds = Collections.synchronizedSet(new HashSet<String>());
    protected static Set<String> tribeSysIds = Collections.synchronizedSet(new HashSet<String>());
    protected YWConversationType mConversationType;
    protected static ImageMsgPacker mImageService;
    protected Account mWxAccount;
    protected EgoAccount mEgoAccount;
    /** Time (s) of the oldest message read so far; 0 before the first page. */
    protected long msgMinTime;
    /** Row id of that message, which orders the messages of its second; 0 when not known. */
    protected long msgMinRowId;
    /** Time the conversation's history was indexed up to, given by the creator. */
    protected long mLoaderIndexTime;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MessageLoader(Context context, String userId) {
        this.mContext = context;
        this.mUserId = userId;
    }

    public MessageLoader(Context context, Account account, String conversationId, YWConversationType type) {
        mContext = context;
        mUserId = account.getLid();
        mConversationId = conversationId;
        mConversationType = type;
        mContactManager = account.getContactManager();
        mWxAccount = account;
        mEgoAccount = account.getWXContext();
        if (type == YWConversationType.Tribe || type == YWConversationType.HJTribe) {
            mTribeManager = account.getTribeManager();
            mTribeId = parseTribeId(conversationId);
        }
        if (mImageService == null) {
            mImageService = new ImageMsgPacker(mContext);
        }
    }

    public MessageLoader(Context context, Account account, String conversationId, YWConversationType type,
                         long indexTime) {
        this(context, account, conversationId, type);
        mLoaderIndexTime = indexTime;
    }

    /** The number at the end of a tribe conversation id ("tribe123" gives 123), else 0. */
    private static long parseTribeId(String conversationId) {
        if (conversationId == null) {
            return 0;
        }
        int i = conversationId.length();
        while (i > 0 && Character.isDigit(conversationId.charAt(i - 1))) {
            i--;
        }
        if (i == conversationId.length()) {
            return 0;
        }
        try {
            return Long.parseLong(conversationId.substring(i));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Key that tells messages apart: friend requests by author and time, tribe system messages
     * by source, author, subtype and extra info, all others by message id and author; each
     * prefixed by the conversation id.
     */
    public static String getDistinctKey(String conversationId, IMsg msg) {
        StringBuilder sb = new StringBuilder(64);
        if ("sysfrdreq".equals(conversationId)) {
            sb.append(conversationId).append(msg.getAuthorId()).append(msg.getTime());
        } else if ("sysTribe".equals(conversationId)) {
            sb.append(conversationId).append(msg.getFrom()).append(msg.getAuthorId()).append(msg.getSubType());
            if (msg instanceof SystemMessage) {
                sb.append(((SystemMessage) msg).getTribeExtraInfo());
            }
        } else {
            sb.append(conversationId).append(msg.getMsgId()).append(msg.getAuthorId());
        }
        return sb.toString();
    }

    /** As {@link #getDistinctKey(String, IMsg)}; defaultConversationId stands in for a missing id. */
    public static String getDistinctKey(String conversationId, IMsg msg, String defaultConversationId) {
        return getDistinctKey(TextUtils.isEmpty(conversationId) ? defaultConversationId : conversationId, msg);
    }

    /** Records msg under key; false when a message with that key was handed out already. */
    protected boolean addToDistinct(String key, IMsg msg) {
        synchronized (mDistinct) {
            if (mDistinct.containsKey(key)) {
                return false;
            }
            mDistinct.put(key, msg);
            return true;
        }
    }

    /** The handed-out message of conversationId with msgId from senderId, or null. */
    public IMsg getNormalMessageFromMsgDistinct(String conversationId, long msgId, String senderId, String userId) {
        String key = new StringBuilder(64).append(conversationId).append(msgId).append(senderId).toString();
        return mDistinct.get(key);
    }

    /** The stored message of conversationId with msgId from senderId, or null; not recorded. */
    public YWMessage loadOneMessage(String conversationId, long msgId, String senderId) {
        Cursor cursor = null;
        try {
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                    Uri.withAppendedPath(Constract.Messages.CONTENT_URI, mUserId), null,
                    "conversationId=? and messageId=? and sendId=? and deleted=0",
                    new String[]{String.valueOf(conversationId), String.valueOf(msgId), String.valueOf(senderId)},
                    "_id desc limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                Message message = createMessage(cursor);
                message.setAuthorName(getAuthorName(message.getAuthorId(), message.getAuthorName()));
                return message;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Rows of this conversation that are not deleted: older than msgMinTime, or of that second
     * with a row id below msgMinRowId (newest first), when before is true, otherwise newer than
     * msgMinTime (oldest first). msgMinTime 0 sets no bound.
     */
    protected Cursor getCursor(int msgSize, long minTime, boolean before) {
        StringBuilder selection = new StringBuilder("deleted=0");
        String[] args = null;
        if (!TextUtils.isEmpty(mConversationId)) {
            selection.append(" and conversationId='").append(mConversationId.replace("'", "''")).append("'");
        }
        if (minTime > 0 && before) {
            selection.append(" and (time<? or time=? and _id<?)");
            args = new String[]{String.valueOf(minTime), String.valueOf(minTime), String.valueOf(msgMinRowId)};
        } else if (minTime > 0) {
            selection.append(" and time>").append(minTime);
        }
        String order = before ? "time desc, _id desc limit " : "time asc, _id asc limit ";
        return DataBaseUtils.doContentResolverQueryWrapper(mContext,
                Uri.withAppendedPath(Constract.Messages.CONTENT_URI, mUserId), null,
                selection.toString(), args, order + msgSize);
    }

    /**
     * Up to msgSize messages, oldest first. With before true the pages go back in time from
     * msgMinTime, which then moves to the oldest row read; rows already handed out do not
     * count, so another page is read for them. With before false the messages after msgMinTime
     * are read. needDistinct false also returns messages handed out before.
     */
    protected List<Message> loadMessages(int msgSize, boolean before, boolean needDistinct) {
        List<Message> messageList = new LinkedList<Message>();
        if (!before) {
            Cursor cursor = null;
            try {
                cursor = getCursor(msgSize, msgMinTime, false);
                if (cursor != null && cursor.getCount() > 0) {
                    List<Message> newer = new ArrayList<Message>();
                    unpackMessage(newer, cursor, needDistinct);
                    // unpackMessage puts each row in front; the rows came oldest first
                    Collections.reverse(newer);
                    messageList.addAll(newer);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messageList;
        }
        do {
            Cursor cursor = null;
            try {
                cursor = getCursor(msgSize, msgMinTime, true);
                if (cursor != null && cursor.getCount() > 0) {
                    int oldSize = messageList.size();
                    unpackMessage(messageList, cursor, needDistinct);
                    int added = messageList.size() - oldSize;
                    cursor.moveToLast();
                    msgMinTime = cursor.getLong(cursor.getColumnIndex("time"));
                    msgMinRowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (added == 0) {
                        continue;
                    }
                    msgSize = cursor.getCount() - added;
                } else {
                    msgSize = 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (msgSize > 0);
        return messageList;
    }

    /** The message of the cursor's row, its structured content unpacked. */
    protected Message createMessage(Cursor cursor) {
        Message imMsg;
        int mimeType = cursor.getInt(cursor.getColumnIndex("mimeType"));
        if (mimeType == 52) {
            imMsg = new ProfileCardMessage(cursor);
            JsonPacker packer = new ProfileCardMessagePacker((IProfileCardPackerMessage) imMsg);
            if (((ProfileCardMessage) imMsg).getBlob() != null) {
                if (packer.unpackData(new String(((ProfileCardMessage) imMsg).getBlob())) == 0) {
                    ((ProfileCardMessage) imMsg).setBlob(null);
                    updateToDB(imMsg);
                }
            } else if (!TextUtils.isEmpty(imMsg.getContent())) {
                packer.unpackData(imMsg.getContent());
            }
        } else if (mimeType == 55) {
            imMsg = new ShareMessage(cursor);
            if (((ShareMessage) imMsg).getBlob() != null) {
                if (new ShareMsgPacker((ISharePackerMsg) imMsg).unpackData(new String(((ShareMessage) imMsg).getBlob())) <= 0) {
                    ((ShareMessage) imMsg).setBlob(null);
                    updateToDB(imMsg);
                }
            } else if (!TextUtils.isEmpty(imMsg.getContent())) {
                new ShareMsgPacker((ISharePackerMsg) imMsg).unpackData(imMsg.getContent());
            }
        } else if (mimeType == 65 || mimeType == 211) {
            imMsg = new TemplateMessage(cursor);
            if (((TemplateMessage) imMsg).getBlob() != null) {
                if (new TemplateMsgPacker((ITemplatePackerMsg) imMsg).unpackData(new String(((TemplateMessage) imMsg).getBlob())) <= 0) {
                    ((TemplateMessage) imMsg).setBlob(null);
                    updateToDB(imMsg);
                }
            } else if (!TextUtils.isEmpty(imMsg.getContent())) {
                new TemplateMsgPacker((ITemplatePackerMsg) imMsg).unpackData(imMsg.getContent());
            }
        } else {
            imMsg = new Message(cursor);
            if (imMsg.getSubType() == 1 && mImageService != null
                    && !TextUtils.isEmpty(imMsg.getImagePreUrl()) && !TextUtils.isEmpty(imMsg.getContent())
                    && imMsg.getImagePreUrl().startsWith("http") && !imMsg.getImagePreUrl().contains("thumb_width")) {
                // old thumbnail addresses get the size parameters of the current ones
                if (imMsg.getWidth() > 0 && imMsg.getHeight() > 0) {
                    imMsg.setPreviewUrl(OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(
                            imMsg.getImagePreUrl(), imMsg.getWidth(), imMsg.getHeight()));
                } else {
                    Rect size = imMsg.generateImageSize(imMsg.getContent());
                    Rect picSize = mImageService.getPreImageSize(size);
                    imMsg.setWidth(size.width());
                    imMsg.setHeight(size.height());
                    imMsg.setPreviewUrl(OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(
                            imMsg.getImagePreUrl(), picSize.width(), picSize.height()));
                }
                updateToDB(imMsg);
            }
        }
        MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(imMsg);
        imMsg.setContent(MessageShowTypeProtocolProcesser.reworkURLBasedOnShowType(imMsg, imMsg.getShowType()));
        return imMsg;
    }

    /**
     * Puts the cursor's messages in front of olist (rows come newest first, so olist stays
     * oldest first). Each message is recorded as handed out; with needDistinct a message
     * handed out before is skipped.
     */
    protected void unpackMessage(List<Message> olist, Cursor cursor, boolean needDistinct) {
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Message imMsg = createMessage(cursor);
            if (addToDistinct(getDistinctKey(imMsg.getConversationId(), imMsg), imMsg) || !needDistinct) {
                imMsg.setAuthorName(getAuthorName(imMsg.getAuthorId(), imMsg.getAuthorName()));
                olist.add(0, imMsg);
            } else {
                WxLog.d(TAG, "msg duplicate" + imMsg.getMsgId());
            }
        }
    }

    /** System messages, newest first, one per source, author and subtype. */
    protected List<Message> loadSysMessage(int msgSize) {
        List<Message> messageList = new LinkedList<Message>();
        do {
            Cursor cursor = null;
            int read = 0;
            try {
                cursor = getCursor(msgSize, msgMinTime, true);
                if (cursor != null && cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        SystemMessage message = new SystemMessage(cursor);
                        if (sysMsgIds.add(message.getFrom() + message.getAuthorId() + message.getSubType())) {
                            messageList.add(message);
                            read++;
                        }
                        msgMinTime = message.getTime();
                        msgMinRowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                    msgSize = cursor.getCount() - read;
                } else {
                    msgSize = 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (msgSize > 0);
        return messageList;
    }

    /**
     * The name shown for author id: the tribe nick in a tribe, the contact's name in a one-to-one
     * or shop chat, else name; the short id when both are empty.
     */
    protected String getAuthorName(String id, String name) {
        if (!TextUtils.isEmpty(id) && id.equals("10086")) {
            return "";
        }
        String authorName = name;
        if (mConversationType == YWConversationType.Tribe || mConversationType == YWConversationType.HJTribe) {
            if (mTribeManager != null) {
                authorName = mTribeManager.getTribeShowName(mTribeId, id);
            }
        } else if (mConversationType == YWConversationType.P2P || mConversationType == YWConversationType.SHOP) {
            if (mContactManager != null) {
                IWxContact contact = mContactManager.getContact(id);
                if (contact != null) {
                    authorName = contact.getShowName();
                }
            }
        }
        if (TextUtils.isEmpty(authorName)) {
            authorName = TextUtils.isEmpty(name) ? AccountUtils.getShortUserID(id) : name;
        }
        return authorName;
    }

    /**
     * Reads in the background the count newest stored messages at or before time (seconds or
     * milliseconds); callback.onSuccess(List of YWMessage, oldest first) runs on the main thread.
     */
    public void loadLatestMessagesFromDB(int count, long time, IWxCallback callback) {
        loadLatest(count, time, null, callback);
    }

    /** As {@link #loadLatestMessagesFromDB}, only messages sent by sendId. */
    public void loadLatestMessagesFromDBWithSendId(int count, long time, String sendId, IWxCallback callback) {
        loadLatest(count, time, sendId, callback);
    }

    private void loadLatest(final int count, final long time, final String sendId, final IWxCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<YWMessage> result = new ArrayList<YWMessage>();
                long bound = time > 9999999999L ? time / 1000 : time;
                StringBuilder selection = new StringBuilder("deleted=0 and conversationId=?");
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(mConversationId));
                if (bound > 0) {
                    selection.append(" and time<=?");
                    args.add(String.valueOf(bound));
                }
                if (sendId != null) {
                    selection.append(" and sendId=?");
                    args.add(sendId);
                }
                Cursor cursor = null;
                try {
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
                            Uri.withAppendedPath(Constract.Messages.CONTENT_URI, mUserId), null,
                            selection.toString(), args.toArray(new String[args.size()]),
                            "time desc, _id desc limit " + count);
                    if (cursor != null) {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            Message message = createMessage(cursor);
                            message.setAuthorName(getAuthorName(message.getAuthorId(), message.getAuthorName()));
                            result.add(0, message);
                        }
                    }
                } catch (RuntimeException e) {
                    WxLog.w(TAG, "loadLatest", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (callback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }
        }, "load-latest-msgs").start();
    }

    /**
     * Stored messages at or before aheadOfTime (no bound when 0), newest first in the query,
     * without those in gotList; all are returned, handed out before or not.
     */
    protected List<Message> getFromLocal(long aheadOfTime, List<Message> gotList, int msgSize) {
        StringBuilder sb = new StringBuilder("conversationId='" + String.valueOf(mConversationId).replace("'", "''") + "'");
        if (aheadOfTime > 0) {
            sb.append(" and time<=").append(aheadOfTime);
        }
        return readLocal(sb, gotList, msgSize);
    }

    /** As {@link #getFromLocal(long, List, int)}, only after delayTime. */
    protected List<Message> getFromLocal(long aheadOfTime, long delayTime, List<Message> gotList, int msgSize) {
        StringBuilder sb = new StringBuilder("conversationId='" + String.valueOf(mConversationId).replace("'", "''") + "'");
        if (aheadOfTime > 0) {
            sb.append(" and time<=").append(aheadOfTime);
        }
        sb.append(" and time>").append(delayTime);
        return readLocal(sb, gotList, msgSize);
    }

    private List<Message> readLocal(StringBuilder sb, List<Message> gotList, int msgSize) {
        List<Message> localList = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            cursor = getDBCursor(sb, gotList, msgSize);
            if (cursor != null && cursor.getCount() > 0) {
                unpackMessage(localList, cursor, false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localList;
    }

    protected Cursor getDBCursor(StringBuilder sb, List<Message> gotList, int msgSize) {
        if (sb == null) {
            return null;
        }
        if (gotList != null) {
            for (Message message : gotList) {
                sb.append(" and messageId !=").append(message.getMsgId());
            }
        }
        sb.append(" and deleted = 0");
        return DataBaseUtils.doContentResolverQueryWrapper(mContext,
                Uri.withAppendedPath(Constract.Messages.CONTENT_URI, mUserId), null, sb.toString(),
                null, "time desc, _id desc limit " + msgSize);
    }

    /** Writes message back to its row (same message id, sender and conversation). */
    protected void updateToDB(Message message) {
        DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mUserId,
                "messageId=? and sendId=? and conversationId=?",
                new String[]{String.valueOf(message.getMsgId()), message.getAuthorId(), message.getConversationId()},
                message.getContentValues());
    }

    /** Forgets the handed-out messages and starts the next load from the newest again. */
    protected void clear() {
        mDistinct.clear();
        sysMsgIds.clear();
        msgMinTime = 0;
        msgMinRowId = 0;
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, "clear " + mConversationId);
        }
    }
}
