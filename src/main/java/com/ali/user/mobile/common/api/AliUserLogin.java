/*
 * Static registry for the sign-in UI: the application context, the look extensions, the UI config
 * and the caller that handles sign-in answers. It also has a method that opens LoginActivity. The
 * caller is read and written under the class lock, while the other fields are plain static fields.
 */
package com.ali.user.mobile.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.login.DefaultLoginCaller;
import com.ali.user.mobile.ui.custom.activity.LoginActivity;
import com.ali.user.mobile.ui.custom.config.LoginUIConfig;

/**
 * Entry of the sign-in UI: holds the caller that a finished sign-in is handed to, the app's pages
 * and looks, and opens the sign-in screen.
 */
public class AliUserLogin {

    public static LoginUIConfig mUIConfig;

    private static DefaultLoginCaller sLoginCaller;
    private static LoginApprearanceExtensions sAppearanceExtensions;
    private static Context sApplicationContext;

    public static void setLoginAppreanceExtions(LoginApprearanceExtensions extensions) {
        sAppearanceExtensions = extensions;
    }

    public static LoginApprearanceExtensions getAppreanceExtentions() {
        return sAppearanceExtensions;
    }

    public static synchronized void registOnLoginCaller(Context context, DefaultLoginCaller caller) {
        // Attaching first means the application context is set before the caller is stored.
        attach(context);
        sLoginCaller = caller;
    }

    public static synchronized void unRegistLoginCaller(Context context) {
        sLoginCaller = null;
    }

    public static synchronized DefaultLoginCaller getOnLoginCaller() {
        return sLoginCaller;
    }

    public static void attach(Context context) {
        // Only the application context is kept, so this static field holds no activity.
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /** Opens the sign-in screen with the pages of mUIConfig. */
    public void setupLogn(Context context) {
        attach(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // If a LoginActivity is already in the task, the screens above it close and it receives
        // the intent through onNewIntent instead of a new instance starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
