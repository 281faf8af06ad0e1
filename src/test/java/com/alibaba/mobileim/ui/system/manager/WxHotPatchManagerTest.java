package com.alibaba.mobileim.ui.system.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A patch kept for another main version of the app is deleted, not loaded, when the local patch
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WxHotPatchManagerTest {

    @Test
    public void patchOfAnotherVersionIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File patch = new File(app.getFilesDir(), "hotpatch_3.apk");
        patch.createNewFile();
        SharedPreferences prefs = app.getSharedPreferences(WxHotPatchManager.HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
        prefs.edit().putString(WxHotPatchManager.HOTPATCH_ON_MAIN_VERSION, "0.0.1")
                .putString(WxHotPatchManager.HOTPATCH_PACKAGE_PATH, patch.getAbsolutePath())
                .putLong(WxHotPatchManager.LAST_HOTPATCH_QUERYTIME, 42L).commit();

        // a manager of this application: the shared one keeps the application of the test that made it
        new WxHotPatchManager().startLocalHotPatchNotInMain();
        for (int i = 0; i < 300 && patch.exists(); i++) {
            Thread.sleep(50);
        }

        assertFalse(patch.exists());
        assertEquals("", prefs.getString(WxHotPatchManager.HOTPATCH_PACKAGE_PATH, ""));
        assertEquals(42L, prefs.getLong(WxHotPatchManager.LAST_HOTPATCH_QUERYTIME, 0));
    }
}
