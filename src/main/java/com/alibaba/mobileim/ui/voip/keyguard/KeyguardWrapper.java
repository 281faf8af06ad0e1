package com.alibaba.mobileim.ui.voip.keyguard;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Lets an incoming call's screen show over the lock screen: unlock while it is visible, lock again
 * when it leaves.
 */
public class KeyguardWrapper {
	private final KeyguardManager.KeyguardLock mLock;

	private KeyguardWrapper(KeyguardManager manager) {
		mLock = manager == null ? null : manager.newKeyguardLock("voip");
	}

	public static KeyguardWrapper getKeyguardManager(Activity activity) {
		return new KeyguardWrapper((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE));
	}

	public void unlock() {
		if (mLock != null) {
			mLock.disableKeyguard();
		}
	}

	public void lock() {
		if (mLock != null) {
			mLock.reenableKeyguard();
		}
	}
}
