/*
 * Login states, from idle through logining to success, fail or disconnect.
 */
package com.alibaba.mobileim.login;

/**
 * 登录状态
 */
public enum YWLoginState {
    idle,
    logining,
    success,
    fail,
    disconnect
}
