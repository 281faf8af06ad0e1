/*
 * Wraps SMSBizActivity so that its SMS send and verify requests run off the calling thread and
 * their results are handled through a Handler. onCreate sets the alimember_smssend layout, and
 * every setContentView overload then binds the next-step button, check-code view and tip text and
 * calls afterViews. sendSmsInBackground and verifySms hand the base work to BackgroundExecutor.
 * afterSendSms and afterVerifySms post the base handling to handler_, which is tied to the looper
 * of the thread that built the activity. IntentBuilder_ builds and fires the Intent that opens
 * this activity.
 */
package com.ali.user.mobile.sms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class SMSBizActivity_ extends SMSBizActivity {
    /**
     * Created along with the activity, so it posts to the looper of the constructing thread;
     * afterSendSms and afterVerifySms rely on it to move results back to that thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        // super.onCreate runs before the layout is set, so the view fields are still unbound
        // during it; the setContentView call below fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimember_smssend);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs after every setContentView overload, so setting the content view again rebinds these
     * fields and runs afterViews again.
     */
    private void afterSetContentView_() {
        mNextStep = ((android.widget.Button) findViewById(R.id.nextStep));
        mCheckCodeView = ((com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView) findViewById(R.id.checkCodeSend));
        mSmsMobileTip = ((android.widget.TextView) findViewById(R.id.smsForMobile));
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static SMSBizActivity_.IntentBuilder_ intent(Context context) {
        return new SMSBizActivity_.IntentBuilder_(context);
    }

    @Override
    public void afterVerifySms(final SmsGwRes checkCodeRes) {
        // Returns at once; the base handling runs later on handler_'s thread, and any
        // RuntimeException there is logged rather than thrown to the caller.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSBizActivity_.super.afterVerifySms(checkCodeRes);
                } catch (RuntimeException e) {
                    Log.e("SMSBizActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void afterSendSms(final SmsGwRes con, final SendResultCallback callback) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSBizActivity_.super.afterSendSms(con, callback);
                } catch (RuntimeException e) {
                    Log.e("SMSBizActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void sendSmsInBackground(final String checkCodeId, final String mobile, final SendResultCallback callback) {
        // The base-class work is wrapped in a Runnable given to BackgroundExecutor.execute; this method returns
        // without waiting. A RuntimeException is logged and never reaches the caller.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSBizActivity_.super.sendSmsInBackground(checkCodeId, mobile, callback);
                } catch (RuntimeException e) {
                    Log.e("SMSBizActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void verifySms(final String checkCode, final String checkCodeId) {
        // Uses the same pattern as sendSmsInBackground: the base verification runs on a background
        // thread, and its failures only reach the log.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSBizActivity_.super.verifySms(checkCode, checkCodeId);
                } catch (RuntimeException e) {
                    Log.e("SMSBizActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class IntentBuilder_ {
        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SMSBizActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public SMSBizActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier rather than adding to them; returning this
            // lets calls be chained.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can deliver a result; for any other Context the intent is started
            // normally and requestCode is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }
}
