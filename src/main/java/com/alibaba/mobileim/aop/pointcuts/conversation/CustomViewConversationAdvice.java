package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 定制会话列表中一个会话的整个View
 */
public interface CustomViewConversationAdvice extends Advice {

    /**
     * @return null表示用默认的View
     */
    View getCustomView(Context context, YWConversation conversation, View convertView, ViewGroup parent);
}
