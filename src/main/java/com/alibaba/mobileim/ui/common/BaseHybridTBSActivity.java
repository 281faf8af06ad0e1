/*
 * Hybrid activity that reports page appearance to the UT analytics default tracker in onResume,
 * using the name given to createPage, and page disappearance in onPause.
 */
package com.alibaba.mobileim.ui.common;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.alibaba.mobileim.xblink.activity.XBBaseHybridActivity;
import com.ut.mini.UTAnalytics;

/**
 * 所有activity的基类
 */
@SuppressLint("Registered")
public class BaseHybridTBSActivity extends XBBaseHybridActivity {

	protected String mPageName;
	private boolean needTBS = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	protected void onPause() {
		super.onPause();

		UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
		if (mUrl != null) {
			int index = mUrl.indexOf("?");
			if (index > 0) {
				mUrl.substring(0, index);
			}
		}
	}
	
	/**
	 * Call before onResume so pageAppear receives this name; until then mPageName is null.
	 */
	protected void createPage(String name){
		mPageName = name;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UTAnalytics.getInstance().getDefaultTracker().pageAppear(this,
				mPageName);
	}
	
	public boolean isNeedTBS() {
		return needTBS;
	}

	public void setNeedTBS(boolean needTBS) {
		this.needTBS = needTBS;
	}
}
