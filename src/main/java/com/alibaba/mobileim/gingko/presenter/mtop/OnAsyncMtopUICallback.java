/*
 * Single-method contract that receives a result of type T for the UI.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

public interface OnAsyncMtopUICallback<T> {
	void onUpdateUI(T pojo);
}
