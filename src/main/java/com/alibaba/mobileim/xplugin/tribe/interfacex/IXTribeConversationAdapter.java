/*
 * Declares the tribe work of the conversation list adapter. init ties it to the IM kit, the
 * generic adapter, a context and a fragment. The other methods fill a list row view, give the text
 * of tribe system messages and the tribe conversation name, and refresh the list with or without
 * asynchronous loading.
 */
package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.content.Context;
import android.support.v4.app.Fragment;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportConversationAdapter;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

public interface IXTribeConversationAdapter {
    void init(YWIMKit imKit, IXSupportConversationAdapter conversationAdapter, Context context, Fragment fragment);

    String handleTribeConversationAndGetLatestAuthor(YWConversation conversation, CoDoubleLineItemView view, int unreadCount, String shortUserId, YWMessage message, String messageAuthorId);

    void notifyDataSetChanged();

    void notifyDataSetChangedWithAsyncLoad();

    String handleTribeSystemMessageAndGetContent(YWConversation conversation, YWMessage message);

    void handleAtMsgNotify(CoDoubleLineItemView view, YWConversation conversation);

    String getTribeCvsName(YWConversation conversation, String temp);

    void initTribeHeadOnClick(YWConversation conversation);
}
