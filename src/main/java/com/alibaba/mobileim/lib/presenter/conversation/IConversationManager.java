package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;

import java.util.Set;

/**
 * The conversation manager of an SDK account as the account, its conversations and models see
 * it; {@link ConversationManager} is the implementation.
 */
public interface IConversationManager extends YWConversationManager {

    /** The listed conversation conversationId, or null. */
    YWConversation getConversation(String conversationId);

    /**
     * The conversation conversationId of type (a {@link com.alibaba.mobileim.conversation.YWConversationType}
     * value), made and not yet listed when there is none.
     */
    YWConversation createTempConversation(String conversationId, int type);

    Set<IYWConversationUnreadChangeListener> getTotalConversationUnreadChangeListeners();

    IYWMessageLifeCycleListener getMessageLifeCycleListener();

    /** The tribe part, or null without the tribe plugin. */
    IXTribeConversationManager getIXTribeConversationMgr();
}
