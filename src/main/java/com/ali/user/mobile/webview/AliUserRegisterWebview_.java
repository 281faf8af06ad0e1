/*
 * Wraps AliUserRegisterWebview so that email registration runs on a background thread and its
 * result is handled through a Handler. onCreate sets the alimember_activity_webview layout. Every
 * setContentView overload then binds the relative layout and title bar and runs initBackButton,
 * init and initBackButton again, in that order. doEmailRegister passes the base call to
 * BackgroundExecutor, and afterEmailRegister posts the base handling to handler_. IntentBuilder_
 * builds and starts the Intent for this activity.
 */
package com.ali.user.mobile.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ali.user.mobile.security.ui.R;
import com.alipay.aliusergw.biz.shared.processer.register.vo.EmailActivateRes;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class AliUserRegisterWebview_ extends AliUserRegisterWebview {
    /**
     * Bound to the looper of the thread that constructs the activity; afterEmailRegister uses it
     * to move the result back to that thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimember_activity_webview);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * mAPRelativeLayout and mAPTitleBar are assigned before init and both initBackButton calls, so
     * those calls can use them.
     */
    private void afterSetContentView_() {
        mAPRelativeLayout = ((android.widget.RelativeLayout) findViewById(R.id.relativeLayout_webview));
        mAPTitleBar = ((com.ali.user.mobile.ui.widget.AUTitleBar) findViewById(R.id.titleBar));
        initBackButton();
        init();
        initBackButton();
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

    public static AliUserRegisterWebview_.IntentBuilder_ intent(Context context) {
        return new AliUserRegisterWebview_.IntentBuilder_(context);
    }

    @Override
    public void afterEmailRegister(final EmailActivateRes mail) {
        // Returns at once; the base handling runs later on handler_'s thread, and a
        // RuntimeException there is only logged.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AliUserRegisterWebview_.super.afterEmailRegister(mail);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterWebview_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void doEmailRegister(final String emailAddr) {
        // The registration call is handed to BackgroundExecutor.execute, and this method returns without waiting.
        // Exceptions are logged only, so callers learn the outcome only through
        // afterEmailRegister.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AliUserRegisterWebview_.super.doEmailRegister(emailAddr);
                } catch (RuntimeException e) {
                    Log.e("AliUserRegisterWebview_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class IntentBuilder_ {
        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, AliUserRegisterWebview_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AliUserRegisterWebview_.IntentBuilder_ flags(int flags) {
            // Replaces any earlier flags on the intent; returning this allows chaining.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // A non-Activity Context cannot receive a result, so it just starts the intent and
            // requestCode is ignored.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }
    }
}
