/*
 * Wraps PayPasswordImplementActivity so that showing its layout also binds the confirm button, the
 * password input box and the set-password container into inherited fields, then runs afterViews.
 * The work is chained through setContentView: onCreate calls it with the set-pay-password layout,
 * and every override of it calls the parent's setContentView before binding. The nested
 * IntentBuilder_ builds an explicit Intent aimed at this subclass, so launching through it gets
 * this binding step.
 */
package com.ali.user.mobile.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;

public final class PayPasswordImplementActivity_ extends PayPasswordImplementActivity {
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		  // init_ runs before super.onCreate; it is empty, so this call currently has no effect.
		  init_(savedInstanceState);
		  super.onCreate(savedInstanceState);
		  // Dispatches to the overridden setContentView below, so view binding and afterViews
		  // happen here, after super.onCreate has returned.
		  setContentView(R.layout.alimember_set_pay_password);
	 }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Fields are assigned before afterViews so it sees them bound; if an id is absent from the
     * layout, findViewById returns null and that field stays null.
     */
    private void afterSetContentView_() {
        mConfirmSettingBtn = ((Button) findViewById(R.id.comfirmSetting));
        mPaymentPasswordInputBox = ((AUInputBox) findViewById(R.id.payPasswordInput));
        mSetPWView = ((LinearLayout) findViewById(R.id.set_layout));
        afterViews();
    }

    /**
     * Every overload re-runs afterSetContentView_, so setting content twice binds again and calls
     * afterViews twice.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view ,ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static PayPasswordImplementActivity_.IntentBuilder_ intent(Context context) {
        return new PayPasswordImplementActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, PayPasswordImplementActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public PayPasswordImplementActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * A plain startActivity is used when the context is not an Activity, so requestCode is
         * dropped and no result comes back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }

}
