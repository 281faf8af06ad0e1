/*
 * Read-only view of one conversation's stored fields: id, type and sub-type, counters, timestamps,
 * the latest message and its author, the draft, customer-service user ids and three extra strings.
 */
package com.alibaba.mobileim.conversation;

/**
 * 会话的数据
 */
public interface IYWConversationModel {

    String getConversationId();

    YWConversationType getConversationType();

    int getConversationSubType();

    int getUnreadCount();

    long getLatestMsgTime();

    long getSetTopTime();

    long getMsgReadTimeStamp();

    String[] getEServiceUserIds();

    String getLatestAuthorId();

    String getLatestAuthorName();

    String getLatestContent();

    YWMessage getLatestMessage();

    YWConversationDraft getConversationDraft();

    String getExtraData();

    String getExtraData1();

    String getExtraData2();
}
