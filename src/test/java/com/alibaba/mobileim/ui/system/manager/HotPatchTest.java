/*
 * Checks two paths of the hot patch manager, with a local HTTP API server started once for the
 * class. The first test publishes a patch APK for the running version. It makes the installed
 * package's signature match the patch's own, then waits until the manager's shared preferences
 * record the patch version and a stored file path. The second test hands the installed app itself
 * to the patch engine and reads the error it reports through the state listener. The read helper
 * loads the patch bytes from a test resource.
 */
package com.alibaba.mobileim.ui.system.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.taobao.updatecenter.hotpatch.PatchStateListener;
import com.taobao.updatecenter.util.UpdateCenterUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * A hot patch published for this version is downloaded, checked against the app's key and handed
 * to the patch engine.
 */
@RunWith(RobolectricTestRunner.class)
public class HotPatchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test runs; the first test publishes its patch to this server.
        HttpApiServer.start();
    }

    @Test
    public void aPublishedPatchIsDownloadedAndHandedToTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.app("28patch", "secret");
        // The resource is resolved relative to this class's package.
        byte[] patch = read("patch.apk");
        // the app as installed, signed with the key that signs its patches
        File copy = new File(app.getCacheDir(), "published.apk");
        // Written to a file because getApkSign reads a signature from a path, not from bytes.
        FileOutputStream out = new FileOutputStream(copy);
        out.write(patch);
        out.close();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed package gets the patch's own signature, so the key check of the downloaded
        // patch compares equal.
        installed.signatures = new Signature[] {new Signature(UpdateCenterUtils.getApkSign(copy.getPath()))};

        String version = UpdateUitls.getVerName(app);
        // Published under the running version name with patch version 2, the number the wait below
        // looks for in the preferences.
        HttpApiServer.getInstance().publishPatch(version, 2, patch);
        final SharedPreferences state = app.getSharedPreferences(WxHotPatchManager.HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
        // The download goes on after this call returns true, so the stored patch version is polled
        // rather than read at once.
        assertTrue(WxHotPatchManager.getInstance().getNewHotPatch(false));
        SignedIn.waitFor(() -> state.getInt(WxHotPatchManager.HOTPATCH_ON_PATCH_VERSION, 0) == 2);
        // The file at the stored path has as many bytes as were published, so the whole patch was
        // saved.
        assertEquals(patch.length, new File(state.getString(WxHotPatchManager.HOTPATCH_PACKAGE_PATH, "")).length());
    }

    @Test
    public void anInstalledAppIsHandedToTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener hand the error text back to the test.
        final String[] error = new String[1];
        HotPatchManagerExt.getInstance().setPatchStateListener(new PatchStateListener() {
            public void onSuccess() {
            }

            public void onError(int errorCode, String errorInfo) {
                error[0] = errorInfo;
            }
        });
        HotPatchManagerExt.getInstance().backdoorInstalledApp(app, app.getPackageName());
        // The engine refuses the app's own installed APK, and the message names that APK's source
        // path.
        assertEquals("hot patching is not available: " + app.getApplicationInfo().sourceDir, error[0]);
    }

    /**
     * Copies the resource in 4096-byte chunks until read returns -1, then returns all bytes read.
     */
    private static byte[] read(String name) throws Exception {
        InputStream in = HotPatchTest.class.getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
