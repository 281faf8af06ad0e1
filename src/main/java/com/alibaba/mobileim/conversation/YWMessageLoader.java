/*
 * Declares what a conversation offers over its messages: listener registration, loading pages of
 * history (optionally bounded by a message id), loading a message's context, and loading image,
 * custom and @ messages, plus updating and deleting stored messages. Results arrive through an
 * IWxCallback. The two loadMessage overloads and loadMsgContext also return a list directly.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * 会话的消息加载和删除
 */
public interface YWMessageLoader {

    void addMessageListener(IYWMessageListener listener);

    void removeMessageListener(IYWMessageListener listener);

    /**
     * @return 已加载的消息列表，新加载的消息经callback通知
     */
    List<YWMessage> loadMessage(int count, IWxCallback callback);

    /**
     * 以msgId为界向前或向后加载
     */
    List<YWMessage> loadMessage(int count, long msgId, boolean forward, IWxCallback callback);

    void loadMoreMessage(int count, IWxCallback callback);

    void loadMoreMessage(IWxCallback callback);

    List<YWMessage> loadMsgContext(YWMessage msg, int before, int after, IWxCallback callback);

    void loadLatestMessagesFromDB(int count, long timeStamp, IWxCallback callback);

    void loadAllImageMessage(IWxCallback callback);

    void loadAllCustomMessage(IWxCallback callback, long msgId);

    void loadAtMessages(int count, IWxCallback callback);

    void loadAtMessages(YWMessage msg, int count, IWxCallback callback);

    void loadAtMessages(YWMessage msg, int relation, int count, IWxCallback callback);

    void updateMessageTODB(YWMessage msg);

    void deleteMessage(YWMessage msg);

    void deleteAllMessage();
}
