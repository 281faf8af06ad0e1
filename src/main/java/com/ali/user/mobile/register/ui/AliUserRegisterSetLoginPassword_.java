/*
 * Wraps AliUserRegisterSetLoginPassword for the password step of registration. onCreate inflates
 * the set-pay-password layout; the overridden setContentView then binds the title bar, a WebView,
 * the set-password container, the confirm button and the password input box, and calls init and
 * afterViews in that order. The flow it supports goes through the two threads: doRsa runs off the
 * UI thread, afterRsa is posted back, doRegister runs off the UI thread with the encrypted key,
 * and afterDoRegister is posted back. Each step returns before its work runs, and
 * RuntimeExceptions are only logged.
 */
package com.ali.user.mobile.register.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegisterRes;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Binds the views of AliUserRegisterSetLoginPassword. afterRsa and afterDoRegister are posted to
 * handler_; doRsa and doRegister are handed to BackgroundExecutor.execute.
 */
public final class AliUserRegisterSetLoginPassword_
    extends AliUserRegisterSetLoginPassword
{

    /**
     * Bound to the constructing thread's Looper; for an Activity that is the main thread, so
     * afterRsa and afterDoRegister run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ is empty and runs before super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimember_set_pay_password);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * init runs before afterViews, and both run after all five fields are assigned; a missing id
     * leaves its field null.
     */
    private void afterSetContentView_() {
        mRegisterTitle = ((AUTitleBar) findViewById(R.id.titleBar));
        mWebview = ((WebView) findViewById(R.id.accountForApps));
        mSetPWView = ((LinearLayout) findViewById(R.id.set_layout));
        mConfirmSettingBtn = ((Button) findViewById(R.id.comfirmSetting));
        mPaymentPasswordInputBox = ((AUInputBox) findViewById(R.id.payPasswordInput));
        init();
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    /**
     * Any setContentView overload rebinds and repeats init and afterViews.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view,params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static AliUserRegisterSetLoginPassword_.IntentBuilder_ intent(Context context) {
        return new AliUserRegisterSetLoginPassword_.IntentBuilder_(context);
    }

    /**
     * tRegister is passed by reference to the parent's method once the runnable is run from
     * handler_'s queue.
     */
    @Override
    public void afterDoRegister(final RegisterRes tRegister) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSetLoginPassword_.super.afterDoRegister(tRegister);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSetLoginPassword_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * The key string is captured when this is called and handed unchanged to the parent's afterRsa
     * on the handler's thread.
     */
    @Override
    public void afterRsa(final String rsaPulibKey) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSetLoginPassword_.super.afterRsa(rsaPulibKey);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSetLoginPassword_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Returns immediately; the caller cannot tell from this call whether the parent's doRsa
     * succeeded, since failures are only logged.
     */
    @Override
    public void doRsa() {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSetLoginPassword_.super.doRsa();
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSetLoginPassword_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * encryptedKey is passed unchanged; a null key reaches the parent's doRegister as null.
     */
    @Override
    public void doRegister(final String encryptedKey) {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSetLoginPassword_.super.doRegister(encryptedKey);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSetLoginPassword_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Builds an explicit Intent for AliUserRegisterSetLoginPassword_, started from the context
     * given to the constructor.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, AliUserRegisterSetLoginPassword_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AliUserRegisterSetLoginPassword_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * When the context is not an Activity, requestCode is dropped and the screen is started
         * without a result.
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
