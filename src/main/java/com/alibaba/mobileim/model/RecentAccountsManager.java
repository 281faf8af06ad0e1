/*
 * Holds a list of recent accounts and a current account. No method here sets either, so the list
 * is filled through the reference that getRecentAccounts returns.
 */
package com.alibaba.mobileim.model;

import java.util.ArrayList;

public class RecentAccountsManager {
	private Account mCurrentAccount = null;
	private ArrayList mRecentAccountList = null;

	public RecentAccountsManager() {
		this.mRecentAccountList = new ArrayList();
	}

	public Account getCurrentAccount() {
		if (this.mCurrentAccount != null) {
			return this.mCurrentAccount;
		}
		return null;
	}

	public Account getLastAccount() {
		// The last element of the list counts as the latest account; an empty list gives null.
		Account account = null;
		if (this.mRecentAccountList != null) {
			int size = this.mRecentAccountList.size();
			if (size > 0) {
				account = (Account) this.mRecentAccountList.get(size - 1);
			}

		}

		return account;
	}

	public ArrayList getRecentAccounts() {
		return this.mRecentAccountList;
	}
}
