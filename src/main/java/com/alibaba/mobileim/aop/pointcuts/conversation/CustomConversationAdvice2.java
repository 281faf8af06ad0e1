/*
 * More conversation-list hooks: tribe avatar resource, a pull-to-refresh switch, rounded avatars
 * with an int radius, and getConversationNameV2, declared here with the same signature as in
 * CustomConversationAdvice.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

public interface CustomConversationAdvice2 extends Advice {

    int getTribeConversationHead(Fragment fragment, YWConversation conversation);

    boolean getPullToRefreshEnabled();

    boolean isNeedRoundRectHead();

    int getRoundRectRadius();

    String getConversationNameV2(Fragment fragment,YWConversation conversation);
}
