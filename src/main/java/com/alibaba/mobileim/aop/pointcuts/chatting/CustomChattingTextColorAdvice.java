/*
 * Hooks for chat text colors: four no-argument getters for left and right text and link colors,
 * and one per-conversation getter keyed by side and subType.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomChattingTextColorAdvice extends Advice {

    int getCustomLeftTextColorId();

    int getCustomRightTextColorId();

    int getCustomLeftLinkTextColorId();

    int getCustomRightLinkTextColorId();

    int getCustomTextColor(YWConversation conversation, boolean isLeft, int subType);
}
