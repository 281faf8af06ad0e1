package com.alibaba.mobileim.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.model.AccountManager;

import java.util.ArrayList;

/**
 * While signed in, asks the service for the signatures of all contacts now and then; the answers
 * come back as presence changes.
 */
public class SignatureUpdateUtil implements Runnable {
	static final long INTERVAL = 10 * 60 * 1000L;

	private final AccountManager accountManager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SignatureUpdateUtil(AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	public void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (accountManager.mAliwwServiceUtil == null) {
			return;
		}
		ArrayList ids = new ArrayList(accountManager.mUsers.getContacts().keySet());
		if (ids.size() > 0) {
			accountManager.mAliwwServiceUtil.getContactSignature(ids);
		}
		handler.postDelayed(this, INTERVAL);
	}
}
