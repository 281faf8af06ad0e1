package com.ali.user.mobile.ui.widget;

/**
 * Hears whether an SMS code was sent.
 */
public interface SendResultCallback {
    void onSuccess();

    void onFail();
}
