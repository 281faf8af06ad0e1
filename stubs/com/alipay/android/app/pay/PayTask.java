/*
 * Stands in for the older payment library's pay task (alipay android): payment is not available in
 * this build, so every order is reported to the listener as failed with status 4000 (order payment
 * failed), on the main thread.
 */
package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;

public class PayTask {

    public interface OnPayListener {

        void onPaySuccess(Context context, String resultStatus, String memo, String result);

        void onPayFailed(Context context, String resultStatus, String memo, String result);
    }

    private final Activity activity;
    private final OnPayListener listener;

    public PayTask(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String orderInfo, String extra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPayFailed(activity, "4000", "payment not available", "");
            }
        });
    }
}
