/*
 * Process-wide map from user id to EgoAccount, concurrent so threads can register and look up
 * accounts without extra locking.
 */
package com.alibaba.mobileim.channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accounts of this process by user id.
 */
public class EgoAccountHolder {

    private static final EgoAccountHolder sInstance = new EgoAccountHolder();

    private final Map<String, EgoAccount> mAccounts = new ConcurrentHashMap<String, EgoAccount>();

    public static EgoAccountHolder getInstance() {
        return sInstance;
    }

    public void putEgoAccount(String userId, EgoAccount account) {
        // Null ids or accounts are skipped silently; a second put for the same id replaces the
        // first.
        if (userId != null && account != null) {
            mAccounts.put(userId, account);
        }
    }

    public EgoAccount getEgoAccount(String userId) {
        return userId == null ? null : mAccounts.get(userId);
    }
}
