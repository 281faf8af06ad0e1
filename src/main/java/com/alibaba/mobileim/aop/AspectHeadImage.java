package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.aop.internal.IMDefaultHeadImagePointcutManager;

/**
 * 默认头像的切点：取开发者定制的默认头像和圆角设置
 */
public abstract class AspectHeadImage implements Pointcut {

    private final IMDefaultHeadImagePointcutManager pointcutManager = new IMDefaultHeadImagePointcutManager(this);

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }

    public int getDefaultHeadImageResId() {
        return pointcutManager.getDefaultHeadImageResId();
    }

    public int getDefaultTribeHeadImageResId() {
        return pointcutManager.getDefaultTribeHeadImageResId();
    }

    public int getDefaultRoomHeadImageResId() {
        return pointcutManager.getDefaultRoomHeadImageResId();
    }

    public boolean isNeedRoundRectHead() {
        return pointcutManager.isNeedRoundRectHead();
    }

    public int getRoundRectRadius() {
        return pointcutManager.getRoundRectRadius();
    }
}
