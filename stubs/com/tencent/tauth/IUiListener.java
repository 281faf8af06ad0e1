/*
 * Stands in for the QQ share library's result listener (tencent tauth).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
