/*
 * FragmentActivity version of the same page tracking: onResume reports pageAppear with mPageName
 * and onPause reports pageDisAppear. Nothing here is wrapped in try/catch, so a tracker exception
 * propagates out of the lifecycle method. needTBS is only stored and returned.
 */
package com.alibaba.mobileim.ui.common;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.channel.util.WxLog;
import com.ut.mini.UTAnalytics;

@SuppressLint("Registered")
public class TBSFragmentActivity extends FragmentActivity {

    private static final String TAG = "TBSFragmentActivity";
    protected String mPageName;
    private boolean needTBS = false;
    
    /**
     * Must be called before onResume so that the first pageAppear carries the name.
     */
    protected void createPage( String pageName ){
    	
    	mPageName = pageName;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTAnalytics.getInstance().getDefaultTracker().pageAppear( this, mPageName );
        WxLog.d(TAG, "onResume: ");
    }
    /**
     * 判断是否需要发送统计
     * @return
     */
    public boolean isNeedTBS() {
        return needTBS;
    }
    /**
     * 设置是否需要发送统计
     * @param needTBS 默认为 false
     */
    public void setNeedTBS(boolean needTBS) {
        this.needTBS = needTBS;
    }
}
