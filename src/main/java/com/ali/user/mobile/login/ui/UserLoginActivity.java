/*
 * Hosts the sign-in pages by swapping whole fragments into the activity's content view. On a fresh
 * start the login history decides the first page: an empty history opens the account and password
 * page, and any entry opens the account page. Each page class comes from the app's appearance
 * extensions when they give a fully custom fragment, and otherwise from the stock one. The back
 * key sends the cancel action as a local broadcast and then closes the screen.
 */
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.login.DefaultLoginCaller;

/**
 * The sign-in screen. It opens on the account page when an account signed in on this device
 * before, else on the account and password page; the app may give its own page for either.
 * Backing out sends the CANCEL broadcast.
 */
public class UserLoginActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a saved state the fragment manager brings back the page that was showing, so a page
        // is chosen only on a fresh start.
        if (savedInstanceState == null) {
            if (LoginHistoryOperater.getInstance().getHistories().isEmpty()) {
                showLoginPage();
            } else {
                showAccountPage();
            }
        }
    }

    protected Class<? extends Fragment> getLoginPage() {
        LoginApprearanceExtensions extensions = AliUserLogin.getAppreanceExtentions();
        // The custom class is used only when the extensions exist and return one; either of them
        // being null falls back to the stock page.
        if (extensions != null && extensions.getFullyCustomizeLoginFragment() != null) {
            return extensions.getFullyCustomizeLoginFragment();
        }
        return TaobaoUserLoginFragment.class;
    }

    protected Class<? extends Fragment> getAccountPage() {
        LoginApprearanceExtensions extensions = AliUserLogin.getAppreanceExtentions();
        if (extensions != null && extensions.getFullyCustomizeAccountFragment() != null) {
            return extensions.getFullyCustomizeAccountFragment();
        }
        return AccountFragment.class;
    }

    public void showLoginPage() {
        show(getLoginPage());
    }

    public void showAccountPage() {
        show(getAccountPage());
    }

    private void show(Class<? extends Fragment> page) {
        // Builds the page by class name with its no-argument constructor and gives it no
        // arguments.
        Fragment fragment = Fragment.instantiate(this, page.getName());
        // replace drops whatever page was in the content view. commitAllowingStateLoss lets the
        // switch go through even after the state was saved, but then a restore may not bring it
        // back.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // LocalBroadcastManager delivers only to receivers registered in this process; the
        // activity then finishes without calling super.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(DefaultLoginCaller.ACTION_CANCEL));
        finish();
    }
}
