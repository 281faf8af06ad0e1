/*
 * Hooks for the chat title bar: a replacement title View and whether to hide the title.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 定制聊天界面的标题栏
 */
public interface CustomChattingTitleAdvice extends Advice {

    /**
     * @return 自定义标题栏，返回null时用默认标题栏
     */
    View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation);

    /**
     * Decided per Fragment and conversation, separately from getCustomTitleView, which is asked
     * for a replacement view.
     */
    boolean needHideTitleView(Fragment fragment, YWConversation conversation);
}
