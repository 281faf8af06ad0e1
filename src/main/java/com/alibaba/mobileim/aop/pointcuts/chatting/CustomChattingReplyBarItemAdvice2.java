/*
 * Hooks for the fast-reply, record and send controls of the reply bar: two return int resource ids
 * per conversation, three report clicks with a boolean result.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomChattingReplyBarItemAdvice2 extends Advice {

    int getFastReplyResId(YWConversation conversation);

    boolean onFastReplyClick(Fragment fragment, YWConversation conversation);

    int getRecordResId(YWConversation conversation);

    boolean onRecordItemClick(Fragment fragment, YWConversation conversation);

    /**
     * textMessage is the text typed in the bar.
     */
    boolean onSendButtonClick(Fragment fragment, YWConversation conversation, String textMessage);
}
