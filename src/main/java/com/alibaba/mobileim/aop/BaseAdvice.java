package com.alibaba.mobileim.aop;

/**
 * 所有定制类的基类，持有被定制的切点
 */
public abstract class BaseAdvice implements Advice {

    protected Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
        if (pointcut != null) {
            pointcut.registerAdvice(this);
        }
    }
}
