package com.alibaba.mobileim.gingko.presenter.contact.callback;

/**
 * A single completion hook with no arguments. It carries no result or error.
 */
public interface CompleteCallBack {
	
	public void onFinish();

}
