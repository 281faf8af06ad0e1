package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 定制点击@消息后打开的聊天界面
 */
public interface CustomTribeAtOperAdvice extends Advice {

    /**
     * @return 打开的聊天Activity，null时用默认的
     */
    Class getChattingActivityClass();

    /**
     * @return 打开聊天界面的Intent，null时用默认的群聊Intent
     */
    Intent getStartChatActivityIntent(Context context, String account, String appKey, YWMessage message);
}
