/*
 * A single hook handed a MotionEvent with the chat Fragment and conversation, returning a boolean.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomChattingTouchEventAdvice extends Advice {

    boolean onChattingTouchEvent(Fragment fragment, YWConversation conversation, MotionEvent event);
}
