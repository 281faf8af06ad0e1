/*
 * ResultReceiver whose results are forwarded to a LocalReceiver set after construction; the
 * Handler passed in picks the thread onReceiveResult runs on.
 */
package com.alibaba.tcms.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the push service's answer back to the caller's LocalReceiver.
 */
public class ServiceReceiver extends ResultReceiver {

    private LocalReceiver mReceiver;

    public ServiceReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(LocalReceiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With no receiver set yet, a result is dropped.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
