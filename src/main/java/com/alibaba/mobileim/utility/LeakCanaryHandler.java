/*
 * Reaches LeakCanary only through reflection, so the library need not be present at runtime.
 * install keeps the watcher returned by LeakCanary.install, and watch later hands objects to it,
 * so install must run first. If the class is missing or install never ran, both methods only log.
 */
package com.alibaba.mobileim.utility;

import android.app.Application;

import com.alibaba.mobileim.channel.util.WxLog;

import java.lang.reflect.Method;

public class LeakCanaryHandler {
    /**
     * Created lazily on the first getInstance call, without synchronization.
     */
    private static LeakCanaryHandler mLeakCanary = null;
    private Object mRefWatcher = null;

	public static LeakCanaryHandler getInstance(){
		if (mLeakCanary == null){
			mLeakCanary = new LeakCanaryHandler();
		}
		return mLeakCanary;
	}

	public void install(Application app ) {
		WxLog.d("myg","start initLeakCanary!");
        try {
            Class leakCanary = Class.forName("com.squareup.leakcanary.LeakCanary");
            WxLog.d("myg","leakCanary = " + leakCanary);
            if (leakCanary != null) {
                Method m = leakCanary.getMethod("install", Application.class);
                if (m != null) {
                    // install is static, so the receiver argument is ignored; the returned watcher
                    // is what watch invokes later.
                    mRefWatcher = m.invoke(leakCanary, app);
                }
            }
        } catch ( Exception e) {
            WxLog.d("myg",e.getMessage());
        }
    }

	public void watch(Object object){
        WxLog.d("myg","start watch!");

		try{
            Class refWatch = Class.forName("com.squareup.leakcanary.RefWatcher");
            if(refWatch == null){
                WxLog.d("myg","refWatch = null" );
            }
            if (mRefWatcher == null){
                WxLog.d("myg","mRefWatcher = null");
            }
			if (refWatch != null && mRefWatcher != null) {
				Method m = refWatch.getMethod("watch", Object.class);
				m.invoke(mRefWatcher,object);
                WxLog.d("myg","LeakCanary is watching memory leak!");
			}
		}catch(Exception e){
            WxLog.d("myg",e.getMessage());
		}
	}

}
