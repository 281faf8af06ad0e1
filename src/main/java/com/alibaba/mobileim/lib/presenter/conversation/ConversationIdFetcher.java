package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.util.AccountUtils;

/**
 * The conversation a one-to-one id belongs to: a chat with a sub account of a shop
 * ("shop:servant") belongs to the shop's conversation ("shop"); other ids are their own.
 */
public class ConversationIdFetcher {

    private ConversationIdFetcher() {
    }

    public static String fetchConversationId(String conversationId) {
        return AccountUtils.getMainAccouintId(conversationId);
    }
}
