package com.alibaba.mobileim.lib.presenter.conversation;

public interface ITribeConversation {

    long getTribeId();

    String getConversationId();

    /**
     * @return true when the quit was already shown to the user, so no system notice is pushed
     */
    boolean onQuiteTribe(String reason);
}
