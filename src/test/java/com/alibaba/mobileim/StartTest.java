package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.ui.setting.SettingActivity;
import com.alibaba.wxlib.util.SimpleKVStore;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as the host does it: the application from the manifest (MessengerApplication.onCreate),
 * then the launcher activity; prints what its first screen shows, agrees to the policy and prints
 * the sign-in screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** the HTTP API server stand-in, and the settings that point the app at it */
    @BeforeClass
    public static void startServers() throws Exception {
        HttpApiServer.start();
    }

    /**
     * The app's environment setting that the start chooses: the test environment, whose QR code
     * host is plain http, which the proxy setting brings to the HTTP API server.
     */
    public static void chooseEnvironment() {
        SimpleKVStore.setIntPrefs("domain", WXType.WXEnvType.test.getValue());
    }

    @Test
    public void launcherShowsItsFirstScreen() throws InterruptedException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MessengerApplication);
        signOutLeftover();
        chooseEnvironment();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = splash.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        print(root, "", shown);
        System.out.println(shown);
        assertTrue(root.findViewById(android.R.id.content) instanceof ViewGroup);
        assertTrue(((ViewGroup) root.findViewById(android.R.id.content)).getChildCount() > 0);

        // the policy dialog shows after two seconds; Agree goes on to the sign-in screen
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positivebutton).performClick();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        shown = new StringBuilder();
        print(login.getWindow().getDecorView(), "", shown);
        System.out.println(shown);
        assertTrue(login.findViewById(com.ali.user.mobile.security.ui.R.id.loginButton).isShown());
    }

    /**
     * The start is a fresh process: an account that an earlier test class in this JVM left signed in
     * (the app keeps it in static fields) signs out from the settings first.
     */
    private static void signOutLeftover() {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null && account.getLoginState() == WXType.WXLoginState.success) {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.setting_logout).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    private static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
