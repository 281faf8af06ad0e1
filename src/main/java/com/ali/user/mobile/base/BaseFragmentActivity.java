/*
 * Gives each sign-in screen a progress dialog, alert and toast helpers, and ties the screen's life
 * to the sign-in result: a local success broadcast finishes it. The receiver is registered in
 * onCreate and removed in onDestroy. The app context is handed to AliUserLogin on creation, so
 * code that reads it later finds one set.
 */
package com.ali.user.mobile.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ali.user.mobile.base.helper.ActivityUIHelper;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.login.DefaultLoginCaller;

/**
 * Base of the sign-in screens. mLoginReceiver closes the screen once a sign-in has succeeded; a
 * page that wants to close it itself unregisters that receiver.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

    /**
     * Any ACTION_SUCCESS broadcast closes this screen; DefaultLoginCaller sends one after a
     * sign-in is saved.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AliUserLogin.attach(this);
        // A local broadcast stays inside this app's process; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLoginReceiver,
                new IntentFilter(DefaultLoginCaller.ACTION_SUCCESS));
    }

    /** Opened again, as after a failed sign-in: the progress of the last try is over. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is not left on a window that is going
        // away.
        dismissProgress();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    public void toast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void showProgress(String tip) {
        // One dialog is kept and reused, so repeated calls only change its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(tip);
        // A finishing activity does not show the dialog, since its window may already be gone.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void alert(String title, String message, String positiveButton, DialogInterface.OnClickListener positiveListener,
                      String negativeButton, DialogInterface.OnClickListener negativeListener) {
        // A fresh helper is made for each call, and it drops the alert when this activity is
        // finishing.
        new ActivityUIHelper(this).alert(title, message, positiveButton, positiveListener, negativeButton, negativeListener);
    }

    /** The keyboard is to show for the page's input. */
    public void showInputMethodPannel(View view) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
