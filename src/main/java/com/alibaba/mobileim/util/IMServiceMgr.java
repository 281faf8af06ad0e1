package com.alibaba.mobileim.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aliyun.mobile.imservice.IIMService;
import com.aliyun.mobile.imservice.IMService;

import java.util.ArrayList;

/**
 * Binds the IM service once for the whole client and hands it to whoever waits for it.
 */
public class IMServiceMgr {
	public interface IMServiceListener {
		void onServiceAvailable(IIMService service);
	}

	private static IMServiceMgr instance = null;
	static IIMService service = null;
	static boolean bound = false;
	static final ArrayList pendingListeners = new ArrayList();

	static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IIMService.Stub.asInterface(binder);
			synchronized (pendingListeners) {
				for (Object listener : pendingListeners) {
					((IMServiceListener) listener).onServiceAvailable(service);
				}
				pendingListeners.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private IMServiceMgr() {
	}

	/**
	 * Binds the service on first use; the listener hears of it at once when it is already
	 * connected, else when the connection comes.
	 */
	public static IMServiceMgr getInstance(Context context, IMServiceListener listener) {
		if (context == null) {
			return instance;
		}
		if (instance == null) {
			instance = new IMServiceMgr();
		}
		if (service != null) {
			if (listener != null) {
				listener.onServiceAvailable(service);
			}
			return instance;
		}
		if (listener != null) {
			synchronized (pendingListeners) {
				pendingListeners.add(listener);
			}
		}
		if (!bound) {
			Intent intent = new Intent(IMService.class.getName());
			intent.setPackage(context.getPackageName());
			bound = context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		return instance;
	}

	public static IIMService getService() {
		return service;
	}

	public static boolean isBound() {
		return bound;
	}
}
