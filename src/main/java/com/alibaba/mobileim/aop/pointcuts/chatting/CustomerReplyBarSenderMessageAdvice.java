/*
 * Two hooks around sending from the reply bar, before and after, each given the conversation and
 * the message.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface CustomerReplyBarSenderMessageAdvice extends Advice {

    void beforeSendMessage(YWConversation conversation, YWMessage message);

    void afterSendMessage(YWConversation conversation, YWMessage message);
}
