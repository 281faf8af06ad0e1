/*
 * Turns a withdraw message into the notice that replaces the withdrawn message, on top of the
 * parent packer's packing, with one cached packer per user id. unpackWithdrawMessage clears the
 * withdrawn message from the caller's list, then from the pending database objects, then from the
 * stored rows, and last builds the notice and queues it. An account given through setAccount
 * supplies the database user and decides when the self text is used.
 */
package com.alibaba.mobileim.lib.presenter.message;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.IImageContentMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Message packer of an SDK account: the packing of the app's packer plus the handling of
 * withdrawn messages, which needs the account.
 */
public class MsgPacker extends com.alibaba.mobileim.gingko.presenter.message.MsgPacker {

    /**
     * Cache of packers keyed by user id, filled and read only inside the synchronized
     * getMsgPacker, so two threads asking for the same user share one instance.
     */
    private static final Map<String, MsgPacker> sLibPackers = new HashMap<String, MsgPacker>();

    private final Context mLibContext;
    private final String mLibUserId;
    /**
     * Null until setAccount is called; while null, rows are deleted under mLibUserId and no notice
     * uses the self text.
     */
    private Account mAccount;

    /** One packer per user, made on first use. */
    public static synchronized MsgPacker getMsgPacker(String userId) {
        MsgPacker packer = sLibPackers.get(userId);
        if (packer == null) {
            packer = new MsgPacker(IMChannel.getApplication(), userId);
            sLibPackers.put(userId, packer);
        }
        return packer;
    }

    public MsgPacker(Context context, String userId) {
        super(context, userId);
        mLibContext = context;
        mLibUserId = userId;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    @Override
    public List<Message> unpackImageContentMsg(IImageContentMsg iMsg) {
        return super.unpackImageContentMsg(iMsg);
    }

    /**
     * Handles a withdraw (subtype 65360): the withdrawn message (its real id, else its id) is
     * taken out of list, of popedObjs and of the database, and the notice that replaces it is
     * returned at its time; the notice is also put in popedObjs to be stored.
     */
    public Message unpackWithdrawMessage(List<YWMessage> list, List<IDBModel> popedObjs, IMsg msg) {
        if (msg == null) {
            return null;
        }
        // A nonzero real id wins: realMsgId 0 with msgId 42 gives 42, while realMsgId 7 gives 7.
        long withdrawnId = msg.getRealMsgId() != 0 ? msg.getRealMsgId() : msg.getMsgId();
        String conversationId = msg instanceof Message ? ((Message) msg).getConversationId() : null;
        // Starts from the withdraw's own time; a matching item found below replaces it, so the
        // notice sorts where the withdrawn message was.
        long time = msg.getTime();
        if (list != null) {
            // Removes through the iterator while holding the list's own monitor, which avoids
            // ConcurrentModificationException from this loop.
            synchronized (list) {
                Iterator<YWMessage> it = list.iterator();
                while (it.hasNext()) {
                    YWMessage item = it.next();
                    // Items already of the withdraw subtype are kept, so an earlier notice with
                    // the same id is not removed; if several items match, the last one's time is
                    // used.
                    if (item.getMsgId() == withdrawnId && item.getSubType() != 65360) {
                        time = item.getTime();
                        if (TextUtils.isEmpty(conversationId) && item instanceof Message) {
                            conversationId = ((Message) item).getConversationId();
                        }
                        it.remove();
                    }
                }
            }
        }
        if (popedObjs != null) {
            Iterator<IDBModel> it = popedObjs.iterator();
            while (it.hasNext()) {
                IDBModel item = it.next();
                if (item instanceof Message && ((Message) item).getMsgId() == withdrawnId) {
                    it.remove();
                }
            }
        }
        // Without a conversation id the stored row is left alone, because the delete matches on
        // both message id and conversation id.
        if (!TextUtils.isEmpty(conversationId)) {
            DataBaseUtils.deleteValue(mLibContext, Constract.Messages.CONTENT_URI, userId(),
                    "messageId=? and conversationId=?",
                    new String[]{String.valueOf(withdrawnId), conversationId});
        }

        Message notice = new Message();
        notice.setMsgId(withdrawnId);
        notice.setSubType(65360);
        notice.setTime(time);
        notice.setAuthorId(msg.getAuthorId());
        notice.setAuthorName(msg.getAuthorName());
        if (!TextUtils.isEmpty(conversationId)) {
            notice.setConversationId(conversationId);
        }
        notice.setContent(noticeText(msg));
        // Added only after the removal loop, so the notice, which carries the withdrawn id, is not
        // removed by it.
        if (popedObjs != null) {
            popedObjs.add(notice);
        }
        return notice;
    }

    private String userId() {
        return mAccount != null ? mAccount.getLid() : mLibUserId;
    }

    private String noticeText(IMsg msg) {
        String author = msg.getAuthorId();
        // The self text is chosen only when an account is set and its lid equals the author;
        // otherwise an empty author name falls back to the short form of the author id, quoted in
        // the text.
        if (mAccount != null && author != null && author.equals(mAccount.getLid())) {
            return "你撤回了一条消息";
        }
        String name = msg.getAuthorName();
        if (TextUtils.isEmpty(name)) {
            name = AccountUtils.getShortUserID(author);
        }
        return "\"" + name + "\"撤回了一条消息";
    }
}
