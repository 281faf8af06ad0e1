/*
 * Abstract handle to one conversation. It exposes identity, type, unread count, pin state and
 * latest message, and hands out the YWMessageSender and YWMessageLoader for its messages. It also
 * manages drafts, read receipts and @-mention tracking. Server-side read and @ operations report
 * only through an IWxCallback, while the local update methods return nothing and take no callback.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * 会话
 */
public abstract class YWConversation {

    public abstract String getConversationId();

    public abstract YWConversationType getConversationType();

    public abstract YWConversationBody getConversationBody();

    public abstract int getUnreadCount();

    public abstract boolean isTop();

    public abstract long getLatestTimeInMillisecond();

    public abstract YWMessage getLastestMessage();

    public abstract YWMessageSender getMessageSender();

    public abstract YWMessageLoader getMessageLoader();

    public abstract YWConversationDraft getConversationDraft();

    public abstract void setConversationDraft(YWConversationDraft draft);

    /**
     * timeoutInSeconds is a count of seconds, and the outcome arrives only through the callback.
     */
    public abstract void reSendMsg(YWMessage msg, long timeoutInSeconds, IWxCallback callback);

    public abstract long getLatestOperationTime();

    public abstract void setLatestOperationTime(long time);

    public abstract boolean isMessageTimeVisible();

    public abstract void setMessageTimeVisible(boolean visible);

    public abstract String getLatestContent();

    public abstract String getLatestMessageAuthorId();

    public abstract String getLatestMessageAuthorAppKey();

    public abstract YWConversationDraft createDraft();

    /**
     * The two-argument form takes the draft text and a time, the two values a YWConversationDraft
     * carries.
     */
    public abstract YWConversationDraft createDraft(String content, long time);

    public abstract void saveDraft();

    /**
     * Pair this with removeUnreadChangeListener on the same instance when the observer goes away.
     */
    public abstract void addUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    public abstract void removeUnreadChangeListener(IYWConversationUnreadChangeListener listener);

    /**
     * 把消息已读告诉对方，结果经callback返回
     */
    public abstract void setMsgReadedStatusToServer(YWMessage message, IWxCallback callback);

    /**
     * The list overloads take several messages and answer through a single callback.
     */
    public abstract void setMsgReadedStatusToServer(List<YWMessage> messages, IWxCallback callback);

    public abstract void getMsgReadedStatusFromServer(YWMessage message, IWxCallback callback);

    public abstract void getMsgReadedStatusFromServer(List<YWMessage> messages, IWxCallback callback);

    /**
     * Takes a conversation besides this one, plus a message id. It has no callback, so no server
     * result comes back.
     */
    public abstract void updateMessageReadStatus(YWConversation conversation, long msgId);

    public abstract void addFailedInternalMessageLocally(YWConversation conversation, YWMessage message);

    public abstract void updateCustomMessageExtraData(YWConversation conversation, YWMessage message);

    /**
     * @return 当前客服会话的客服账号
     */
    public abstract String getLatestEServiceContactId();

    public abstract YWMessage getLatestUnreadAtMsg();

    public abstract List<YWMessage> getAtMsgInConversation(String accountId, int direction);

    public abstract List<YWMessage> getUnreadAtMsgInConversation(String accountId);

    /**
     * Marks @-messages read for accountId at three granularities: the whole conversation, one
     * message, or a list.
     */
    public abstract void updateAtMsgInConversationRead(String accountId);

    public abstract void updateAtMsgRead(YWMessage message, String accountId);

    public abstract void updateAtMsgsRead(List<YWMessage> messages, String accountId);

    /**
     * Acknowledges @-messages to the server one at a time or in a batch; the outcome arrives in
     * the callback.
     */
    public abstract void sendAtMsgReadAck(YWMessage message, IWxCallback callback);

    public abstract void sendAtMsgReadAckBatch(List<YWMessage> messages, IWxCallback callback);

    /**
     * These server queries return read and unread counts or member lists for @-messages. The
     * results arrive only through the callback, never as a return value.
     */
    public abstract void getAtMsgReadUnReadCount(YWMessage message, IWxCallback callback);

    public abstract void getAtMsgReadUnReadCount(List<YWMessage> messages, IWxCallback callback);

    public abstract void getAtMsgReadUnreadList(YWMessage message, IWxCallback callback);

    public abstract void getAtMsgReadUnreadTribeMemberList(YWMessage message, IWxCallback callback);
}
