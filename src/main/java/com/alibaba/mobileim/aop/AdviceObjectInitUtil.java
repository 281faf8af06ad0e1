package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.channel.util.WxLog;

import java.lang.reflect.Constructor;

/**
 * 创建切点所绑定的定制类对象
 */
public class AdviceObjectInitUtil {

    private static final String TAG = "AdviceObjectInitUtil";

    /**
     * @return 绑定类以pointcut为参数构造的对象，未绑定或构造失败时返回null
     */
    public static BaseAdvice initAdvice(PointCutEnum pointcutEnum, Pointcut pointcut) {
        Class<? extends Advice> adviceClass = AdviceBinder.getAdvice(pointcutEnum);
        if (adviceClass == null || !BaseAdvice.class.isAssignableFrom(adviceClass)) {
            return null;
        }
        try {
            Constructor<? extends Advice> constructor = adviceClass.getConstructor(Pointcut.class);
            return (BaseAdvice) constructor.newInstance(pointcut);
        } catch (Exception e) {
            WxLog.e(TAG, "initAdvice " + pointcutEnum + " failed: " + e);
            return null;
        }
    }
}
