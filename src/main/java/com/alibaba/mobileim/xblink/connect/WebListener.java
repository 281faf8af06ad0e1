/*
 * Callback contract for web results: the int token passed back tells the listener which kind of
 * request produced the data and header map.
 */
package com.alibaba.mobileim.xblink.connect;

import java.util.Map;

public interface WebListener {

    // wap模块
    static final int TOKEON_WAP_MODULE = 4;
    static final int TOKEON_WAP_MODULE_SILENT = 5;
    // 检查插件版本以及是否增量更新
    static final int TOKEN_CHECK_UPDATE = 6;
    static final int TOKEN_DO_UPDATE = 7;

    /**
     * @param token 调用时传入的token
     */
    public void callback(byte[] data, Map<String, String> map, int token);
}
