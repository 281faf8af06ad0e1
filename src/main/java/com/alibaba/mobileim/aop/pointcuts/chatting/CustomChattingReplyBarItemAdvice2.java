package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public interface CustomChattingReplyBarItemAdvice2 extends Advice {

    List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> replybarItemList);
}
