/*
 * Only initReplyBar receives the Fragment, parent View and conversation; the other three calls
 * take nothing, so an implementation must keep what it needs from initReplyBar.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 开发者自己实现的输入栏
 */
public interface CustomChattingReplyBarOperationAdvice extends Advice {

    void initReplyBar(Fragment fragment, View parentView, YWConversation conversation);

    void setVisibility(int visibility);

    void hideReplyBarShowMenuButton();

    void showReplyBarShowMenuButton();
}
