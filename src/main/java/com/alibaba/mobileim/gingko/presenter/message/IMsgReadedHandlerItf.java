/*
 * Declares a handler that counts conversation updates, reports readiness, unread counts and
 * timestamps per conversation, stores offline tribe messages, and sends a read timestamp for a
 * conversation to the server.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;

import java.util.List;

public interface IMsgReadedHandlerItf {
    void addConversationUpdateCount();

    boolean isDataReady();

    int getConversationUpdateCount();

    void saveOfflineTribeMsg(long tribeId, List<IMsg> msgs);

    long getUnreadMsgTimeStamp(String conversationId, boolean flag);

    int getUnreadCount(String conversationId);

    void sendMsgReadedToServer(IConversation conversation, long timeStamp);
}
