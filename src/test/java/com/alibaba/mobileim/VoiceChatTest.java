/*
 * Repeats the video call's hang-up and float-window checks against the voice call screen. It
 * reuses VideoChatTest's placeCall and reopenFromFloatWindow with VoiceChatActivity as the screen
 * class. The hang-up message is checked the same way, with a different expected customType.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.openim.videochat.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A voice call placed from the app to an account signed in at channel level, through the call
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {

    @Test
    public void hangingUpAnAnsweredCallTellsTheOtherSide() throws Exception {
        ChatTest.signIn("hangvoicehost");
        ChatTest others = new ChatTest();
        EgoAccount b = others.channelAccount("hangvoiceguest");
        ChatTest.openChat("hangvoiceguest");
        Activity call = VideoChatTest.placeCall(VoiceChatActivity.class, "hangvoicecall", b.getID());
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("ACTION_ON_CALL_ACCPET"));
        ChatTest.idle();

        call.findViewById(R.id.action_hangup_layout).performClick();
        // the call's own message comes first
        ChatTest.await(others.received);
        // The second message in the other account's queue is the hang-up; its internal field holds
        // nested JSON, parsed twice to reach customType, which is 12004 here where the video call
        // sends 10004.
        IMsg hangup = ChatTest.await(others.received);
        assertNotNull(hangup);
        assertEquals("12004", new JSONObject(new JSONObject(hangup.getContent()).getString("internal")).getString("customType"));
    }

    @Test
    public void callReopenedFromTheFloatWindowEndsWhenTheOtherSideLeaves() throws Exception {
        ChatTest.signIn("voicehost");
        EgoAccount b = new ChatTest().channelAccount("voiceguest");
        Activity call = VideoChatTest.placeCall(VoiceChatActivity.class, "voicecall", b.getID());
        // the other side answers and joins the channel from its own engine
        RtcEngine other = RtcEngine.create(RuntimeEnvironment.getApplication(), null, new IRtcEngineEventHandler() {
        });
        // A separate engine joins the voicecall channel, giving the app a remote user whose
        // leaving should end the call.
        other.joinChannel(null, "voicecall", "", 0);
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("ACTION_ON_CALL_ACCPET"));
        ChatTest.idle();

        Activity reopened = VideoChatTest.reopenFromFloatWindow(call);
        // The other engine leaves only after the reopen, so the reopened screen is the one that
        // must finish.
        other.leaveChannel();
        ChatTest.idle();
        assertTrue(reopened.isFinishing());
    }
}
