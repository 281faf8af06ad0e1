/*
 * Hooks for a tapped URL in a message and a tapped upgrade item, each given the Fragment, message
 * and conversation.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface OnUrlClickChattingAdvice extends Advice {

    boolean onUrlClick(Fragment fragment, YWMessage ywMessage, String url, YWConversation conversation);

    /**
     * Receives a content String where onUrlClick receives the url.
     */
    boolean onUpgradeClick(Fragment fragment, YWMessage message, String content, YWConversation conversation);
}
