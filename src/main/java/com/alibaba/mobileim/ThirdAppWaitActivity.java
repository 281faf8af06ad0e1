package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;

public class ThirdAppWaitActivity extends Activity {

	private static ThirdAppWaitActivity sInstance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only one instance is kept live. A new one finishes the previous unless that one is
		// already finishing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_app_wait);
		if (sInstance != null && !sInstance.isFinishing()) {
			sInstance.finish();
		}
		sInstance = this;
	}
	
	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Returns null until the first instance is created, and after the live one is destroyed.
	 */
	public static ThirdAppWaitActivity getInstance() {
		return sInstance;
	}
	
	@Override
	public void onBackPressed() {
	}
	
}
