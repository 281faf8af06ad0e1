/*
 * Sends the close-system-dialogs broadcasts for recent apps, home and home, runs the main looper
 * so the receivers handle them, then finds the TooltipService start among the started services. It
 * runs that service by hand and checks TooltipMgr's state: it must hold one message with the
 * expected name, and its alert view must have a parent.
 */
package com.alibaba.mobileim.appmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.mobileim.appmonitor.tiptool.TooltipMgr;
import com.alibaba.mobileim.appmonitor.tiptool.TooltipService;
import com.alibaba.mobileim.channel.IMChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recent apps and then home twice within 3 seconds start the monitor: its welcome alert shows in
 * the tip tool's window.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorReceiverTest {

    @Test
    public void homeKeysStartTheMonitorAndItsAlertShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before any broadcast is sent, so the flag is already in place when the looper
        // delivers them.
        IMChannel.DEBUG = true;
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Under Robolectric, broadcast delivery waits on the main looper; idle() runs the
        // receivers so any service they start is recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent alert = shadowOf(app).getNextStartedService();
        // Other services may be started as well, so entries are skipped until one targets
        // TooltipService; running out gives null and fails the next assertion.
        while (alert != null && !TooltipService.class.getName().equals(alert.getComponent().getClassName())) {
            alert = shadowOf(app).getNextStartedService();
        }
        assertNotNull(alert);
        // Started services are only recorded, not run, so the service is created with the found
        // intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(TooltipService.class, alert).create().startCommand(0, 1);

        assertEquals(1, TooltipMgr.getInstance().getMessageList().size());
        assertEquals("检测助手", TooltipMgr.getInstance().getMessageList().get(0).name);
        // A non-null parent means the alert view was attached to a container.
        assertNotNull(TooltipMgr.getInstance().getAlertUI().getParent());
    }
}
