package com.taobao.tao.log.aop;

/**
 * Hears the information of a hooked method, before and after it runs.
 */
public interface IMethodInfoCollector {
    void beforeMethodInfo(String methodCName, String methodName, String infos);

    void afterMethodInfo(String methodCName, String methodName, String infos);
}
