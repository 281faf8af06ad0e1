/*
 * One no-argument void hook; what it runs, and on which thread, is up to the implementation.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.Advice;

public interface CustomLoadAsynTaskAdvice extends Advice {

    void loadAsyncTask();
}
