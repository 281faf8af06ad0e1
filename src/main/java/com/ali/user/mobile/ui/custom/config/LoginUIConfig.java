package com.ali.user.mobile.ui.custom.config;

import android.support.v4.app.Fragment;

/**
 * The app's own pages for LoginActivity: customFragment signs in with account and password,
 * customAccountFragment signs in again as an account that signed in before.
 */
public class LoginUIConfig {

    protected Class<? extends Fragment> customFragment;
    protected Class<? extends Fragment> customAccountFragment;

    public Class<? extends Fragment> getCustomFragment() {
        return customFragment;
    }

    public Class<? extends Fragment> getCustomAccountFragment() {
        return customAccountFragment;
    }
}
