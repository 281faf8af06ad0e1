/*
 * A new manager with a listener starts a pull, which must report loading at once. The test then
 * polls the main looper, up to 200 × 20 ms, until the listener receives a flag. After that the
 * flag must be loaded, a second pull must not be needed, and the manager's time must be within 60
 * s of the local clock.
 */
package com.taobao.tao.timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's clock is pulled from the gateway stand-in and the manager's time follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeStampManagerTest {

    @Test
    public void pullSyncsWithTheGatewayClock() throws Exception {
        // -2 marks "no flag received yet" for the wait loop below.
        final int[] received = {-2};
        TimeStampManager manager = new TimeStampManager();
        manager.addTimeStampStateListener(new TimeStampStateListener() {
            public void onStart() {
            }

            public void onReceived(int timeFlag) {
                received[0] = timeFlag;
            }
        });
        assertTrue(manager.pullTimeStampIfNeeded());
        assertEquals(TimeStampManager.TIME_FLAG_LOADING, manager.getTimeStampState());
        for (int i = 0; i < 200 && received[0] == -2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TimeStampManager.TIME_FLAG_LOADED, received[0]);
        // Once the time is loaded, pullTimeStampIfNeeded answers false and starts no new pull.
        assertEquals(false, manager.pullTimeStampIfNeeded());
        // The local clock serves as the reference, with 60000 ms of tolerance.
        assertTrue(Math.abs(manager.getCurrentTimeStamp() - System.currentTimeMillis()) < 60000);
    }
}
