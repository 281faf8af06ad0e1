package com.alibaba.mobileim;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application as the host runs it (robolectric.properties): MessengerApplication on a device
 * whose external storage is mounted, as a phone's is (Robolectric's host reports it removed).
 */
public class TestMessengerApplication extends MessengerApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
