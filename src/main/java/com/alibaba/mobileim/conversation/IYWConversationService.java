package com.alibaba.mobileim.conversation;

import java.util.List;

/**
 * 会话服务
 */
public interface IYWConversationService {

    YWConversation getConversationByConversationId(String conversationId);

    YWConversation getTribeConversation(long tribeId);

    YWConversationCreater getConversationCreater();

    List<YWConversation> getConversationList();

    void deleteConversation(YWConversation conversation);

    void markAllReaded();

    /**
     * @return 该会话中消息的已读时间戳
     */
    long getConversationReadTimeStamp(YWMessage message, String conversationId);
}
