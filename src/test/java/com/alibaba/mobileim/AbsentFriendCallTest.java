package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.ui.contact.FriendInfoActivity;
import com.alibaba.mobileim.ui.voip.VoipCallActivity;
import com.alibaba.mobileim.ui.voip.VoipManager;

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
 * A voice call from a friend's info screen to a friend who is signed in nowhere: the IM server's
 * signalling proxy answers that the friend is unavailable, and the call screen ends the call.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsentFriendCallTest {

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void callToAFriendSignedInNowhereEnds() throws Exception {
        ImServer.getInstance().addContact("cnhhupan31caller", "cnhhupan31absent", "31absent", 0, "Friends");
        SignedIn.channel("cnhhupan31absent", "pw");
        SignedIn.app("31caller", "pw");
        SignedIn.waitFor(() -> VoipManager.getInstance().getVoipSate() == 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class);
        intent.putExtra(FriendInfoActivity.USERID, "cnhhupan31absent");
        Activity info = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
        // the friend list that the sign-in loads, with the friend online
        SignedIn.waitFor(() -> {
            IWxContact friend = WangXinApi.getInstance().getAccount().getContactManager().getContact("cnhhupan31absent");
            return friend != null && friend.getOnlineStatus() == 0;
        });
        // the friend signs out everywhere, and is called before the list learns of it
        ImServer.getInstance().logout("cnhhupan31absent");
        info.findViewById(R.id.btn_send_voice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity call = SignInTest.start(next());
        assertTrue(call instanceof VoipCallActivity);

        // it ends after its offline tone, well before the 15 s that the app waits for a tone at most
        long end = System.currentTimeMillis() + 10000;
        while (!call.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(call.isFinishing());
        assertEquals("Call ended", ((TextView) call.findViewById(R.id.voip_user_state)).getText().toString());
    }

    /** the next screen the app starts, once the main looper has run */
    private static Intent next() throws Exception {
        final Intent[] started = new Intent[1];
        SignedIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
