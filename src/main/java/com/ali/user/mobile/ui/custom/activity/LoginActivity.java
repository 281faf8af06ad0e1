/*
 * Picks the fragment classes for the sign-in screen. Each getter uses the matching class from
 * AliUserLogin.mUIConfig when that config and class are set, else the parent activity's page.
 */
package com.ali.user.mobile.ui.custom.activity;

import android.support.v4.app.Fragment;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.ui.custom.config.LoginUIConfig;

/**
 * The sign-in screen that AliUserLogin.setupLogn opens, with the app's pages of AliUserLogin.mUIConfig.
 */
public class LoginActivity extends UserLoginActivity {

    @Override
    protected Class<? extends Fragment> getLoginPage() {
        LoginUIConfig config = AliUserLogin.mUIConfig;
        // A missing config or an unset custom class falls back to UserLoginActivity's own page.
        return config != null && config.getCustomFragment() != null ? config.getCustomFragment() : super.getLoginPage();
    }

    @Override
    protected Class<? extends Fragment> getAccountPage() {
        LoginUIConfig config = AliUserLogin.mUIConfig;
        return config != null && config.getCustomAccountFragment() != null
                ? config.getCustomAccountFragment() : super.getAccountPage();
    }
}
