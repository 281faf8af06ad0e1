package com.alibaba.wxlib.di;

/**
 * The places where a host app can plug in its own behaviour.
 */
public enum DIEnum {
    QIANNIU_DI
}
