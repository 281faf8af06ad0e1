package com.ali.user.mobile.common.api;

import android.support.v4.app.Fragment;

/**
 * How the sign-in screen of UserLoginActivity looks: the app may give its own pages in place of
 * the stock ones, and turn off the title, the register link and the help button.
 */
public class LoginApprearanceExtensions {

    private Class<? extends Fragment> mFullyCustomizeLoginFragment;
    private Class<? extends Fragment> mFullyCustomizeAccountFragment;

    public boolean needRegister() {
        return true;
    }

    public boolean needLoginTitle() {
        return true;
    }

    public boolean needHelp() {
        return true;
    }

    public void setFullyCustomizeLoginFragment(Class<? extends Fragment> fragment) {
        mFullyCustomizeLoginFragment = fragment;
    }

    public Class<? extends Fragment> getFullyCustomizeLoginFragment() {
        return mFullyCustomizeLoginFragment;
    }

    public void setFullyCustomizeAccountFragment(Class<? extends Fragment> fragment) {
        mFullyCustomizeAccountFragment = fragment;
    }

    public Class<? extends Fragment> getFullyCustomizeAccountFragment() {
        return mFullyCustomizeAccountFragment;
    }
}
