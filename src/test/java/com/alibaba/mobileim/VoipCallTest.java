/*
 * Tests VoIP calls end to end under Robolectric. The app signs in until VoipManager reports state
 * 2, and a Phone object signs a second account in through SocketChannel and drives its own
 * VoipEngine. SIP signalling crosses the IM channel in both directions: the Phone's engine hands
 * outgoing text to onEvent as type 10, which forwards it in an ImReqFwdMsg, and incoming text
 * arrives in onVoipTransport and goes to engine.transact. Other engine events are queued, and
 * await polls them while idling the app's main looper, because the app's side only moves forward
 * when that looper runs. The ringer, settings and dial pad tests each work on their component
 * alone.
 */
package com.alibaba.mobileim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IVoipTransport;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqFwdMsg;
import com.alibaba.mobileim.channel.itf.voip.VoipMessage;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.ui.voip.SettingVoipActivity;
import com.alibaba.mobileim.ui.voip.VoipAcceptActivity;
import com.alibaba.mobileim.ui.voip.VoipCallActivity;
import com.alibaba.mobileim.ui.voip.VoipCell;
import com.alibaba.mobileim.ui.voip.VoipManager;
import com.alibaba.mobileim.ui.voip.VoipRinger;
import com.alibaba.mobileim.ui.voip.event.SipEventAlerting;
import com.alibaba.mobileim.ui.voip.event.SipEventCommon;
import com.alibaba.mobileim.ui.voip.event.SipEventDisconnect;
import com.alibaba.mobileim.ui.voip.event.SipEventEstablished;
import com.alibaba.mobileim.ui.voip.event.SipEventTurning;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;
import com.alibaba.mobileim.ui.voip.util.VoipUtil;
import com.alibaba.mobileim.ui.voip.view.DialPadLayout;
import com.alibaba.mobileim.voipengine.VoipEngine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Voice calls between the app's signed-in account and another account signed in at channel level,
 * whose phone (the voice engine stand-in) the test works; the signalling goes through the IM
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

    @Test
    public void callPlacedFromTheAppIsAnsweredAndHungUp() throws Exception {
        Activity main = signIn("voipa");
        Phone b = new Phone("cnhhupanvoipb");
        VoipCell cell = new VoipCell(true);
        cell.setUserId("cnhhupanvoipb");
        cell.setUserName("voipb");
        VoipUtil.startCall(WangXinApi.getInstance().getAccount(), main, main.getWindow().getDecorView(), cell);
        // not on Wi-Fi: the call goes on over mobile data once confirmed
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // next() gives the main looper 200 ms of clock before reading the started intent, so the
        // confirmed dialog's work can start the call screen.
        Activity call = start(next());
        assertTrue(call instanceof VoipCallActivity);

        SipEventAlerting ring = b.await(SipEventAlerting.class);
        // The Phone's engine sees the caller as a SIP URI built from the app account's id,
        // cntaobao followed by the nick voipa.
        assertTrue(ring.mRemote, ring.mRemote.contains("sip:cntaobaovoipa@"));
        // Answering on the other engine should move the app's screen to a state starting with In
        // call; waitFor idles until it does.
        b.engine.answer(ring.mCallID);
        waitFor(call, "In call");

        call.findViewById(R.id.voip_call_hangup).performClick();
        // The hang-up click finishes the screen at once; the disconnect reaches the other phone
        // only as await runs the looper.
        assertTrue(call.isFinishing());
        b.await(SipEventDisconnect.class);
        // the call's record brings the conversation with b into the conversation list
        assertTrue(inConversationList("cnhhupanvoipb"));
    }

    @Test
    public void incomingCallOpensTheAcceptScreenAndEndsWithTheCallersHangUp() throws Exception {
        signIn("voipd");
        Phone c = new Phone("cnhhupanvoipc");
        // The second element of call's array is used as the call id and kept for the hangup below.
        int callId = c.engine.call("sip:cntaobaovoipd@sip.voip.example")[1];
        // The app starts the accept screen by action only, so awaitStarted resolves the component
        // before it is launched.
        Activity accept = start(awaitStarted());
        assertTrue(accept instanceof VoipAcceptActivity);
        // voipc is id.substring(8) of cnhhupanvoipc, the second argument the Phone gives its
        // engine.
        assertEquals("voipc", ((TextView) accept.findViewById(R.id.voip_user_name)).getText().toString());

        accept.findViewById(R.id.voip_accept_yes).performClick();
        c.await(SipEventEstablished.class);
        waitFor(accept, "In call");

        c.engine.hangup(callId);
        // The remote hang-up arrives asynchronously; up to 400 rounds of 50 ms, about 20 s, idle
        // the looper until the screen finishes.
        for (int i = 0; i < 400 && !accept.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(accept.isFinishing());
        // The state label is still readable after finishing, since the activity has not been
        // destroyed.
        assertEquals("Call ended", ((TextView) accept.findViewById(R.id.voip_user_state)).getText().toString());
    }

    @Test
    public void refusedCallEndsTheCallersCallAfterTheBusyTone() throws Exception {
        Activity main = signIn("voipe");
        Phone f = new Phone("cnhhupanvoipf");
        VoipCell cell = new VoipCell(true);
        cell.setUserId("cnhhupanvoipf");
        // startCallDirectly is used here, and the mobile-data confirmation still has to be
        // accepted on the next line.
        VoipUtil.startCallDirectly(WangXinApi.getInstance().getAccount(), main, main.getWindow().getDecorView(), cell);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity call = start(next());

        // The other phone rejects the call it was alerted to; the app's screen then has to play
        // its tone and finish.
        f.engine.reject(f.await(SipEventAlerting.class).mCallID);
        for (int i = 0; i < 400 && !call.isFinishing(); i++) {
            // Each round advances the looper clock by 500 ms so the delayed end after the busy
            // tone can fire, while the real sleep lets the engine's thread deliver.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(call.isFinishing());
        assertEquals("Call ended", ((TextView) call.findViewById(R.id.voip_user_state)).getText().toString());
        assertTrue(inConversationList("cnhhupanvoipf"));
    }

    @Test
    public void incomingCallIsAcceptedAfterHangingUpOnAnAbsentFriend() throws Exception {
        Activity main = signIn("voiph");
        VoipCell cell = new VoipCell(true);
        cell.setUserId("cnhhupanvoipabsent");
        VoipUtil.startCallDirectly(WangXinApi.getInstance().getAccount(), main, main.getWindow().getDecorView(), cell);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity call = start(next());
        // the proxy answers 480 at once; the user hangs up while the screen still shows Calling
        Thread.sleep(1500);
        call.findViewById(R.id.voip_call_hangup).performClick();
        // the absent call ends after its offline tone
        for (int n = 0; n < 40; n++) {
            // Forty rounds advance the clock 20 s in all, and the 100 ms sleeps give the engine 4
            // s of real time.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }

        // A new incoming call after the abandoned one checks that the app can still open and
        // accept a call.
        Phone i = new Phone("cnhhupanvoipi");
        int callId = i.engine.call("sip:cntaobaovoiph@sip.voip.example")[1];
        Activity accept = start(awaitStarted());
        accept.findViewById(R.id.voip_accept_yes).performClick();
        i.await(SipEventEstablished.class);
        waitFor(accept, "In call");
        accept.findViewById(R.id.voip_accept_hangup).performClick();
        i.await(SipEventDisconnect.class);
    }

    @Test
    public void voipSettingsAreStoredAndTheRelayServerAppliedOnLeaving() throws Exception {
        signIn("voipg");
        // setup runs the screen through resume, so the check box already shows the stored denoise
        // value.
        ActivityController<SettingVoipActivity> controller = Robolectric.buildActivity(SettingVoipActivity.class).setup();
        SettingVoipActivity settings = controller.get();
        CheckBox denoise = (CheckBox) settings.findViewById(R.id.setting_denoise_check);
        boolean before = VoipConfig.getInstance().isDenoise();
        assertEquals(before, denoise.isChecked());
        // Clicking the row, not the box, toggles both the box and VoipConfig.
        settings.findViewById(R.id.setting_denoise_layout).performClick();
        assertEquals(!before, denoise.isChecked());
        assertEquals(!before, VoipConfig.getInstance().isDenoise());

        ((EditText) settings.findViewById(R.id.setting_turn)).setText("127.0.0.1");
        // The relay field is applied only as the screen leaves; after destroy the static
        // TURN_SERVER holds the typed text.
        controller.pause().stop().destroy();
        assertEquals("127.0.0.1", VoipManager.TURN_SERVER);
        // TURN_SERVER is static, so it is reset to keep the value out of later tests.
        VoipManager.TURN_SERVER = "";
    }

    @Test
    public void aRingStoppedAsItStartsLeavesNoPlayerRinging() throws Exception {
        VoipRinger ringer = new VoipRinger(RuntimeEnvironment.getApplication());
        ringer.ring(R.raw.voip_call, false, true, false, null);
        // Stopping right after starting races the ringer's worker thread; joining the RingerThread
        // threads means any late start has run before isRinging is read.
        ringer.stopRing();
        ringerThreadsEnd();
        assertFalse(ringer.isRinging());
    }

    @Test
    public void aLoopingRingRingsOnUntilItIsStopped() throws Exception {
        VoipRinger ringer = new VoipRinger(RuntimeEnvironment.getApplication());
        ringer.ring(R.raw.voip_call, false, true, false, null);
        ringerThreadsEnd();
        // ten seconds of a 0.2 s ring: fifty loops
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 500 ms make the ten seconds; the ring must still be on after them.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(ringer.isRinging());
        ringer.stopRing();
        assertFalse(ringer.isRinging());
    }

    private static void ringerThreadsEnd() throws InterruptedException {
        // Joins every live thread named RingerThread; getAllStackTraces is a snapshot, so a thread
        // started after it is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("RingerThread".equals(thread.getName())) {
                thread.join();
            }
        }
    }

    @Test
    public void dialPadShowsTheKeysPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pad is built on a bare activity, and onResume before the clicks and onPause at the
        // end bracket its use.
        DialPadLayout pad = new DialPadLayout(activity);
        pad.onResume();
        // Keys sit in rows of the voip_dialpad group: row 0 column 0, then row 3 columns 1 and 2,
        // type 1, 0 and #, which reads 10#.
        ViewGroup keys = (ViewGroup) pad.findViewById(R.id.voip_dialpad);
        ((ViewGroup) keys.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) keys.getChildAt(3)).getChildAt(1).performClick();
        ((ViewGroup) keys.getChildAt(3)).getChildAt(2).performClick();
        assertEquals("10#", ((TextView) pad.findViewById(R.id.voip_dial_text)).getText().toString());
        // With the dial text hidden, the next key (row 1 column 1) replaces the text rather than
        // appending, so it reads 5.
        pad.setDialVisibale(View.GONE);
        ((ViewGroup) keys.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("5", ((TextView) pad.findViewById(R.id.voip_dial_text)).getText().toString());
        pad.onPause();
    }

    private static boolean inConversationList(String conversationId) {
        for (IConversation conversation : WangXinApi.getInstance().getAccount().getConversationManager().getConversationList()) {
            // A conversation counts only when its latest time is above zero, so a conversation
            // with that id but no activity does not pass.
            if (conversationId.equals(conversation.getConversationId()) && conversation.getLatestTime() > 0) {
                return true;
            }
        }
        return false;
    }

    /** the next screen that the app starts by its action, resolved as the host resolves it */
    private static Intent awaitStarted() throws InterruptedException {
        // Polls up to 300 times at 50 ms and takes only intents without a component, those started
        // by action; the package manager's resolved activity name is set on the intent so it can
        // be launched.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                return intent.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
                        .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    private static Activity signIn(String nick) throws Exception {
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // SignInTest.signIn fills in and submits the login screen, and returns the intent it
        // starts next.
        Intent next = SignInTest.signIn(login, nick, "secret");
        Activity main = SignInTest.start(next);
        // Waits up to about 20 s, idling the looper, for VoipManager's state to read 2 before any
        // call is placed.
        for (int i = 0; i < 400 && VoipManager.getInstance().getVoipSate() != 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, VoipManager.getInstance().getVoipSate());
        return main;
    }

    private static Intent next() {
        // Gives the looper 200 ms of clock so delayed starts run; the result is null if nothing
        // was started.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity start(Intent intent) throws Exception {
        return SignInTest.start(intent);
    }

    /** idles the screen until its call state reads as given */
    private static void waitFor(Activity screen, String state) throws InterruptedException {
        TextView text = (TextView) screen.findViewById(R.id.voip_user_state);
        // Compares by prefix, so a state followed by more text still matches.
        for (int i = 0; i < 400 && !String.valueOf(text.getText()).startsWith(state); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The current label is the failure message.
        assertTrue(String.valueOf(text.getText()), String.valueOf(text.getText()).startsWith(state));
    }

    /** the other account's phone: signed in at channel level, its engine's signalling carried by its channel */
    static class Phone implements IVoipTransport, VoipEngine.Listener {
        final EgoAccount account;
        final VoipEngine engine;
        /**
         * Every engine event other than type 10, in arrival order, for await to scan.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        Phone(String id) throws InterruptedException {
            // The login callback comes on the channel's thread, so a queue carries the user id
            // back to this thread.
            final BlockingQueue<String> logins = new LinkedBlockingQueue<String>();
            account = IMChannel.createEgoAccount(id);
            account.getLoginParam().setPwdType(WXType.WXPwdType.password);
            account.getLoginParam().setPassword("secret");
            MessageDispatcher dispatcher = new MessageDispatcher(account, RuntimeEnvironment.getApplication());
            dispatcher.addLoginNotify(new LoginAdapter() {
                @Override
                public void onLoginSuccess(String userId, String nick) {
                    logins.add(userId);
                }
            });
            // Registering as the VoIP callback routes SIP text from the server to onVoipTransport.
            dispatcher.addVoipCallback(this);
            SocketChannel.getInstance().login(account, dispatcher, "");
            // Blocks up to 10 s; a timeout (null) or a different id fails the constructor.
            assertEquals(id, logins.poll(10, TimeUnit.SECONDS));
            // The engine's user is cntaobao plus the id after its first eight characters:
            // cnhhupanvoipb gives cntaobaovoipb, with voipb as the second argument.
            engine = new VoipEngine("cntaobao" + id.substring(8), id.substring(8), "sip.voip.example", this);
        }

        @Override
        public void onEvent(int type, Object data) {
            // Type 10 events carry a SipEventTurning with outgoing SIP text; every other event is
            // queued for await.
            if (type != 10) {
                events.add(data);
                return;
            }
            // The SIP text is wrapped in a forward request from this account to
            // cntaobaowangxinsipprx and sent asynchronously over its channel.
            ImReqFwdMsg msg = new ImReqFwdMsg();
            msg.setFromId(account.getID());
            msg.setToId("cntaobaowangxinsipprx");
            msg.setCmd(ImReqFwdMsg.SIP_CMD_SEND);
            msg.setContent(((SipEventTurning) data).mTurnMSG);
            try {
                IMChannel.getIInetIO().asyncCall(account.asInterface(), ImReqFwdMsg.CMD_ID, msg.packData(), 10, 2, 0, 0,
                        false, null);
            } catch (Exception e) {
                // onEvent cannot throw checked exceptions, so a failed send is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onVoipTransport(long msgId, String TsNameDetail, String content) {
            // Incoming SIP text goes to the engine, and true marks it handled.
            engine.transact(content);
            return true;
        }

        @Override
        public boolean onVoipPrecall(long msgId, String line, String TsNameDetail, boolean needNotify, boolean bind) {
            // This phone handles neither pre-call nor channel notices and returns false for both.
            return false;
        }

        @Override
        public boolean onVoipChannel(long msgId, String line, String msgContent, boolean shouldNotify, VoipMessage voipMsg) {
            return false;
        }

        /** the next event of the given kind, while the app's main thread runs */
        <T extends SipEventCommon> T await(Class<T> kind) throws InterruptedException {
            // Up to 200 polls of 50 ms, idling the main looper between them; events of other kinds
            // are taken from the queue and dropped.
            for (int i = 0; i < 200; i++) {
                Object event = events.poll(50, TimeUnit.MILLISECONDS);
                if (kind.isInstance(event)) {
                    return kind.cast(event);
                }
                ShadowLooper.idleMainLooper();
            }
            throw new AssertionError("no " + kind.getSimpleName());
        }
    }

    /**
     * Empty ILoginCallback methods, so a subclass only has to implement onLoginSuccess, which
     * stays abstract.
     */
    abstract static class LoginAdapter implements ILoginCallback {
        public void onLogining() {
        }

        public void onReLoginSuccess() {
        }

        public void onFail(int code) {
        }

        public void onLogout() {
        }

        public void onForceDisconnect(byte type, String id, String desc) {
        }

        public void onVersionNotify(String newestVersion, String newestUrl) {
        }

        public void onServerAddressNotify(String serverAddress) {
        }

        public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
        }

        public void onEServiceStatusUpdate(byte status) {
        }
    }
}
