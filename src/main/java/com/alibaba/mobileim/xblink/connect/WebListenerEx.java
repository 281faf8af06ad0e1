/*
 * Callback variant that also carries a LockObject; ResDownloader passes TOKEON_DOWN_RES and sets
 * the lock's result to -1 when a download fails.
 */
package com.alibaba.mobileim.xblink.connect;

import com.alibaba.mobileim.xblink.thread.LockObject;

import java.util.Map;

public interface WebListenerEx {

    static final int TOKEON_DOWN_RES = 1;

    static final String VERSION = "version";

    /**
     * @param token 调用时传入的token
     */
    public void callback(final byte[] data, Map<String, String> map,
            int token, LockObject lock);
}
