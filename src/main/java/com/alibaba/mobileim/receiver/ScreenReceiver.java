/*
 * Reacts to screen broadcasts by pausing and resuming the messaging session when the high-privacy
 * setting is on. On screen-off it tells ConnectionManager2 whether the user is logged in, sets
 * SessionManager's screen-locked flag and pauses ImSessionManager. On user-present it undoes these
 * steps, but only when that flag is set, so the two branches pair through SessionManager's shared
 * state. Screen-on is only logged.
 */
package com.alibaba.mobileim.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.mobileim.MessengerApplication;
import com.alibaba.mobileim.model.MySelf;

import unnamed.AccountManager;
import unnamed.ConnectionManager2;
import unnamed.ImSessionManager;
import unnamed.SessionManager;
import unnamed.SettingPrefs;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.v("setting", "In Method:  ACTION_SCREEN_OFF");
            // The privacy setting is read on every broadcast, so a change takes effect at the next
            // screen-off.
            boolean isPrivacy = SettingPrefs.isHighPrivacy(context);
            if(isPrivacy){
            	MySelf mySelf = SessionManager.getInstance().getMySelf();
                // The second argument is 1 when a MySelf exists and its login succeeded; otherwise
                // it is 2, and a null MySelf also takes the 2 path.
                if (mySelf != null && mySelf.isLoginSuccess()) {
            		ConnectionManager2.getInstance().onScreenOff(context, 1);
            	}else{
            		ConnectionManager2.getInstance().onScreenOff(context, 2);
            	}
                SessionManager.getInstance().setScreenLocked(true);
                // This ensures ImSessionManager is initialized before pause, even when nothing
                // else has touched it yet.
                if(!ImSessionManager.getInstance().isInitialized()){
                	ImSessionManager.getInstance().init(context);
                }
                ImSessionManager.getInstance().pause();
            }
            
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.v("setting", "In Method:  ACTION_SCREEN_ON");
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.v("setting", "In Method:  ACTION_USER_PRESENT");
            boolean isLogin = AccountManager.isLoggedIn(context);
            if (isLogin && SettingPrefs.isHighPrivacy(context)) {
            	MessengerApplication app = null;
            	// The application comes from an Activity, Service or Application context. Any
            	// other context leaves app null, and the resume steps below are skipped.
            	if (context instanceof Activity) {
            		app = (MessengerApplication) ((Activity) context).getApplication();
				}else if(context instanceof Service){
					app = (MessengerApplication) ((Service) context).getApplication();
				}else if(context instanceof Application){
					app = (MessengerApplication) context;
				}
                // The locked flag stops an unlock with no matching private screen-off from calling
                // onUserPresent or resuming.
                if (app != null&&SessionManager.getInstance().isScreenLocked()) {
					ConnectionManager2.getInstance().onUserPresent();
					SessionManager.getInstance().setScreenLocked(false);
					ImSessionManager.getInstance().resume();
				}
            }
        }
    }
    

}
