package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;

/**
 * Tribe part of the SDK conversation manager, given by the tribe plugin: it builds the tribe
 * conversations and receives the tribe messages of the channel (see
 * {@link #getTribeMsgCallback()}).
 */
public interface IXTribeConversationManager {
    /** Binds the manager to the logged-in account and its contact and conversation managers. */
    void init(Account account,IContactManager contactManager, ConversationManager conversationMgr);

    void setYWContactMgr(YWContactManager contactManager);

    Conversation newTribeConversationItem(Account account, IConversation.IConversationListListener listener, ConversationModel conversationModel);

    Conversation newHJTribeConversationItem(Account account, IConversation.IConversationListListener listener, ConversationModel conversationModel);

    YWConversation createHJTribeConversation(String conversationId);

    YWConversation createTribeConversation(String conversationId);

    ITribeMessageCallback getTribeMsgCallback();
}
