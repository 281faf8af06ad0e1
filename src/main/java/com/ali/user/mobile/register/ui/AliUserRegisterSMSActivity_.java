/*
 * Wraps AliUserRegisterSMSActivity for the SMS-send step of registration. onCreate inflates the
 * SMS layout; the overridden setContentView then binds the title bar, the check-code view, the
 * next-step button and the mobile tip text, then calls initBackTitle and afterViews in that order.
 * Sending and verifying (verifySms in two overloads and sendSmsInBackground) return at once and
 * run the parent's code on a BackgroundExecutor thread. The matching result handlers (two
 * afterVerifySms overloads and afterSendSms) post to handler_ and so run later on the thread that
 * created it. RuntimeExceptions on either side are logged and dropped.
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
import android.widget.Button;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegStatusRes;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Binds the SMS send views of AliUserRegisterSMSActivity. Result callbacks are posted to handler_
 * and request methods are handed to BackgroundExecutor.execute.
 */
public final class AliUserRegisterSMSActivity_
    extends AliUserRegisterSMSActivity
{

    /**
     * Created with the Activity on the main thread, so its Looper is the UI thread's and posted
     * runnables run there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ is empty; it runs before super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimember_smssend);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * initBackTitle runs before afterViews, and both run after all four fields are assigned.
     */
    private void afterSetContentView_() {
        mRegisterTitle = ((AUTitleBar) findViewById(R.id.smssend_title));
        mCheckCodeView = ((AUCheckCodeHorizontalView) findViewById(R.id.checkCodeSend));
        mNextStep = ((Button) findViewById(R.id.nextStep));
        mSmsMobileTip = ((TextView) findViewById(R.id.smsForMobile));
        initBackTitle();
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    /**
     * Each overload rebinds and calls initBackTitle and afterViews again.
     */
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

    public static AliUserRegisterSMSActivity_.IntentBuilder_ intent(Context context) {
        return new AliUserRegisterSMSActivity_.IntentBuilder_(context);
    }

    /**
     * Of the two afterVerifySms overloads, the compiler picks this one when the argument's static
     * type is RegStatusRes.
     */
    @Override
    public void afterVerifySms(final RegStatusRes smsGwRes) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSMSActivity_.super.afterVerifySms(smsGwRes);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSMSActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Chosen for a SmsGwRes argument; it posts to the same handler_, so results queued by either
     * overload run in posting order.
     */
    @Override
    public void afterVerifySms(final SmsGwRes smsGwRes) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSMSActivity_.super.afterVerifySms(smsGwRes);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSMSActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * resultCallback is handed to the parent's afterSendSms on the handler's thread, not on the
     * thread that called this.
     */
    @Override
    public void afterSendSms(final SmsGwRes smsGwRes, final SendResultCallback resultCallback) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSMSActivity_.super.afterSendSms(smsGwRes, resultCallback);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSMSActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * The single-argument verifySms; the two-argument form below is a separate background call
     * with its own runnable.
     */
    @Override
    public void verifySms(final String code) {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSMSActivity_.super.verifySms(code);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSMSActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * All three arguments are captured as-is; the call returns before any sending starts, and the
     * outcome comes back through afterSendSms if the parent's method calls it.
     */
    @Override
    public void sendSmsInBackground(final String mobile, final String type, final SendResultCallback resultCallback) {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSMSActivity_.super.sendSmsInBackground(mobile, type, resultCallback);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSMSActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Runs independently of the one-argument verifySms; two calls in quick succession may overlap,
     * depending on BackgroundExecutor.
     */
    @Override
    public void verifySms(final String mobile, final String ackCode) {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterSMSActivity_.super.verifySms(mobile, ackCode);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterSMSActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Builds an explicit Intent for AliUserRegisterSMSActivity_, started from the context given to
     * the constructor.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, AliUserRegisterSMSActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AliUserRegisterSMSActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * requestCode applies only when the context is an Activity; otherwise the screen opens
         * with no result path.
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
