package com.alibaba.mobileim.eventbus;

/**
 * Posted when an account has logged in.
 */
public class LoginSuccessEvent {

    private final String account;

    public LoginSuccessEvent(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
