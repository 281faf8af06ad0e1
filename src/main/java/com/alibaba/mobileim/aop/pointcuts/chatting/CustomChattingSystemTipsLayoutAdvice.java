package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * One hook handed the adapter, the system-tip message, its conversation and that row's contentView
 * to adjust; it returns nothing.
 */
public interface CustomChattingSystemTipsLayoutAdvice extends Advice {

    void configureChattingSystemTipsLayout(Fragment fragment, BaseAdapter adapter, YWMessage msg, YWConversation conversation, View contentView);
}
