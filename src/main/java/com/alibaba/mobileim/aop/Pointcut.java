package com.alibaba.mobileim.aop;

/**
 * 可被定制的切点（界面等），定制类创建时把自己登记到切点上
 */
public interface Pointcut {

    void registerAdvice(Advice advice);
}
