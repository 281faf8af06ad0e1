/*
 * Runs an Android bound service that keeps the native IM connections and a native account model
 * alive for its clients. The static block loads the native library and passes fixed settings as
 * GBK bytes. The binder's createConnection and closeConnection share a reference-counted map of
 * connection adapters keyed by id. The last close destroys a connection's native handle. Each
 * createConnection call, new or reused, is broadcast to registered listeners. A connectivity
 * receiver makes every mapped connection log in again when the device leaves Wi-Fi.
 */
package com.aliyun.mobile.imservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.alibaba.mobileim.model.MobileImMessageManager;
import com.alibaba.mobileim.util.ALiConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IMService extends Service {
	public static final String DB_PATH = "/data/data/com.alibaba.mobileim/";

	static
	{
		System.loadLibrary("iaimapi");
		try {
			// Runs once at class load, before any instance exists, so these settings reach the
			// native side before onCreate creates a handle; an encoding failure is only printed
			// and the remaining calls in the block are skipped.
			ConnectionAdapter.nSetMobileImMessage(MobileImMessageManager.MOBILE_IM_MESSAGE.getBytes("GBK"));
			ConnectionAdapter.nSetTtid(("206200@" + ALiConfig.getTtidSuffix()).getBytes("GBK"));
			native_SetDatabasePath(DB_PATH.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	ConnectionAdapter mCurrentConnection;	
	/**
	 * Maps connection id to ConnectionAdapter; it also serves as the lock for the map and for each
	 * adapter's refCount.
	 */
	HashMap mConnMap = new HashMap(5);
	final RemoteCallbackList mRemoteListeners = new RemoteCallbackList();	
	int iAcntModel = 0;
	/**
	 * True while the last active network seen by the receiver was Wi-Fi, so relogin happens only
	 * on a Wi-Fi to non-Wi-Fi change.
	 */
	boolean nowWiFi=false;
	
    BroadcastReceiver mConnectionChangeRecevier = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectManager = (ConnectivityManager) IMService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();	
			if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				nowWiFi = true;
			}else {
				// leaving Wi-Fi: every open connection has to log in again
				if (nowWiFi) 
				{
					synchronized (mConnMap) {
						Iterator iter = mConnMap.values().iterator();
						while (iter.hasNext()) {
							ConnectionAdapter connectAdapter = (ConnectionAdapter) iter.next();
							connectAdapter.reLogin();
						}
					}
				}
				// Cleared so later non-Wi-Fi broadcasts do nothing: Wi-Fi to mobile relogs once,
				// then mobile to none does not relog again.
				nowWiFi = false;
			}
		}	
	};
	
	static native int native_IAIM_Create();
	static native void native_IAIM_Destroy(int iIMHandle);	
	static native int native_IAccountModel_Create();
	static native void native_IAccountModel_Destroy(int iAcntHandle);
	static native void native_SetDatabasePath(byte[] databasePath);
	static native int[] nGetAccountHandles(int iAMHandle);

	@Override
	public void onCreate() {	
		super.onCreate();

		// Kept for getAccounts and released in onDestroy.
		iAcntModel=native_IAccountModel_Create();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionChangeRecevier, filter);
	}

	public void onDestroy() {
		unregisterReceiver(mConnectionChangeRecevier);
		Iterator iter = mConnMap.values().iterator();
		ConnectionAdapter conn;
		int id;
		while (iter.hasNext()) {
			conn = (ConnectionAdapter) iter.next();
			if (conn.getHandle() != 0) {
				id = conn.getHandle();
				// Zeroing the handle first means a later closeConnection finds 0 and does not
				// destroy the same native handle again.
				conn.setHandle(0);
				conn.nUnregisterListener(id);
				native_IAIM_Destroy(id);
			}
		}
		
		native_IAccountModel_Destroy(iAcntModel);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binds only when the intent action is this class's full name; any other action gets null
		// and no binder.
		if (IMService.class.getName().equals(intent.getAction()))
				return mBinder;
		else 
				return null;
	}
	
	private final IIMService.Stub mBinder = new IIMService.Stub()
	{
		public void createConnection(String id)
		{
			ConnectionAdapter conn;				
			synchronized(mConnMap){
				conn = (ConnectionAdapter)(mConnMap.get(id));
				if(null == conn)
				{
					// A new id becomes the current connection. A repeat id only raises refCount,
					// so each createConnection needs a matching closeConnection.
					conn = new ConnectionAdapter(id,0);
					mConnMap.put(id, conn);
					mCurrentConnection = conn;
					
				}
				else
				{
					conn.refCount++;
				}
			}	
			
			// Broadcast happens outside the map lock; a RemoteException from a listener is ignored
			// and the loop goes on.
			int N = mRemoteListeners.beginBroadcast();
			for (int i=0; i<N; i++) {
				 IConnectionCreationListener l = (IConnectionCreationListener)mRemoteListeners
					.getBroadcastItem(i);
				try {
					l.onConnectionCreated(conn);
				} catch (RemoteException e) {
				}
			}
			mRemoteListeners.finishBroadcast();
		}
		
		public void closeConnection(String id)
		{
			ConnectionAdapter conn = null;
			int realHandle=0;
			synchronized(mConnMap){
				conn = (ConnectionAdapter)(mConnMap.get(id));
				// Pre-decrement: with refCount 2 the connection stays at 1; at 1 it drops to 0 and
				// is removed and cleared as current.
				if ((null != conn) && ( --conn.refCount<=0))
				{	
					if (conn.getHandle()!=0) 
					{
						realHandle = conn.getHandle();
						conn.setHandle(0);
					}
					
					mConnMap.remove(id);		
					if (mCurrentConnection == conn)
					{
						mCurrentConnection = null;
					}
				}
			}
			// The handle was captured and zeroed under the lock, but the native destroy runs after
			// the lock is released.
			if(realHandle!=0)
			{
				native_IAIM_Destroy(realHandle);
			}
		}
		
		public IConnection fetchActiveConnection() {
			return mCurrentConnection;
		}

		public void addConnectionCreatedListener(
				IConnectionCreationListener listener) {
			if (listener != null) {
				mRemoteListeners.register(listener);
			}
		}

		public void removeConnectionCreatedListener(
				IConnectionCreationListener listener) {
			if (listener != null) {
				mRemoteListeners.unregister(listener);
			}
		}

		public List getAccounts() {			
			int[] acntids = nGetAccountHandles(iAcntModel);
			List acnts=null;
			
			// A null array from native gives a null list, not an empty one; otherwise each handle
			// is wrapped in an Account in the same order.
			if (acntids == null) {
				acnts=null;
			}
			else 
			{
				acnts=new ArrayList();
				for(int i = 0;i < acntids.length;i ++)
				{
					Account acnt=new Account(acntids[i]);
					acnts.add(acnt);
				}
			}
			
			return acnts;
		}
	};
	
}
