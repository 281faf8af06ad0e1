/*
 * Hooks that let the host app draw the focused-goods view in chat, by goods id or by message list
 * and position, gated by a switch.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.view.View;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * 定制聊天界面中关注的商品
 */
public interface CustomGoodsFocusAdvice extends Advice {

    View getCustomGoodsFoucusView(String goodsId, BaseAdapter adapter);

    /**
     * Overload keyed by a list of messages and an int position instead of a goods id.
     */
    View getCustomGoodsFocusView(List<YWMessage> messageList, int position, BaseAdapter adapter);

    boolean enableCustomFocusAdvice();

    /**
     * 开始取商品信息，取到后刷新adapter
     */
    void startGetGoodsInfo(String goodsId, BaseAdapter adapter);
}
