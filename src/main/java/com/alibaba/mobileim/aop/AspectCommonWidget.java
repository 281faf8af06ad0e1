package com.alibaba.mobileim.aop;

import android.content.Context;

import com.alibaba.mobileim.aop.internal.CommonWidgetPointcutManager;

/**
 * 通用控件的切点
 */
public abstract class AspectCommonWidget implements Pointcut {

    private final CommonWidgetPointcutManager pointcutManager = new CommonWidgetPointcutManager(this);

    @Override
    public void registerAdvice(Advice advice) {
        pointcutManager.registerAdvice(advice);
    }

    /**
     * @return 开发者已自行提示时返回true
     */
    public boolean showCustomToast(Context context, String message, int duration) {
        return pointcutManager.showCustomToast(context, message, duration);
    }
}
