/*
 * Declares what a conversation offers the list and the managers: latest content and times, unread
 * count and at-message state, loading and cancelling older messages, the read timestamp, drafts,
 * input status and per-message updates. Unread-count listeners are registered on it, and
 * IConversationListListener reports when it joins or leaves the list.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationDraft;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.presenter.message.MessageList;

/**
 * A conversation of the SDK layer as the conversation list and the managers see it.
 * {@link Conversation} is the implementation.
 */
public interface IConversation {
    String getLatestContent();

    String[] getContactLids();

    int getUnreadCount();

    String getConversationId();

    String getConversationName();

    long getLatestTime();

    long getLatestTimeInMillisecond();

    long getLatestOperationTime();

    void setLatestOperationTime(long time);

    YWConversationType getConversationType();

    void loadMoreMessage(int startId , IWxCallback callback );

    boolean isTop();

    void setSyncState(boolean status, IWxCallback callback);

    void cancelLoadMessage(String to, Object identify, IWxCallback callback);

    long getMsgReadTimeStamp();

    void setMsgReadTimeStamp(long time);

    void resetMessage(YWMessage ywmsg);

    boolean isP2PConversation();

    void updateMessage(Message msg, boolean isDeleted);

    void sendInputStatus(WXType.WXInpuState status);

    /**
     * Listeners are added one at a time, and removeUnreadCountChangeListeners takes the single
     * listener to remove despite its plural name.
     */
    void addUnreadCountChangeListener(IUnreadCountChangeListener listener);

    void removeUnreadCountChangeListeners(IUnreadCountChangeListener listener);

    MessageList getMessageList();

    boolean hasUnreadAtMsg();

    /**
     * Paired with hasUnreadAtMsg, which tells whether there is such a message to return.
     */
    YWMessage getLatestUnreadAtMsg();

    YWConversationDraft getConversationDraft();

    void setConversationDraft(YWConversationDraft draft);

    void saveDraft();

    /** Told when a conversation joins or leaves the conversation list. */
    interface IConversationListListener {
        void onSelfAdded(IConversation conversation);

        void onSelfRemoved(IConversation conversation);
    }
}
