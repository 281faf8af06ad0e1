/*
 * Wraps a shared HotPatchManagerExt singleton so that patch loading and patch queries run off the
 * main thread and queries are throttled. loadHotPatch and queryNewHotPatch hand their work to the
 * WX thread pool when called on the main thread and run inline otherwise. Both end in
 * syncQueryNewHotPatch, which checks patch support and a stored last-query time before
 * doQueryHotPatch asks for the named patch group. The time lives in a private SharedPreferences
 * file and is written only after a successful query.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.HashMap;

public class WxHotPatchManagerExt {

    /**
     * Resolved once when this class loads and shared by every method here; the wrapper itself
     * holds no instance state.
     */
    private static HotPatchManagerExt hotPatchManager = HotPatchManagerExt.getInstance();
    public static final String LAST_HOTPATCH_QUERYTIME = "last_hotpatch_querytime";
    private static final String ANDROID_WANGXIN_HOTPATCH_GROUP_NAME = "android_wangxin_hotpatch";
    public static WxHotPatchManagerExt getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initialises the wrapped manager first, then attaches a HotPatchStateListener; each call
     * creates a fresh listener.
     */
    public void appendInit(Application application,String version,HashMap<String,Object> users){
        hotPatchManager.appendInit(application,version,users);
        hotPatchManager.setPatchStateListener(new HotPatchStateListener());
    }

    public void queryNewHotPatch(){
        if(Util.isMainThread()){
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    syncQueryNewHotPatch();
                }
            });
        }else{
            syncQueryNewHotPatch();
        }
    }

    public void loadHotPatch(){
        if(Util.isMainThread()){
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    // The fallback query still goes through the support check and the one-hour
                    // throttle, so a failed load does not always reach doQueryHotPatch.
                    if(!hotPatchManager.startHotPatch()){
                        //如果加载不成功就自动去拉取补丁来修复
                        syncQueryNewHotPatch();
                    }
                }
            });
        }else{
            if(!hotPatchManager.startHotPatch()){
                //如果加载不成功就自动去拉取补丁来修复
                syncQueryNewHotPatch();
            }
        }
    }

    private void syncQueryNewHotPatch(){
        if(!hotPatchManager.isSupportPatch()){
            //不支持补丁技术，直接退出
            return ;
        }
        boolean isNeedQuery = false;
        SharedPreferences sp = IMChannel.getApplication().getSharedPreferences("hotpatch_filepath_md5_storage", Context.MODE_PRIVATE);
        // The interval is in seconds: 3600 × 1000 = 3,600,000 ms, so a query runs at most once an
        // hour after a success.
        long mInterval = (long) 3600;
        WxLog.d("hotpatch", "interval:"+mInterval);
        // With no stored time the default 0 makes the elapsed time equal to the whole clock value,
        // so the first query always runs.
        long last = sp.getLong(LAST_HOTPATCH_QUERYTIME,0);
        if(System.currentTimeMillis() - last < mInterval * 1000){
            isNeedQuery = false;
        }else{
            isNeedQuery = true;
        }
        if(isNeedQuery){
            doQueryHotPatch();
        }
    }

    private void doQueryHotPatch(){
        boolean isSuccess = hotPatchManager.queryNewHotPatch(ANDROID_WANGXIN_HOTPATCH_GROUP_NAME);
        // Only a successful query records the time, so a failed one is retried on the next call
        // without waiting the hour.
        if(isSuccess){
            SharedPreferences sp = IMChannel.getApplication().getSharedPreferences("hotpatch_filepath_md5_storage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(LAST_HOTPATCH_QUERYTIME,System.currentTimeMillis());
            editor.apply();
        }
    }
    /***
     * 初始化单例
     */
    private static class SingletonHolder{
        /**
         * Created on the first getInstance call through the holder-class idiom.
         */
        private static final WxHotPatchManagerExt INSTANCE = new WxHotPatchManagerExt();
    }
}
