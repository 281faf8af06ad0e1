/*
 * Base activity that reports page appear and disappear to the UTAnalytics default tracker in
 * onResume and onPause, under the name given to createPage. Call createPage before onResume, or
 * the page is reported with a null name. The needTBS flag is only stored and returned here.
 * Exceptions from the lifecycle calls or the tracker are logged as warnings, not thrown.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;

import com.alibaba.mobileim.channel.util.WxLog;
import com.ut.mini.UTAnalytics;

abstract public class TBSActivity extends Activity {
    protected String mPageName;
    private boolean needTBS = false;
    
    protected void createPage( String pageName ){
        mPageName = pageName;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // The super call sits inside the try, so if it throws, pageDisAppear is skipped and
            // the exception is only logged.
            super.onPause();
               //中断统计信息初始化
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear( this );
        } catch (Exception e) {
            WxLog.w("TBSActivity","onPause: ",e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            //虚拟化页面统计
            UTAnalytics.getInstance().getDefaultTracker().pageAppear( this, mPageName );
            // After pageAppear, the same name is also pushed through updatePageName.
            UTAnalytics.getInstance().getDefaultTracker().updatePageName(this, mPageName);
        } catch (Exception e) {
            WxLog.w("TBSActivity","onResume: ",e);
        }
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
