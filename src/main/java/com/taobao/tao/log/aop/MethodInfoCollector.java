/*
 * Provides a no-op IMethodInfoCollector whose before and after callbacks ignore the method details
 * they receive.
 */
package com.taobao.tao.log.aop;

/**
 * Method信息采集类，默认空实现
 * 
 * 
 */
public class MethodInfoCollector implements IMethodInfoCollector {

    @Override
    public void beforeMethodInfo(String methodCName, String methodName, String infos) {

    }

    @Override
    public void afterMethodInfo(String methodCName, String methodName, String infos) {

    }
}
