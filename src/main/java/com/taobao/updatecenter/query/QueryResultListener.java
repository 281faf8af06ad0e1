package com.taobao.updatecenter.query;

/**
 * Told what a hot-patch query found.
 */
public interface QueryResultListener {

    void notifyToDownload(String group, boolean success, HotPatchInfo update);

    void queryNextGroup(String group);
}
