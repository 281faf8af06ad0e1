package com.alibaba.mobileim.aop;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 把定制类绑定到切点上
 */
public class AdviceBinder {

    private static final Map<PointCutEnum, Class<? extends Advice>> sAdvices = new ConcurrentHashMap<PointCutEnum, Class<? extends Advice>>();

    public static void bindAdvice(PointCutEnum pointcut, Class<? extends Advice> adviceClass) {
        if (pointcut != null && adviceClass != null) {
            sAdvices.put(pointcut, adviceClass);
        }
    }

    public static Class<? extends Advice> getAdvice(PointCutEnum pointcut) {
        return pointcut == null ? null : sAdvices.get(pointcut);
    }
}
