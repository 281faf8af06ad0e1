package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;

/**
 * 切点持有的定制类，子类按定制接口取用
 *
 * @param <T> 切点类型
 */
public class PointcutManager<T> {

    protected T pointcut;
    private Advice mAdvice;

    public PointcutManager(T pointcut) {
        this.pointcut = pointcut;
    }

    public void registerAdvice(Advice advice) {
        mAdvice = advice;
    }

    /**
     * @return 登记的定制类，没有时为null
     */
    public Advice getAdvices() {
        return mAdvice;
    }
}
