/*
 * Tracks whether a newer app version exists, asking the server at most once a day except in debug
 * builds. The first getInstance creates the singleton and runs checkNewVersion(false). Within 24
 * hours of the last recorded check, it reuses the stored flag. Otherwise it asks
 * CommonJsonInterpretUtil, whose listener callbacks post to the handler, so the flag and
 * preferences change on the thread that created the instance. destroy clears the singleton, so the
 * next getInstance checks again.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.SysUtil;

public class CheckNewVersion {

    private boolean hasNewVersion=false;//是否有新版本 false为没有
    private Handler handler;
    private Context applicationContext;
    private static CheckNewVersion mInstance;
    private CheckNewVersion(Context applicationContext){
        // The Handler binds to the looper of the thread that first calls getInstance, so that
        // thread needs a looper for the posted callbacks to run.
        handler=new Handler();
        this.applicationContext=applicationContext;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public static CheckNewVersion getInstance(){
        if(mInstance==null){
            mInstance = new CheckNewVersion(IMChannel.getApplication());
            mInstance.checkNewVersion(false);
        }
        return mInstance;
    }

    private void checkNewVersion(boolean fromuser){
        long checktime = PrefsTools.getLongPrefs(applicationContext, PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME);
        // 24*60*60*1000 is one day in milliseconds. A stored time of 0 means no check has been
        // recorded yet.
        if(IMChannel.DEBUG||checktime==0||System.currentTimeMillis()-checktime>=24*60*60*1000){
            if(!CommonJsonInterpretUtil.getPossibleTargetVersion(applicationContext, fromuser,new TargetVersionInterpret.OnTargetVerUpdateListener() {

                @Override
                public void onCanUpdate(final TargetUpdateConfig config) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            hasNewVersion = true;
                            PrefsTools.setLongPrefs(applicationContext, PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME,System.currentTimeMillis());
                            PrefsTools.setBooleanPrefs(applicationContext, PrefsTools.HAS_NEW_VERSION_WITHIN_24H, hasNewVersion);
                            String verName = config.getVerName();
                            if (!TextUtils.isEmpty(verName)) {
                                // Keeps the text before the first underscore; for example
                                // 1.2.3_ANDROID_WW gives 1.2.3. Names built by
                                // CommonJsonInterpretUtil carry that suffix.
                                String shortver = verName.substring(0, verName.indexOf('_'));
                                if (!TextUtils.isEmpty(shortver))
                                    PrefsTools.setStringPrefs(SysUtil.sApp,"app_latest_ver",shortver);
                            }
                        }
                    });
                }

                @Override
                public void onCanNotUpdate(String msg) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            hasNewVersion = false;
                            PrefsTools.setLongPrefs(applicationContext, PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME,System.currentTimeMillis());
                            PrefsTools.setBooleanPrefs(applicationContext, PrefsTools.HAS_NEW_VERSION_WITHIN_24H,
                                    hasNewVersion);
                        }
                    });
                }
            })){
                // getPossibleTargetVersion returns false only when it skips the query, and in that
                // case neither listener method will run.
                hasNewVersion = false;
            }
        }else {
            // Within a day of the last check, the answer saved by the previous callback is used,
            // defaulting to false.
            hasNewVersion = PrefsTools.getBooleanPrefs(applicationContext, PrefsTools.HAS_NEW_VERSION_WITHIN_24H, false);
        }
    }

	public static void destroy() {
		mInstance = null;
	}
}
