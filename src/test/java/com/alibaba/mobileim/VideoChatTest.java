/*
 * Drives the video call screen under Robolectric: each test signs the app in, opens a call to a
 * second account through placeCall, and fakes the callee's accept with a local broadcast. It then
 * clicks a control on the screen and checks what follows. The state the tests read lives in
 * singletons such as VideoEngineManager, VideoChatPresenter and the IM kit's user context. The app
 * must therefore be signed in before placeCall reads that context. placeCall and
 * reopenFromFloatWindow are package-level, so the voice call test reuses them with its own screen
 * class.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.ui.videochat.VideoChatActivity;
import com.alibaba.mobileim.ui.videochat.VideoChatPresenter;
import com.alibaba.mobileim.ui.videochat.VideoChatRoomMember;
import com.alibaba.mobileim.ui.videochat.VideoEngineManager;
import com.alibaba.openim.videochat.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A video call placed from the app to an account signed in at channel level, through the call
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChatTest {

    @Test
    public void friendsPickedDuringACallAreInvitedToTheRoom() throws Exception {
        // Signing in comes first, because placeCall reads the user context from the signed-in kit.
        ChatTest.signIn("roomhost");
        ChatTest others = new ChatTest();
        EgoAccount b = others.channelAccount("roomguest");
        EgoAccount c = others.channelAccount("roomjoiner");
        Activity call = placeCall(VideoChatActivity.class, "roomcall", b.getID());
        // the other side's accept, as the message handler passes it on
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("ACTION_ON_CALL_ACCPET"));
        // Lets the accept broadcast be handled before the add button is clicked.
        ChatTest.idle();

        // The add button starts a screen for a result; the test answers that same intent with
        // RESULT_OK and a contactList extra holding the third account's id.
        call.findViewById(R.id.action_add).performClick();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(c.getID());
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("contactList", picked));
        // Inviting runs asynchronously, so the member list is read only once the engine reports a
        // multi-party chat.
        SignedIn.waitFor(() -> VideoEngineManager.getInstance().isMultiChat());
        List<String> members = new ArrayList<String>();
        for (VideoChatRoomMember member : VideoChatPresenter.getInstance().getVideoChatRoomMemberList()) {
            members.add(member.getAccount());
        }
        // The list of member accounts is the failure message, showing who did join.
        assertTrue(members.toString(), members.contains(c.getID()));
    }

    @Test
    public void hangingUpAnAnsweredCallTellsTheOtherSide() throws Exception {
        ChatTest.signIn("hanghost");
        ChatTest others = new ChatTest();
        EgoAccount b = others.channelAccount("hangguest");
        ChatTest.openChat("hangguest");
        Activity call = placeCall(VideoChatActivity.class, "hangcall", b.getID());
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("ACTION_ON_CALL_ACCPET"));
        ChatTest.idle();

        call.findViewById(R.id.action_hangup_layout).performClick();
        // the call's own message comes first
        ChatTest.await(others.received);
        // The second message is the hang-up; its content is JSON whose internal field is itself a
        // JSON string, so it is parsed twice to reach customType.
        IMsg hangup = ChatTest.await(others.received);
        assertNotNull(hangup);
        assertEquals("10004", new JSONObject(new JSONObject(hangup.getContent()).getString("internal")).getString("customType"));
    }

    @Test
    public void callReopenedFromTheFloatWindowEndsWhenTheOtherSideLeaves() throws Exception {
        ChatTest.signIn("floathost");
        EgoAccount b = new ChatTest().channelAccount("floatguest");
        Activity call = placeCall(VideoChatActivity.class, "floatcall", b.getID());
        // the other side answers and joins the channel from its own engine
        RtcEngine other = RtcEngine.create(RuntimeEnvironment.getApplication(), null, new IRtcEngineEventHandler() {
        });
        // A second engine joins the same channel name, giving the app's engine a remote user whose
        // later leaving is what should end the call.
        other.joinChannel(null, "floatcall", "", 0);
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent("ACTION_ON_CALL_ACCPET"));
        ChatTest.idle();

        Activity reopened = reopenFromFloatWindow(call);
        // The other side leaves only after the reopen, so it is the reopened screen that must see
        // the departure and finish.
        other.leaveChannel();
        ChatTest.idle();
        assertTrue(reopened.isFinishing());
    }

    /** opens the call screen for a call to the target on the channel */
    static Activity placeCall(Class<? extends Activity> screen, String channel, String target) throws Exception {
        // Builds the explicit intent the call screen reads: user context, channel id, open type 2
        // and target id; SignInTest.start launches it and returns the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
        intent.putExtra("EXTRA_CHANNEL_ID", channel);
        intent.putExtra("EXTRA_OPEN_TYPE", 2);
        intent.putExtra("EXTRA_TARGET_ID", target);
        return SignInTest.start(intent);
    }

    /** sends the call to its float window and taps that window, which opens the call screen again */
    static Activity reopenFromFloatWindow(Activity call) throws Exception {
        // The switcher click moves the call into a window added through the window manager; the
        // last view in the shadow's list is taken as that newest window.
        call.findViewById(R.id.action_screeen_switcher).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        windows.get(windows.size() - 1).performClick();
        // Clicking the float window starts the call screen anew, and that started intent is
        // launched as a fresh activity.
        return SignInTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
