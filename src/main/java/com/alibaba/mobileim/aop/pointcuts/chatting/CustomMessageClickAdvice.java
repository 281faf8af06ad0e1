/*
 * Hooks for taps on chat messages: click, long click, the long-click menu and its items, and
 * whether double click enlarges text.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

public interface CustomMessageClickAdvice extends Advice {

    boolean onMessageClick(Fragment fragment, YWMessage message);

    boolean onMessageLongClick(Fragment fragment, YWMessage message);

    boolean enableDoubleClickEnlargeMessageText(Fragment fragment);

    /**
     * Receives allMenus, a List of menu texts; onMessageMenuClick takes one menu text String.
     */
    void onMessageLongClickForShowMenu(Fragment fragment, YWMessage ywMessage, List<String> allMenus);

    boolean onMessageMenuClick(Fragment fragment, YWMessage message, String menuTxt);
}
