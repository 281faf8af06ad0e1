package com.alibaba.mobileim;

import android.os.Environment;

import com.alibaba.mobileim.voipengine.ShadowLocalServiceBinding;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application as the host runs it (robolectric.properties): MessengerApplication on a device
 * whose external storage is mounted, as a phone's is (Robolectric's host reports it removed); when
 * the host ends it after a test, the services that it started end with its process.
 */
public class TestMessengerApplication extends MessengerApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        ShadowLocalServiceBinding.endStartedServices();
        super.onTerminate();
    }
}
