package com.alibaba.mobileim.aop;

/**
 * 切面定制接口的标记
 */
public interface Advice {
}
