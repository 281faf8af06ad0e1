package com.uc.webview.export.internal.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.uc.webview.export.internal.InternalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The UC core set-up scans for a UC core on its task thread; with none to load, the system
 * WebView is chosen and the set-up stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class UcmScanTaskTest {

    @Test
    public void setupFallsBackToTheSystemWebView() throws Exception {
        UcmScanTask task = new UcmScanTask();
        task.setup("context", RuntimeEnvironment.getApplication());
        Pair<Integer, Throwable> result = new BlockingSetupTask().run(task);
        assertEquals(Integer.valueOf(0), result.first);
        assertNull(result.second);
        assertEquals(LoadedUCM.CORE_TYPE_SYSTEM, UCMRegistry.getTotalLoadedUCM().coreType);
        assertEquals(0, task.getFoundCoreCount());
        assertEquals("null", task.getStats().get("dir"));
        assertTrue(InternalState.flagWasSet);
    }
}
