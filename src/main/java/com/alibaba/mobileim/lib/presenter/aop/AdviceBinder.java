package com.alibaba.mobileim.lib.presenter.aop;

import java.util.HashMap;
import java.util.Map;

/**
 * The app account that extends each IM account, looked up by short account id.
 */
public class AdviceBinder {

    private static final Map<String, IAccountAdvice> sAccountAdvices = new HashMap<String, IAccountAdvice>();

    public static synchronized void bindAccountAdvice(String accountId, IAccountAdvice advice) {
        sAccountAdvices.put(accountId, advice);
    }

    public static synchronized IAccountAdvice getAccountAdvice(String accountId) {
        return sAccountAdvices.get(accountId);
    }
}
