/*
 * Hooks for the reply bar's items: supply them, react to a click, give custom photo and album
 * items, say whether defaults show, and rework a list.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public interface CustomChattingReplyBarItemAdvice extends Advice {

    List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation);

    void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem, YWConversation conversation);

    ReplyBarItem getCustomPhotoReplyBarItem();

    ReplyBarItem getCustomAlbumReplyBarItem();

    boolean showDefaultBarItems(YWConversation conversation);

    /**
     * Receives the existing replybarItemList and returns a List, which may be that same list or
     * another.
     */
    List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> replybarItemList);
}
