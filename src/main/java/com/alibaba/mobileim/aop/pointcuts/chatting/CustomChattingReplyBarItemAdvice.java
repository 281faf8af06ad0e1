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

    int getFastReplyResId(YWConversation conversation);

    boolean onFastReplyClick(Fragment fragment, YWConversation conversation);

    int getRecordResId(YWConversation conversation);

    boolean onRecordItemClick(Fragment fragment, YWConversation conversation);

    boolean onSendButtonClick(Fragment fragment, YWConversation conversation, String textMessage);
}
