package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;

import java.util.List;
import java.util.Map;

/**
 * Person-to-person messages and what goes with them. onPushMessage(s) return whether the
 * messages were taken.
 */
public interface IP2PMessageCallback {

    boolean onPushMessage(String contactId, List<IMsg> msgs, boolean dingdong);

    boolean onPushMessages(Map<String, List<IMsg>> msgs, boolean dingdong);

    void onPushSyncContactMsg(String contactId, IMsg msg, boolean dingdong);

    void onInputStatus(byte status, String contactId);

    void onReadTime(String contactId, int readTime);

    void onReadTimes(List<IReadedNotify> readTimes, boolean self);

    void onMsgReallyReaded(List<IMsg> msgs, String contactId);

    void onNeedAuthCheck(long authId, String senderId, String receiverId);

    void onMsgFilter(long filterType, String filter);

    void onMsgSecurity(long securityType, String details, List<String> keywords, int otherConditions);

    void onConversationAccountChanged(String conversationId);
}
