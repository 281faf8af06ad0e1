/*
 * Holds a followed account's state as strings and exposes the dynamic and follow flags as
 * booleans.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop;

import android.text.TextUtils;

/**
 * 关注账户信息pojo
 */

public class FavoriteShopInfo {
	/**
	 * accountId has a plain getter and setter with no conversion, unlike the two flags below.
	 */
	private String accountId;
	private String dynamic;
	private String follow;
	private String quiet;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public boolean getDynamic() {
		// Null or empty reads as false; otherwise only the exact lowercase text true gives true,
		// so TRUE or 1 read as false.
		return TextUtils.isEmpty(dynamic) ? false : dynamic.equals("true");
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = String.valueOf(dynamic);
	}

	public boolean getFollow() {
		return TextUtils.isEmpty(follow) ? false : follow.equals("true");
	}

	public void setFollow(boolean follow) {
		this.follow = String.valueOf(follow);
	}

}
