/*
 * Mutable draft text together with the time it carries.
 */
package com.alibaba.mobileim.conversation;

/**
 * 会话草稿
 */
public interface YWConversationDraft {

    String getContent();

    void setContent(String content);

    long getTime();
}
