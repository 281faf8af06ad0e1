package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;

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

    /**
     * Sends msg again in the tribe's conversation, which is made when there is none yet.
     */
    default void forwardMsgToTribe(long tribeId, YWMessage msg, IWxCallback callback) {
        YWConversation conversation = getTribeConversation(tribeId);
        if (conversation == null) {
            conversation = getConversationCreater().createTribeConversation(tribeId);
        }
        conversation.getMessageSender().sendMessage(msg, 120L, callback);
    }

    /**
     * Sends msg again in the conversation with contact, which is made when there is none yet.
     */
    default void forwardMsgToContact(IYWContact contact, YWMessage msg, IWxCallback callback) {
        getConversationCreater().createConversationIfNotExist(contact).getMessageSender().sendMessage(msg, 120L, callback);
    }
}
