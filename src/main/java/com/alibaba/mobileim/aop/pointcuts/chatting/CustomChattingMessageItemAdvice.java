/*
 * Hooks for each chat message row: whether the sender name shows, and a pass over the
 * RelativeLayout of right-hand and left-hand rows after their values are set.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface CustomChattingMessageItemAdvice extends Advice {

    /**
     * Decided from the conversation and the isDefaulHead flag alone; no message is passed.
     */
    boolean needShowName(YWConversation conversation, boolean isDefaulHead);

    void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation);

    void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout relativeLayout, Fragment fragment, YWConversation conversation);
}
