package com.alibaba.mobileim.aop.pointcuts.conversation;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制置顶会话的背景色
 */
public interface CustomTopConversationBgAdvice extends Advice {

    /**
     * @return "#RRGGBB"形式的颜色
     */
    String getCustomTopConversationColor();
}
