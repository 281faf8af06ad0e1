/*
 * Reports page visibility for a hybrid fragment to two statistics libraries. createPage stores the
 * page name and registers the page with TBS under the class name. onResume and onPause report
 * appear and disappear to the UT tracker with that name, and onDestroy destroys the TBS page only
 * when needTBS has been set.
 */
package com.alibaba.mobileim.xblink.fragment;

import android.os.Bundle;

import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;

public class BaseHybridTBSFragment extends XBBaseHybridFragment {

	/**
	 * Stays false unless a subclass calls setNeedTBS(true), and onDestroy reads it.
	 */
	private boolean needTBS = false;

	protected String mPageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
		String uri = mUrl;
		if (uri != null) {
			int pos = uri.indexOf("?");
			if (pos > 0) {
				uri = uri.substring(0, pos);
			}
		}
	}

	@Override
	protected void createPage(String name) {
		mPageName = name;
		TBS.Page.create(getClass().getName(), name);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (needTBS) {
			TBS.Page.destroy(this.getClass().getName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mPageName is null here unless createPage ran before the first resume.
		UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, mPageName);
	}

	public boolean isNeedTBS() {
		return needTBS;
	}

	public void setNeedTBS(boolean needTBS) {
		this.needTBS = needTBS;
	}

}
