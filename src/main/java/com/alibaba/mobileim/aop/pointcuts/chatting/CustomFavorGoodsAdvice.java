/*
 * One no-argument switch for the favorite-goods feature.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;

public interface CustomFavorGoodsAdvice extends Advice {

    boolean isEnableFavorGoods();
}
