package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversationDraft;

/**
 * Text typed into a conversation's input bar and not sent yet, with the time it was last changed.
 */
public class ConversationDraft implements YWConversationDraft {

    private String content;
    private long time;

    public ConversationDraft() {
    }

    public ConversationDraft(String content) {
        setContent(content);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    @Override
    public long getTime() {
        return time;
    }
}
