/*
 * Relay screen that sends the user to the splash screen when there is no account, and to the main
 * tab screen otherwise. It then finishes itself with no transition, so the hop is not seen.
 */
package com.alibaba.mobileim.ui.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SplashActivity;
import com.alibaba.mobileim.gingko.WangXinApi;

public class WaitServiceBindedActivity extends Activity {
	private static final String TAG = "WaitServiceBindedActivity";
	private static final int WAITTIME = 500;
	private Handler handler = new Handler();
	/**
	 * Polls every WAITTIME ms (500) until the UI is allowed to run, then routes the same way as
	 * onCreate.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (WangXinApi.ifWXUIAllowRun()) {
				if (WangXinApi.getInstance().getAccount() == null) {
					launchSplashActivity();
				} else {
					launchMainTabActivity();
				}
			} else {
				handler.postDelayed(runnable, WAITTIME);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.taskbg);
		if (WangXinApi.getInstance().getAccount() == null){
			launchSplashActivity();
		}else{
			launchMainTabActivity();
		}
	}
	
	void launchMainTabActivity(){
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP pops an existing instance of the target instead of stacking another. finish()
		// removes this relay so Back does not return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// Zero animation resources suppress the enter and exit transitions.
		overridePendingTransition(0, 0);
	}
	
	void launchLoginActivity(){
	}
	
	void launchSplashActivity(){
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
}
