package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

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

    /**
     * 最近会话，经synCallback返回
     *
     * @param isIncludeTopConversation 是否包含置顶会话
     * @param isIncludeNoReadMessage true 排除未读消息
     */
    void getRecentConversations(int truncateLength, boolean isIncludeTopConversation,
            boolean isIncludeNoReadMessage, IWxCallback synCallback);
}
