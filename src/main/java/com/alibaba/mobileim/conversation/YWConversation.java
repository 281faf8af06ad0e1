package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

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

    public abstract void reSendMsg(YWMessage msg, long timeoutInSeconds, IWxCallback callback);

    public abstract void setLatestOperationTime(long time);

    public abstract boolean isMessageTimeVisible();

    public abstract void setMessageTimeVisible(boolean visible);
}
