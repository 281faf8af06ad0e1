package com.alibaba.mobileim.gingko.presenter.account;

/**
 * 用户登录的回调
 */
public interface ILoginResult {
	/**
	 * 登录成功
	 */
	public void onSuccess();
	/**
	 * 登录错误
	 * @param errCode
	 * @param description
	 */
	public void onFailed(int errCode, String description);
}
