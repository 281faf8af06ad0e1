package com.alibaba.mobileim.lib.presenter.cloud;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, for this process, which conversations have had a successful batch sync.
 */
public class AutoSyncInfo {

    private static final Set<String> sSynced = new HashSet<String>();

    public static synchronized boolean getAutoSyncSuccess(String conversationId) {
        return sSynced.contains(conversationId);
    }

    public static synchronized void setAutoSyncSuccess(String conversationId) {
        sSynced.add(conversationId);
    }
}
