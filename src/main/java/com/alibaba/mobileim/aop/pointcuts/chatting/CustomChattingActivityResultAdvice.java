package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * 聊天界面收到的Activity结果，附带当前消息列表
 */
public interface CustomChattingActivityResultAdvice extends Advice {

    /**
     * @return 返回true表示已处理
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> msgList);
}
