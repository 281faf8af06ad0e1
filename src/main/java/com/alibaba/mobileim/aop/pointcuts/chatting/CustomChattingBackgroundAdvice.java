package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;

public interface CustomChattingBackgroundAdvice extends Advice {

    int getChattingBackgroundResId();

    int getChattingBackgroundColorId();
}
