package com.alibaba.mobileim.ui.system.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.ui.setting.SettingAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mtopsdk.gateway.UpdateApis;

/**
 * The about screen's version check says the version is newest while no newer build is published,
 * then offers the newer one and downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aNewerPublishedBuildIsOfferedAndDownloaded() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final Context app = RuntimeEnvironment.getApplication();
        SignedIn.app("28update", "secret");
        UpdateApis.publish("1.0.0", "旧版本", new byte[] {1, 2, 3});
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();

        about.findViewById(R.id.setting_version_check_layout).performClick();
        SignedIn.waitFor(() -> app.getString(R.string.setting_version_new_text).equals(ShadowToast.getTextOfLatestToast()));

        byte[] build = new byte[50000];
        for (int i = 0; i < build.length; i++) {
            build[i] = (byte) i;
        }
        UpdateApis.publish("99.0.0", "修复了一些问题", build);
        about.findViewById(R.id.setting_version_check_layout).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.find_new_version).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedIn.waitFor(() -> {
            Notification progress = shadowOf(notifications).getNotification(R.id.setting_update_progress);
            return progress != null && "下载完成,点击安装。".equals(String.valueOf(shadowOf(progress).getContentText()));
        });
        assertEquals(build.length, new java.io.File(UpdateUitls.getApkDir(), "Wangxin.apk").length());
    }
}
