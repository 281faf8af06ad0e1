/*
 * Keeps per-conversation read state in memory: the read time, unread count and last message time,
 * filled either by local reads through sendMsgReadedToServer or by server notices, plus offline
 * tribe messages per tribe id. The maps and the update counter are guarded by the instance's
 * monitor, and asyncGetChangedReadTimes copies a snapshot under that lock before calling back
 * outside it. A batch from onMessageReadTimes applies each notice and then bumps the conversation
 * update counter once.
 */
package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read state per conversation: the time up to which it was read, its unread count, and the offline
 * tribe messages kept until their tribe is opened. Read times are sent to the server through the
 * IM channel, which comes with the server work; until then they are kept here.
 */
public class MsgReadedHandlerMgr implements IMsgReadedHandlerItf, IMessgaeReadedCallback {

    /**
     * isDataReady is true exactly when this is non-null.
     */
    private final Account mAccount;
    private final Map<String, Long> mReadTimeStamps = new HashMap<String, Long>();
    private final Map<String, Integer> mUnreadCounts = new HashMap<String, Integer>();
    private final Map<String, Long> mLastMsgTimes = new HashMap<String, Long>();
    private final Map<Long, List<IMsg>> mOfflineTribeMsgs = new HashMap<Long, List<IMsg>>();
    /**
     * Grows by one per addConversationUpdateCount, which includes once per successful read-time
     * batch.
     */
    private int mConversationUpdateCount;
    /**
     * Starts on; when off, sendMsgReadedToServer drops local reads without recording them, but
     * server notices are still stored.
     */
    private boolean mNotifyReadTime = true;

    public MsgReadedHandlerMgr(Account account) {
        mAccount = account;
    }

    public void enableMsgReadtimeNotify(boolean enable) {
        mNotifyReadTime = enable;
    }

    @Override
    public synchronized void addConversationUpdateCount() {
        mConversationUpdateCount++;
    }

    @Override
    public boolean isDataReady() {
        return mAccount != null;
    }

    @Override
    public synchronized int getConversationUpdateCount() {
        return mConversationUpdateCount;
    }

    @Override
    public synchronized void saveOfflineTribeMsg(long tribeId, List<IMsg> msgs) {
        List<IMsg> saved = mOfflineTribeMsgs.get(tribeId);
        if (saved == null) {
            saved = new ArrayList<IMsg>();
            mOfflineTribeMsgs.put(tribeId, saved);
        }
        // Appends, so repeated saves for one tribe accumulate, duplicates included.
        saved.addAll(msgs);
    }

    @Override
    public synchronized long getUnreadMsgTimeStamp(String conversationId, boolean flag) {
        Long time = mReadTimeStamps.get(conversationId);
        // 0 means no read time is known, whatever the flag.
        return time == null ? 0 : time;
    }

    @Override
    public synchronized int getUnreadCount(String conversationId) {
        Integer count = mUnreadCounts.get(conversationId);
        return count == null ? 0 : count;
    }

    @Override
    public synchronized void sendMsgReadedToServer(IConversation conversation, long timeStamp) {
        if (!mNotifyReadTime || conversation == null) {
            return;
        }
        // Marks the conversation read up to timeStamp and its unread count as 0; the last message
        // time is left as it was.
        mReadTimeStamps.put(conversation.getConversationId(), timeStamp);
        mUnreadCounts.put(conversation.getConversationId(), 0);
    }

    /** A read time from the server: the contact's conversation is read up to it. */
    @Override
    public synchronized void onMessageReadTimeNotify(IReadedNotify notify) {
        if (notify == null || notify.getContact() == null) {
            return;
        }
        // Each of the three values is overwritten, not merged, keyed by the contact string.
        mReadTimeStamps.put(notify.getContact(), notify.getTimeStamp());
        mUnreadCounts.put(notify.getContact(), notify.getMsgCount());
        mLastMsgTimes.put(notify.getContact(), notify.getLastMsgTime());
    }

    /**
     * The read state last told by the server for conversationId, as a ReadTimeItem in
     * callback.onSuccess; onError when none was told yet.
     */
    public void asyncGetChangedReadTimes(String conversationId, IWxCallback callback) {
        if (callback == null) {
            return;
        }
        ReadTimeItem item = null;
        // The snapshot is taken under the lock and the callback runs only after the lock is
        // released.
        synchronized (this) {
            Long readTime = mReadTimeStamps.get(conversationId);
            if (readTime != null) {
                item = new ReadTimeItem();
                item.setContact(conversationId);
                item.setTimeStamp(readTime);
                Long lastMsgTime = mLastMsgTimes.get(conversationId);
                // Values never told are reported as 0; after only a local read this gives the read
                // time, count 0 and last message time 0.
                item.setLastMsgTime(lastMsgTime == null ? 0 : lastMsgTime);
                Integer count = mUnreadCounts.get(conversationId);
                item.setMsgCount(count == null ? 0 : count);
            }
        }
        if (item != null) {
            callback.onSuccess(item);
        } else {
            // No read time yet yields code -1.
            callback.onError(-1, "no read time of " + conversationId);
        }
    }

    @Override
    public void onMessageReadTimes(List<IReadedNotify> readTimes, boolean success) {
        // A failed or null batch changes nothing, not even the counter.
        if (!success || readTimes == null) {
            return;
        }
        for (IReadedNotify notify : readTimes) {
            // Null notices, or ones without a contact, are skipped inside onMessageReadTimeNotify.
            onMessageReadTimeNotify(notify);
        }
        // Bumped once per batch, even an empty one.
        addConversationUpdateCount();
    }
}
