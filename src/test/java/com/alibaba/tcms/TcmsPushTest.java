package com.alibaba.tcms;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.SignedIn;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.wxlib.util.SysUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The push service that the application starts registers the device with the push server and
 * connects its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class TcmsPushTest {

    @Test
    public void theChannelConnectsWhenTheServiceStarts() throws Exception {
        // the service runs in a process of its own, whose channel mode does not reach the app's
        int mode = SysUtil.sInetMode;
        try {
            // as the host creates the service that the application starts at its start and sign-in
            // (it is never destroyed: its onDestroy ends the process); no account is signed in
            // here, since a later test class of this JVM expects none
            Robolectric.buildService(TCMSService.class).create();
            SignedIn.waitFor(() -> TCMSStatusManager.getInstance().getStatus() == 3);
            assertEquals(TCMPush.TCM_STATUS_ONLINE, TCMPushIO.getInstance().getChannelStatus());
        } finally {
            SysUtil.sInetMode = mode;
        }
    }
}
