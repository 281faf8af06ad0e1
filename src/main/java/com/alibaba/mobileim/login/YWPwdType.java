/*
 * Login password kinds, each carrying a fixed int 0 to 5 returned by getValue.
 */
package com.alibaba.mobileim.login;

/**
 * 登录密码类型
 */
public enum YWPwdType {
    password(0),
    token(1),
    ssoToken(2),
    havana_token(3),
    trust_token(4),
    auth(5);

    private final int value;

    YWPwdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
