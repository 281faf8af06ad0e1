package com.alibaba.mobileim.conversation;

/**
 * 会话体，按会话类型有单聊、群聊和自定义会话体
 */
public class YWConversationBody {
}
