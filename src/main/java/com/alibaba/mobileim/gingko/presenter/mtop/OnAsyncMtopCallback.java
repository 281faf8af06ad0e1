/*
 * Callback contract for an mtop request: a hook before execution, then the result of type T for
 * storage and for the UI.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

public interface OnAsyncMtopCallback<T> {
    void onPreExecute();

    void onUpdateDB(T pojo);

    void onUpdateUI(T pojo);
}
