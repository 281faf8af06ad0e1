/*
 * One hook returning a View for a message, given the chat Fragment and conversation.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 定制不带头像的消息视图
 */
public interface CustomMessageViewWithoutHeadAdvice extends Advice {

    View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage message, YWConversation conversation);
}
