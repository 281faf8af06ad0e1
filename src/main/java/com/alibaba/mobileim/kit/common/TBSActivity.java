/*
 * Base activity that reports entering a page on resume and leaving it on pause through UTWrapper,
 * unless stopActivityTrack is set. createPage only stores a page name in mPageName for subclasses
 * to use.
 */
package com.alibaba.mobileim.kit.common;

import android.support.v4.app.FragmentActivity;

import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 包含同项目的wxlib层的TBS功能
 */
public abstract class TBSActivity extends FragmentActivity{

    private boolean needTBS = false;
    protected String mPageName = null;
    private boolean stopActivityTrack = false;

    protected void createPage(String pageName) {
        mPageName = pageName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needTBS) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!stopActivityTrack) {
            UTWrapper.leavePage(this);
        }
        if (needTBS) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!stopActivityTrack) {
            UTWrapper.enterPage(this);
        }
        if (needTBS) {

        }
    }

    public boolean isNeedTBS() {
        return needTBS;
    }
    public void setNeedTBS(boolean needTBS) {
        this.needTBS = needTBS;
    }
    public boolean isStopActivityTrack()
    {
    	return stopActivityTrack;
    }
    /**
     * The flag is checked at each resume and pause, so changing it while the activity is resumed
     * can leave a page enter without a matching leave, or the reverse.
     */
    public void setStopActivityTrack(boolean stopTrack)
    {
    	stopActivityTrack = stopTrack;
    }
    
}
