/*
 * Base activity that reports page lifecycle to TBS statistics under the subclass's class name.
 * Enter, leave and destroy are reported only after a subclass calls setNeedTBS(true), since the
 * flag defaults to false. onResume then also notifies MessengerAppHelper.
 */
package com.alibaba.mobileim;

import android.app.Activity;

import com.taobao.statistic.TBS;

import unnamed.MessengerAppHelper;

/**
 * 继承此Activity统一处理 Activity的统计工作
 */
public abstract class TBSActivity extends Activity {
	private boolean needTBS = false;
	/**
	 * This does not check needTBS, so it is up to callers to register only pages they enable.
	 */
	protected void createPage(String pageName){
	    TBS.Page.create(getClass().getName(), pageName);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(needTBS){
            TBS.Page.destroy(getClass().getName());
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
        if(needTBS){
          TBS.Page.leave(getClass().getName());
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        if(needTBS){
			TBS.Page.enter(getClass().getName());
			MessengerAppHelper.onActivityResumed(this);
        }
	}

    public boolean isNeedTBS() {
        return needTBS;
    }

    public void setNeedTBS(boolean needTBS) {
        this.needTBS = needTBS;
    }
}
