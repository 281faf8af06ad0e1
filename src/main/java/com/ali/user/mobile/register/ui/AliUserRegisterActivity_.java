/*
 * Wraps AliUserRegisterActivity for the phone-registration screen. onCreate inflates the register
 * layout through the overridden setContentView, which binds eight views into inherited fields and
 * then calls init. The wrapped methods come in two groups that share no state besides the captured
 * arguments. Request methods (check-code URL, country code, pre-SMS and check-code image) return
 * at once and run the parent's code on a BackgroundExecutor thread. Result methods (after-pre-SMS,
 * button status, image set, stop animation) are queued on handler_, so the parent's code runs
 * later on the thread that created the handler. Each wrapper catches RuntimeException and only
 * logs it, so the caller never sees a failure.
 */
package com.ali.user.mobile.register.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAbsTableView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUCheckboxWithLinkText;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegPreVerifyRes;
import com.googlecode.androidannotations.api.BackgroundExecutor;

/**
 * Binds the views of AliUserRegisterActivity. Result callbacks are posted to handler_ and request
 * methods are handed to BackgroundExecutor.execute, each wrapped in a Runnable.
 */
public final class AliUserRegisterActivity_
    extends AliUserRegisterActivity
{

    /**
     * Handler() with no arguments attaches to the Looper of the constructing thread; an Activity
     * is instantiated on the main thread, so runnables posted here run on the UI thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ is empty; it runs before super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Binding and init happen inside this call, after super.onCreate has finished.
        setContentView(R.layout.alimember_register);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Views are assigned before init, so init sees them bound; a missing id leaves the matching
     * field null without any error here.
     */
    private void afterSetContentView_() {
        mCheckCode = ((AUCheckCodeGetter) findViewById(R.id.registerCheckCodeGetter));
        mTaobaoProtocol = ((TextView) findViewById(R.id.taobao_protocol));
        mBindConfirm = ((Button) findViewById(R.id.bindConfirm));
        mCheckBox = ((AUCheckboxWithLinkText) findViewById(R.id.register_CheckboxWithLinkText));
        mInputBox = ((AUInputBox) findViewById(R.id.phoneInputBox));
        mChoiceRegion = ((AUAbsTableView) findViewById(R.id.choiceRegionTableView));
        mRegisterView = findViewById(R.id.aliuser_register);
        mRegisterTitle = ((AUTitleBar) findViewById(R.id.register_title));
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    /**
     * Each overload binds again and calls init again, so repeated setContentView calls repeat
     * init.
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

    public static AliUserRegisterActivity_.IntentBuilder_ intent(Context context) {
        return new AliUserRegisterActivity_.IntentBuilder_(context);
    }

    /**
     * Returns before the parent's afterDoPreSms runs; tRes is captured as the same reference, so
     * later changes to that object are visible when the runnable finally runs.
     */
    @Override
    public void afterDoPreSms(final RegPreVerifyRes tRes) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.afterDoPreSms(tRes);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * hasCheckcode is a primitive copied into the runnable, so the value at call time is the one
     * applied.
     */
    @Override
    public void changeButtonStatus(final boolean hasCheckcode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.changeButtonStatus(hasCheckcode);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Safe to call from a background thread such as one running getCheckCodeImage, since the
     * parent's afterSetImage runs on the handler's thread.
     */
    @Override
    public void afterSetImage(final Drawable drawable) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.afterSetImage(drawable);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Runs after any runnables already queued on handler_, because posts to one Handler are
     * processed in order.
     */
    @Override
    public void stopAnimation() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.stopAnimation();
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void getCheckCodeUrlThread() {
        // Only hands the call to BackgroundExecutor.execute; any RuntimeException from the super method is
        // logged, not thrown to the caller.
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.getCheckCodeUrlThread();
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Returns immediately; whether this overlaps with the other background requests depends on how
     * BackgroundExecutor schedules them.
     */
    @Override
    public void getCountryCode() {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.getCountryCode();
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void doPreSms() {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.doPreSms();
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * url is passed through unchanged; a null url reaches the parent's method as null.
     */
    @Override
    public void getCheckCodeImage(final String url) {
        BackgroundExecutor .execute(new Runnable() {

            @Override
            public void run() {
                try {
                    AliUserRegisterActivity_.super.getCheckCodeImage(url);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterActivity_", "A runtime exception was thrown while executing" +
                        " code in a runnable", e);
                }
            }

        });
    }

    /**
     * Builds an explicit Intent for AliUserRegisterActivity_ and can start it from the context
     * given to the constructor.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, AliUserRegisterActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AliUserRegisterActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * With a non-Activity context, requestCode is ignored and no result is delivered.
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
