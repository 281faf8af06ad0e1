/*
 * Opens FriendInfoActivity straight from an intent with the friend's id under
 * FriendInfoActivity.USERID. The friend has first been added to the account's contacts with
 * ImServer.addContact. The tests check the shown name, that the send button starts the chat for
 * that id, and that the voice button starts a VoIP call. That call rings the friend's phone and
 * ends on hang-up. An id of no known account kind finishes the screen with a toast. next reads
 * back started screens by waiting on Robolectric's record of started activities.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.imserver.ImServer;
import com.alibaba.mobileim.ui.chat.ChattingWithoutChatheadActivity;
import com.alibaba.mobileim.ui.contact.FriendInfoActivity;
import com.alibaba.mobileim.ui.voip.VoipCallActivity;
import com.alibaba.mobileim.ui.voip.VoipManager;
import com.alibaba.mobileim.ui.voip.event.SipEventAlerting;
import com.alibaba.mobileim.ui.voip.event.SipEventDisconnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A friend's info screen, opened as its callers open it (the friend's id in "userId"), for a
 * friend that the IM server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoTest {

    @Test
    public void showsTheFriendAndItsSendButtonOpensTheChat() throws Exception {
        // The contact exists before sign-in, with "infob" as the name the screen must show.
        ImServer.getInstance().addContact("cnhhupaninfoa", "cnhhupaninfob", "infob", 0, "Friends");
        SignedIn.app("infoa", "pw");
        Activity info = open("cnhhupaninfob");
        assertEquals("infob", ((TextView) info.findViewById(R.id.people_name)).getText().toString());

        info.findViewById(R.id.btn_send_message).performClick();
        Intent chat = next();
        // The intent names the chat activity and carries the friend's id as "conversationId".
        assertEquals(ChattingWithoutChatheadActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("cnhhupaninfob", chat.getStringExtra("conversationId"));
        assertTrue(SignInTest.start(chat).findViewById(R.id.chat_inputtext).isShown());
    }

    @Test
    public void voiceCallButtonCallsTheFriend() throws Exception {
        ImServer.getInstance().addContact("cnhhupaninfoc", "cnhhupaninfod", "infod", 0, "Friends");
        // The friend's phone collects SIP events, and await hands them out by type.
        VoipCallTest.Phone d = new VoipCallTest.Phone("cnhhupaninfod");
        SignedIn.app("infoc", "pw");
        // The screen is opened only once VoipManager's state reads 2.
        SignedIn.waitFor(() -> VoipManager.getInstance().getVoipSate() == 2);
        Activity info = open("cnhhupaninfod");
        View voice = info.findViewById(R.id.btn_send_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());

        voice.performClick();
        // not on Wi-Fi: the call goes on over mobile data once confirmed
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog is what lets the call screen start.
        Activity call = SignInTest.start(next());
        assertTrue(call instanceof VoipCallActivity);
        SipEventAlerting ring = d.await(SipEventAlerting.class);
        // The remote address carries the caller's name with the "cntaobao" prefix, not "cnhhupan".
        assertTrue(ring.mRemote, ring.mRemote.contains("sip:cntaobaoinfoc@"));

        call.findViewById(R.id.voip_call_hangup).performClick();
        // Hanging up must reach the friend's side as a disconnect.
        d.await(SipEventDisconnect.class);
    }

    @Test
    public void idOfNoKnownAccountKindClosesTheScreen() throws Exception {
        SignedIn.app("infoe", "pw");
        Activity info = open("someoneelse");
        // The screen finishes during setup.
        assertTrue(info.isFinishing());
        // The toast shows only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(info.getString(R.string.unsupport_profile)));
    }

    private static Activity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class);
        intent.putExtra(FriendInfoActivity.USERID, userId);
        return Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
    }

    /** the next screen the app starts, once the main looper has run */
    private static Intent next() throws Exception {
        final Intent[] started = new Intent[1];
        // The lambda stores the intent in an array slot, because it cannot assign a local
        // variable. waitFor ends once an intent has been recorded.
        SignedIn.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
