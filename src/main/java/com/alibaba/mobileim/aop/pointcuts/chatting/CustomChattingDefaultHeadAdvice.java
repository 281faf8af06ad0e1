package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;

public interface CustomChattingDefaultHeadAdvice extends Advice {

    int getDefaultHeadImageResId();

    int getDefaultTribeHeadImageResId();

    int getDefaultRoomHeadImageResId();

    boolean isNeedRoundRectHead();

    int getRoundRectRadius();
}
