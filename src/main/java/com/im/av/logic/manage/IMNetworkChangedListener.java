package com.im.av.logic.manage;

import android.net.NetworkInfo;

/**
 * When the network changed, the interface will be call back.
 * 
 */
public interface IMNetworkChangedListener {
	
	/**
	 * commuType is never null; networkInfo is the last non-null info and may be stale or null.
	 */
	public void changeNetwork(IMCommuType commuType,NetworkInfo networkInfo);
}
