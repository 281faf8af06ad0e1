/*
 * Application subclass that can be built around an existing Context, and that prepares the
 * IMChannel in onCreate with the same arguments the tests pass to prepare.
 */
package com.alibaba.mobileim.test;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;

class WXApplication extends Application {
	private static final String TAG = "WXApplication";

	/**
	 * attachBaseContext gives a hand-built instance its base context, which the framework would
	 * otherwise supply.
	 */
	public WXApplication(Context context){
		attachBaseContext(context);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "onCreate");
		
		IMChannel.prepare(this, WXType.WXEnvType.daily, "", 31, "A_ATM");
		
	}
}
