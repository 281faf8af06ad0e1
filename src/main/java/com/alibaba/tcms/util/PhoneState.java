/*
 * Keeps the Application handed over by setApplication in a process-wide instance.
 */
package com.alibaba.tcms.util;

import android.app.Application;

/**
 * The application the push service reports on.
 */
public class PhoneState {

    private static final PhoneState sInstance = new PhoneState();
    private Application mApplication;

    public static PhoneState getInstance() {
        return sInstance;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }
}
