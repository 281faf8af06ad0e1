/*
 * Factory methods for each kind of conversation: single chat by user id or contact, customer
 * service, tribe by id, and custom by id and type.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * 创建会话，会话已存在时返回已有会话
 */
public interface YWConversationCreater {

    YWConversation createConversationIfNotExist(String userId);

    YWConversation createConversationIfNotExist(IYWContact contact);

    YWConversation createConversation(EServiceContact contact);

    YWConversation createTribeConversation(long tribeId);

    YWConversation createCustomConversation(String conversationId, YWConversationType type);
}
