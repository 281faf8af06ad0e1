package com.taobao.updatecenter.hotpatch;

/**
 * Told how loading a patch came out.
 */
public interface PatchStateListener {

    void onSuccess();

    void onError(int errorCode, String errorInfo);
}
