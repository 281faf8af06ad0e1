package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 点击购买商品
 */
public interface OnBuyGoodsClickAdvice extends Advice {

    /**
     * @return 返回true表示已处理
     */
    boolean onBuyGoodsClick(Fragment fragment, String productId, YWConversation conversation);
}
