package com.alibaba.mobileim.aop.pointcuts.conversation;

import com.alibaba.mobileim.aop.Advice;

/**
 * 定制会话列表的背景
 */
public interface CustomConversationFragmentBgAdvice extends Advice {

    /**
     * @return 背景资源id，0表示用默认背景
     */
    int getCustomBackgroundResId();
}
