/*
 * Reads an installed package's first signing certificate as raw bytes, using a process-wide
 * singleton built at class load from IMChannel's application context.
 */
package com.alibaba.mobileim.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.mobileim.channel.util.WxLog;

public class WxSecurity {

	private Context mContext = null;
	private static final String TAG = "WxSecurity";
	private static WxSecurity sWxSecurity = new WxSecurity(IMChannel.getApplication());
	
	private WxSecurity(Context context)
	{
		this.mContext = context;
	}
	
	public static WxSecurity getInstance()
	{
		return sWxSecurity;
	}
	
	/**
	 * Returns null when the package is not installed; only NameNotFoundException is caught, so any
	 * other exception reaches the caller.
	 */
	public byte[] getSignature(String packageName)
	{
        byte[] signature = null;
        final PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			signature = packageInfo.signatures[0].toByteArray();
		} catch (PackageManager.NameNotFoundException e) {
			WxLog.e("WxException", e.getMessage(), e);
			return null;
		}
        return signature;
		
	}
}
