package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.BaseAdvice;

/**
 * 聊天界面的UI定制持有对应的操作定制
 */
public interface CustomBindChattingOperationAdvice<T extends BaseAdvice> extends Advice {

    void setIMChattingOperation(BaseAdvice operation);

    T getIMChattingOperation();
}
