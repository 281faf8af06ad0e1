/*
 * Checks that a screen-off broadcast posts a notification only when the stored show-online
 * preference is true. Signing in and opening the settings screen come first. The preference is
 * then flipped between two broadcasts sent to the same receiver.
 */
package com.alibaba.mobileim.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.ui.setting.SettingActivity;
import com.alibaba.mobileim.utility.PrefsTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * With show-online on, turning the screen off shows the online notice; with it off, nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverTest {

    @Test
    public void screenOffShowsTheOnlineNoticeWhenItsSettingIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SignedIn.app("28screen", "secret");
        // as in a new process: the receiver is initialised by the first screen that opens
        ScreenReceiver.getInstance().recycle();
        Robolectric.buildActivity(SettingActivity.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The preference is off first, so the zero count also shows nothing was posted earlier,
        // and the later get(0) reads the notice from the second broadcast.
        PrefsTools.setBooleanPrefs(app, "settingShowOnline", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Sent broadcasts reach receivers only when the main looper runs, so each send is followed
        // by an idle.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        PrefsTools.setBooleanPrefs(app, "settingShowOnline", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Notification online = shadowOf(notifications).getAllNotifications().get(0);
        // The content text must end with a space and the online word, not merely contain them.
        assertTrue(shadowOf(online).getContentText().toString().endsWith(" 在线"));
    }
}
