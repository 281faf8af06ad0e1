package com.alibaba.sdk.android.media.core;

/**
 * Hears on the main thread whether the SDK started.
 */
public interface InitMediaCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
