/*
 * Publishes builds through the update API and reopens the about screen after each to see whether
 * its version row offers an update. With 1.0.0 published, the row has no click listener. With
 * 99.0.0 published, it has one. Its click raises the new-version dialog, and confirming that
 * starts a download, followed through a progress notification until the build's bytes are in the
 * APK directory. The versionRow helper forces a fresh check: it drops the CheckNewVersion state
 * and waits for the last-query time stored in preferences to move.
 */
package com.alibaba.mobileim.ui.system.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.ui.setting.SettingAboutActivity;
import com.alibaba.mobileim.utility.PrefsTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import mtopsdk.gateway.UpdateApis;

/**
 * The about screen offers no update while no newer build is published; once one is, it offers it
 * and downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void aNewerPublishedBuildIsOfferedAndDownloaded() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        SignedIn.app("28update", "secret");
        // the phone's free space, which the download needs
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100000, 100000, 100000);
        // 1.0.0 is taken as not newer than the running build, so the row gets no listener.
        UpdateApis.publish("1.0.0", "旧版本", new byte[] {1, 2, 3});
        assertFalse(versionRow().hasOnClickListeners());

        byte[] build = new byte[50000];
        // 50000 bytes, each the low byte of its index (0 to 255, over and over), so the saved
        // file's length can be compared with this array's.
        for (int i = 0; i < build.length; i++) {
            build[i] = (byte) i;
        }
        UpdateApis.publish("99.0.0", "修复了一些问题", build);
        View row = versionRow();
        assertTrue(row.hasOnClickListeners());
        row.performClick();
        // The dialog appears after the click, and the latest dialog may be another one, so the
        // wait checks its type, that it shows, and its find_new_version title.
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.find_new_version).equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SignedIn.waitFor(() -> {
            // The progress notification is looked up by the setting_update_progress id, and the
            // wait ends once its content text is the final message.
            Notification progress = shadowOf(notifications).getNotification(R.id.setting_update_progress);
            return progress != null && "下载完成,点击安装。".equals(String.valueOf(shadowOf(progress).getContentText()));
        });
        // The build is saved as Wangxin.apk in the update directory with exactly the 50000
        // published bytes.
        assertEquals(build.length, new File(UpdateUitls.getApkDir(), "Wangxin.apk").length());
    }

    /** the about screen's version row, after a new start of the app has checked for a newer build */
    private static View versionRow() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The last check time is read first, so the wait below only passes once a newer check has
        // stored its time.
        final long before = PrefsTools.getLongPrefs(app, PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME);
        CheckNewVersion.destroy();
        // This first about screen is started and destroyed only to trigger the check.
        Robolectric.buildActivity(SettingAboutActivity.class).setup().destroy();
        SignedIn.waitFor(() -> PrefsTools.getLongPrefs(app, PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME) > before);
        // A second screen, built after the check, shows the row as the new result sets it up.
        return Robolectric.buildActivity(SettingAboutActivity.class).setup().get().findViewById(R.id.setting_version_check_layout);
    }
}
