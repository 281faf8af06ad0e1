package com.alibaba.tcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.tcms.pushserver.PushServer;
import com.alibaba.tcms.service.TCMPush;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * With the app's default channel setting, the push service that the application starts registers
 * the device with the push server and connects its channel, and a push that the server sends to
 * the app's key after sign-in shows as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TcmsPushTest {

    /**
     * a fresh process: the push and connection managers, whose one-time init this JVM's earlier
     * applications ran (statics here), init again at this application's start
     */
    @BeforeClass
    public static void freshProcess() throws Exception {
        // the HTTP API server stand-in answers the app's configuration fetch at each start
        HttpApiServer.start();
        for (Class<?> manager : new Class<?>[] {XPushManager.class, VConnManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void afterSignInThePushChannelConnectsAndAPushToTheAppsKeyShowsAsANotification() throws Exception {
        SignedIn.app("28pushuser", "secret");
        hostUntil(() -> TCMPushIO.getInstance().getChannelStatus() == TCMPush.TCM_STATUS_ONLINE);
        String push = "{\"type\":1,\"extradata\":{\"title\":\"Parcel\",\"content\":\"28 your parcel has arrived\"}}";
        // the server's side sends until the device has asked for the app key's pushes
        hostUntil(() -> PushServer.getInstance().push("YOUR_APP_KEY", push) > 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        hostUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("28 your parcel has arrived", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** runs the main looper and its clock until the condition holds (30 s at most) */
    private void hostUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
