/*
 * Keeps one channel context per account string in a process-wide singleton. createWXContext
 * returns the existing context or creates and registers one, and getWXContext only looks up.
 */
package com.alibaba.mobileim.channel.service;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channel contexts of the accounts, one per account.
 */
public class WXContextManager {

    private static final WXContextManager sInstance = new WXContextManager();

    private final Map<String, WXContextDefault> mContexts = new ConcurrentHashMap<String, WXContextDefault>();

    public static WXContextManager getInstance() {
        return sInstance;
    }

    public WXContextDefault getWXContext(String account) {
        // An empty or null account gives null without touching the map.
        return TextUtils.isEmpty(account) ? null : mContexts.get(account);
    }

    /**
     * Synchronized so two threads creating the same account get one shared context.
     */
    public synchronized WXContextDefault createWXContext(String account) {
        WXContextDefault ctx = getWXContext(account);
        if (ctx == null) {
            ctx = new WXContextDefault(account);
            mContexts.put(account, ctx);
        }
        return ctx;
    }

    /**
     * Returns the live map, so changes through it affect later lookups.
     */
    public Map<String, WXContextDefault> getCTXMap() {
        return mContexts;
    }
}
