package com.alibaba.mobileim.gingko.presenter.pub;

import android.util.SparseArray;

import java.util.concurrent.Semaphore;

/**
 * Lets a thread wait until another one signals the same key. A signal given before the wait is
 * kept, so the waiter does not miss a callback that came first.
 */
public class WaitNotifyUtil {

	private static final WaitNotifyUtil sInstance = new WaitNotifyUtil();

	private final SparseArray<Semaphore> mSignals = new SparseArray<Semaphore>();

	public static WaitNotifyUtil getInstance() {
		return sInstance;
	}

	private WaitNotifyUtil() {
	}

	public void doWait(int key) {
		try {
			signal(key).acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void doNotify(int key) {
		signal(key).release();
	}

	private synchronized Semaphore signal(int key) {
		Semaphore semaphore = mSignals.get(key);
		if (semaphore == null) {
			semaphore = new Semaphore(0);
			mSignals.put(key, semaphore);
		}
		return semaphore;
	}
}
