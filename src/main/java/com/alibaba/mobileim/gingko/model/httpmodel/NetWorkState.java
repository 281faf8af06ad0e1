/*
 * Keeps the current communication type and notifies the registered listeners when it changes.
 * isNetWorkNull holds true until the first non-null type is set.
 */
package com.alibaba.mobileim.gingko.model.httpmodel;

import com.alibaba.mobileim.channel.constant.WXType;

import java.util.ArrayList;
import java.util.List;

/**
 * The network type last reported by the channel; listeners hear of each change.
 */
public class NetWorkState {

	public interface INetWorkStateChangeListener {
		void onNetWorkChange();
	}

	/**
	 * volatile lets readers on any thread see the newest type without taking the lock.
	 */
	private volatile WXType.WXCommuType mCommuType = WXType.WXCommuType.commu_null;
	private final List<INetWorkStateChangeListener> mListeners = new ArrayList<INetWorkStateChangeListener>();

	public void setCommuType(WXType.WXCommuType type) {
		// A null type is ignored, and setting the same type again notifies nobody.
		if (type == null || type == mCommuType) {
			return;
		}
		mCommuType = type;
		// Listeners are copied under the lock and then called outside it, so a callback can add or
		// remove listeners without a ConcurrentModificationException.
		List<INetWorkStateChangeListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<INetWorkStateChangeListener>(mListeners);
		}
		for (INetWorkStateChangeListener listener : listeners) {
			listener.onNetWorkChange();
		}
	}

	public boolean isNetWorkNull() {
		return mCommuType == WXType.WXCommuType.commu_null;
	}

	public boolean isWifiNetWork() {
		return mCommuType == WXType.WXCommuType.commu_wifi;
	}

	public void addNetWorkChangeListener(INetWorkStateChangeListener listener) {
		synchronized (mListeners) {
			// Null and duplicate listeners are dropped, so each listener hears a change once.
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeNetWorkChangeListener(INetWorkStateChangeListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}
}
