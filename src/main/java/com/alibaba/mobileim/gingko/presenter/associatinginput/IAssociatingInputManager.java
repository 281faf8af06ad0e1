package com.alibaba.mobileim.gingko.presenter.associatinginput;

import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * Asks a shop's server for the questions that match what the buyer is typing.
 */
public interface IAssociatingInputManager {

	/**
	 * Loads the cached per-shop settings of the account.
	 */
	void initCache(Account account);

	/**
	 * Queries in the background; a result is posted on EventBus as an AssociatingInputBean.
	 */
	void asyncRequest(String sellerNick, String keyword);
}
