/*
 * Hooks for URLs inside chat messages: one extracts GoodsInfo from a URL, the other supplies a
 * View for it.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.goods.GoodsInfo;

/**
 * 定制消息中链接的展示
 */
public interface CustomUrlViewAdvice extends Advice {

    GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage message, String url, YWConversation conversation);

    /**
     * Takes the same parameters as getGoodsInfoFromUrl, so both can be answered from one url and
     * message.
     */
    View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation);
}
