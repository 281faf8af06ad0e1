package com.alibaba.mobileim.activity;

import com.alibaba.mobileim.util.AliwwLoginUtil;

import java.util.List;

/**
 * The saved accounts that the sign-in screen offers, read from the IM service when asked for.
 */
public class LoadableDataSource {
	final AliwwLoginUtil loginUtil;

	public LoadableDataSource(AliwwLoginUtil loginUtil) {
		this.loginUtil = loginUtil;
	}

	public List load() {
		return AliwwLoginUtil.getIMAccounts();
	}
}
