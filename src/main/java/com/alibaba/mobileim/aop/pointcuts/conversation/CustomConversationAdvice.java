/*
 * Hooks for each conversation row: avatar path or default avatar resource, name in two versions,
 * click and long-click handling, and a long-click menu.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public interface CustomConversationAdvice extends Advice {

    String getConversationHeadPath(Fragment fragment, YWConversation conversation);

    int getConversationDefaultHead(Fragment fragment, YWConversation conversation);

    String getConversationName(Fragment fragment,YWConversation conversation);

    String getConversationNameV2(Fragment fragment,YWConversation conversation);

    /**
     * onItemClick (boolean) and onConversationItemClick (void) take the same arguments.
     */
    boolean onItemClick(Fragment fragment, YWConversation conversation);

    /**
     * Overloaded: this one returns a boolean, the three-argument one gets the chosen menu text and
     * returns nothing.
     */
    boolean onConversationItemLongClick(Fragment fragment,YWConversation conversation);

    void onConversationItemLongClick(Fragment fragment, YWConversation conversation, String menu);

    /**
     * Returns menu texts as Strings, the same type the three-argument onConversationItemLongClick
     * receives.
     */
    List<String> getLongClickMenuList(Fragment fragment, YWConversation conversation);

    void onConversationItemClick(Fragment fragment, YWConversation conversation);
}
