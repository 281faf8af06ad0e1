/*
 * Stands in for the payment library's pay task (alipay sdk): payment is not available in this
 * build, so every order comes back unpaid with status 4000 (order payment failed), in the
 * library's "resultStatus={..};memo={..};result={..}" form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String RESULT_NOT_PAID = "resultStatus={4000};memo={payment not available};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return RESULT_NOT_PAID;
    }
}
