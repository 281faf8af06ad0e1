package com.alibaba.tcms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.alibaba.mobileim.MessengerApplication;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.tcms.pushserver.PushServer;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.service.XPushMessageHandleService;
import com.alibaba.wxlib.util.SysUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The push service that the application starts registers the device with the push server and
 * connects its channel; where the IM runs on that channel, a push that the server sends to the
 * app's key after sign-in shows as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TcmsPushTest {

    private TCMSService mTcms;
    private int mStartId;

    /** the HTTP API server stand-in, which answers the app's configuration fetch at each start */
    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void theChannelConnectsWhenTheServiceStarts() throws Exception {
        // the service runs in a process of its own, whose channel mode does not reach the app's
        int mode = SysUtil.sInetMode;
        try {
            // as the host creates the service that the application starts at its start and sign-in
            // (it is never destroyed: its onDestroy ends the process)
            Robolectric.buildService(TCMSService.class).create();
            SignedIn.waitFor(() -> TCMSStatusManager.getInstance().getStatus() == 3);
            assertEquals(TCMPush.TCM_STATUS_ONLINE, TCMPushIO.getInstance().getChannelStatus());
        } finally {
            SysUtil.sInetMode = mode;
        }
    }

    /** a device whose channel library runs the IM on the TCMS channel (mode 1, the app's default channel setting) */
    public static class TcmsChannelDevice extends MessengerApplication {
        @Override
        public void onCreate() {
            SysUtil.setApplication(this);
            setInetMode(1);
            super.onCreate();
        }
    }

    @Test
    @Config(application = TcmsChannelDevice.class)
    public void aPushToTheAppsKeyAfterSignInShowsAsANotification() throws Exception {
        try {
            LoginService.dispatch(LoginService.login("28pushuser", "secret", LoginType.TAOBAO_ACCOUNT), null);
            hostUntil(() -> {
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                return account != null && "cnhhupan28pushuser".equals(account.getLid())
                        && account.getLoginState() == WXType.WXLoginState.success;
            });
            String push = "{\"type\":1,\"extradata\":{\"title\":\"Parcel\",\"content\":\"28 your parcel has arrived\"}}";
            // the server's side sends until the device has asked for the app key's pushes
            hostUntil(() -> PushServer.getInstance().push("YOUR_APP_KEY", push) > 0);
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            hostUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("28 your parcel has arrived", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            // later tests of this JVM run the IM on its own socket, as the channel library answers
            setInetMode(0);
            XPushManager.appKey = null;
        }
    }

    private static void setInetMode(int mode) {
        SysUtil.sInetMode = mode;
        try {
            Field cached = InetIO.class.getDeclaredField("inetMode");
            cached.setAccessible(true);
            cached.setInt(InetIO.getInstance(), 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * runs the main looper and its clock until the condition holds (30 s at most), starting the push
     * services that the app asks for as the host would
     */
    private void hostUntil(Callable<Boolean> condition) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 300; i++) {
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                String service = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                if (TCMSService.class.getName().equals(service)) {
                    // one service of the push process, never destroyed (its onDestroy ends the process)
                    if (mTcms == null) {
                        mTcms = Robolectric.buildService(TCMSService.class).create().get();
                    }
                    mTcms.onStartCommand(intent, 0, ++mStartId);
                } else if (XPushMessageHandleService.class.getName().equals(service)) {
                    Robolectric.buildService(XPushMessageHandleService.class, intent).create().startCommand(0, ++mStartId);
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
