/*
 * Declares account access: the current account, lookup by account name or by user id, the most
 * recently logged-in accounts, and removal of a stored account by name or user id.
 */
package com.alibaba.mobileim.gingko;

import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.util.List;

public interface IWangXinAPI {

	public IWangXinAccount getAccount();
	
	public IWangXinAccount getAccount(String prefixAccount);
	
	public IWangXinAccount getAccountByLid(String lid);
	
	/**
	 * 获取最近登陆的几个账号
	 * @param count
	 */
	public List<IWangXinAccount> getAccounts(int count);
	
	/**
	 * 清除掉某个登录账号
	 * @param account
	 */
	public void removeAccountByAccount(String account);
	
	/**
	 * 通过UserId清除掉某个登录账号
	 * @param lid
	 */
	public void removeAccountByUserId(String lid);
}
