/*
 * Runs one voice call from its screen: onCreate reads the user, channel and target from the
 * intent, closes at once when any of them is missing, and picks the calling, receiving or talking
 * page by open type. Signals from the other side and from the phone arrive as local broadcasts to
 * mReceiver, and engine events arrive through mEventListener and are posted onto mHandler. mJoined
 * tracks whether the engine is in the channel and mCalling whether talking has started.
 * handleFinish clears both and is the one place here that leaves the channel, while
 * handleSwitchScreen keeps the channel running for the float window.
 */
package com.alibaba.mobileim.ui.voicechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.videochat.VideoEngineManager;
import com.alibaba.mobileim.ui.videochat.VideoEventListener;
import com.alibaba.mobileim.ui.videochat.VideoPhoneManager;
import com.alibaba.mobileim.utility.UserContext;

import org.json.JSONException;
import org.json.JSONObject;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The voice call screen. EXTRA_OPEN_TYPE 2 calls the target, 1 answers a call, 3 comes back from
 * the float window to a running call. The two sides talk through transparent custom messages of
 * the conversation (12001 call, 12002 cancel, 12003 refuse, 12004 hang up, 12005 accept), and the
 * voice goes through the call engine's channel named EXTRA_CHANNEL_ID.
 */
public class VoiceChatActivity extends FragmentActivity {

    private static final String TAG = "VoiceChatActivity";
    /** Application meta-data holding the call engine's app id. */
    private static final String META_APP_ID = "com.alibaba.mobileim.videochat.APP_ID";
    /**
     * Open types as read from EXTRA_OPEN_TYPE; any other value, such as 2 or a missing extra read
     * as 0, takes the calling branch in onCreate.
     */
    private static final int OPEN_TYPE_RECEIVING = 1;
    private static final int OPEN_TYPE_BACK = 3;

    /**
     * Created with the activity on the main thread; engine callbacks and message sends are posted
     * to it, and onDestroy drops whatever is still queued.
     */
    private final Handler mHandler = new Handler();
    private UserContext mUserContext;
    private YWIMKit mIMKit;
    private String mChannelId;
    private String mTargetId;
    private String mNick;
    private String mAvatarUrl;
    /**
     * True once talking has begun, either after the other side accepts or when the screen comes
     * back to a running call.
     */
    private boolean mCalling;
    /** Whether the last finish ended a running call, whose hang-up is then still sent. */
    private boolean mCallEnded;
    /**
     * The wanted mute and speaker settings; while not joined they are only stored, and joinChannel
     * applies them to the engine.
     */
    private boolean mMutes;
    private boolean mHandFree;
    /**
     * True while this screen holds the engine in the channel; it stops joinChannel from joining
     * twice and handleFinish from leaving twice.
     */
    private boolean mJoined;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The accept broadcast starts talking; startTalking ignores it when talking has
            // already begun.
            if ("ACTION_ON_CALL_ACCPET".equals(action)) {
                startTalking();
            } else if ("ACTION_REFUSED".equals(action)) {
                String msg = intent.getStringExtra("EXTRA_REFUSED_MSG");
                // An empty or missing refusal text falls back to the default wording.
                showNotificationAndFinish(TextUtils.isEmpty(msg) ? "对方已拒绝" : msg);
            } else if ("ACTION_CALLER_CANCEL".equals(action)) {
                showNotificationAndFinish("对方已取消");
            } else if ("VOICE_ACTION_CALLER_HANG_UP".equals(action)) {
                showNotificationAndFinish("对方结束了语音");
            } else if ("ACTION_CALL_STATE_RINGING".equals(action)) {
                // A ringing phone call ends this call as a hang-up, so the other side gets 12004
                // when talking had started.
                handleHangup();
            } else if ("ACTION_FINISH".equals(action)) {
                handleFinish();
            } else if ("ACTION_SHOW_TOAST".equals(action)) {
                showNotification(intent.getStringExtra("EXTRA_TOAST"));
            }
        }
    };

    private final VideoEventListener mEventListener = new VideoEventListener() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            // Only reason 0, a user who left, ends the screen; a dropped user does not end the
            // call here.
            if (reason == 0) {
                // Posted so the screen is finished on the main thread, whatever thread the engine
                // calls from.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotificationAndFinish("对方结束了语音");
                    }
                });
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        }

        @Override
        public void onError(int err) {
            WxLog.w(TAG, "engine error:" + err);
        }

        @Override
        public void onConnectionLost() {
            // A lost connection ends the call with a network message, posted onto the main thread
            // like the offline case.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNotificationAndFinish("网络异常，语音已结束");
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is added to the window, or requesting the feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the screen on, and lets the call show over the lock screen and wake the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Intent intent = getIntent();
        mUserContext = intent.getParcelableExtra("user_context");
        if (mUserContext != null) {
            mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        }
        mChannelId = intent.getStringExtra("EXTRA_CHANNEL_ID");
        mTargetId = intent.getStringExtra("EXTRA_TARGET_ID");
        mNick = intent.getStringExtra("VideoChatNick");
        mAvatarUrl = intent.getStringExtra("VideoChatAvatarUrl");
        // Without a kit, channel or target there is nothing to call or send to, so the screen
        // closes before the receiver is registered.
        if (mIMKit == null || TextUtils.isEmpty(mChannelId) || TextUtils.isEmpty(mTargetId)) {
            finish();
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ON_CALL_ACCPET");
        filter.addAction("ACTION_REFUSED");
        filter.addAction("ACTION_CALLER_CANCEL");
        filter.addAction("VOICE_ACTION_CALLER_HANG_UP");
        filter.addAction("ACTION_CALL_STATE_RINGING");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_SHOW_TOAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        int openType = intent.getIntExtra("EXTRA_OPEN_TYPE", 0);
        // Coming back from the float window: the engine is still in the channel, so the float view
        // is removed, events are routed here again and both flags are set without a new join.
        if (openType == OPEN_TYPE_BACK) {
            VoiceChatFloatViewManager.getInstance().removeFloatView();
            VideoEngineManager.getInstance().setInWindowMode(false);
            VideoEngineManager.getInstance().setVideoEventListener(mEventListener);
            mJoined = true;
            mCalling = true;
            showFragment(VoiceChatMainFragment.newInstance());
        } else if (openType == OPEN_TYPE_RECEIVING) {
            // The receiving side does not join yet; it joins when the user accepts.
            showFragment(VoiceChatReceivingFragment.createInstance());
        } else {
            // The caller joins at once and sends the 12001 invite, then waits on the calling page
            // for the accept broadcast.
            joinChannel();
            sendCallMsg();
            showFragment(VoiceChatCallingFragment.createInstance());
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Drops posted runnables, including message sends that have not run yet.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While talking, back moves the call to the float window instead of ending it. Before
        // that, a caller who has joined sends a cancel, a receiver who has not joined sends a
        // refusal, and the screen closes.
        if (mCalling) {
            handleSwitchScreen();
        } else {
            if (mJoined) {
                sendCancelMsg();
            } else {
                sendVideoChatRefusedMsg();
            }
            handleFinish();
        }
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a page change that a broadcast triggers go through even
        // after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * Reads the engine app id from the application's meta-data; null when the meta-data or the key
     * is missing or the package lookup fails.
     */
    private String getEngineAppId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(META_APP_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            WxLog.w(TAG, e);
        }
        return null;
    }

    private void joinChannel() {
        if (mJoined) {
            return;
        }
        // Set before the engine is created, so a repeat call returns early.
        mJoined = true;
        VideoEngineManager engine = VideoEngineManager.getInstance();
        engine.create(getApplicationContext(), getEngineAppId(), mEventListener, mUserContext, mTargetId);
        engine.setIsVoiceChat(true);
        engine.saveVideoChatEnv(mChannelId, mTargetId, null, null, null, mNick, false, mAvatarUrl);
        // The stored speaker and mute choices are applied before the join, so toggles made on the
        // calling or receiving page take effect.
        engine.setEnableSpeakerphone(mHandFree);
        engine.muteLocalAudioStream(mMutes);
        engine.joinChannel(null, mChannelId, "", 0);
        // Starts watching the phone, so a ringing phone call ends this call.
        VideoPhoneManager.getInstance().initPhoneListener();
    }

    /**
     * The other side is there: the talking page replaces the calling one and the time starts.
     */
    private void startTalking() {
        // Guards against a second accept and against an accept that arrives while the screen is
        // closing.
        if (mCalling || isFinishing()) {
            return;
        }
        // On the caller side this returns at once, since onCreate already joined; the receiver
        // joins here.
        joinChannel();
        mCalling = true;
        VideoEngineManager.getInstance().setupTime();
        showFragment(VoiceChatMainFragment.newInstance());
    }

    /**
     * Builds JSON with customType and roomId, and only the 12001 invite also carries the caller's
     * nick and sender id; a cancel, for example, is {"customType":"12002","roomId":<channel id>}.
     * A JSONException is only logged, so the message still goes out with the fields put so far.
     */
    private YWMessage createMsg(String customType, String summary) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject json = new JSONObject();
        try {
            json.put("customType", customType);
            json.put("roomId", mChannelId);
            if ("12001".equals(customType)) {
                json.put("nick", mIMKit.getIMCore().getShowName());
                json.put("senderId", mIMKit.getIMCore().getLoginUserId());
            }
        } catch (JSONException e) {
            WxLog.w(TAG, e);
        }
        body.setTransparentFlag(1);
        body.setContent(json.toString());
        body.setSummary(summary);
        return YWMessageChannel.createInternalCustomMessage(body);
    }

    private void sendCallMsg() {
        sendMessage(createMsg("12001", "语音通话"));
    }

    public void sendCancelMsg() {
        sendMessage(createMsg("12002", "已取消"));
    }

    public void sendVideoChatRefusedMsg() {
        sendMessage(createMsg("12003", "已拒绝"));
    }

    /**
     * Sends the message in the conversation with the target, on the main thread.
     */
    public void sendMessage(final YWMessage message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YWConversation conversation = mIMKit.getConversationService().getConversationByConversationId(mTargetId);
                // When no conversation has the target id and the id holds ':' after its first
                // character, the lookup is retried with the main account id that AccountUtils
                // derives from it.
                if (conversation == null && mTargetId.indexOf(':') > 0) {
                    conversation = mIMKit.getConversationService().getConversationByConversationId(AccountUtils.getMainAccouintId(mTargetId));
                }
                if (conversation != null) {
                    conversation.getMessageSender().sendMessage(message, 120, null);
                } else {
                    WxLog.w(TAG, "sendMessage: no conversation for " + mTargetId);
                }
            }
        });
    }

    public void handleAcceptAndJoin() {
        // The accept message is only queued here; the send runs later on the handler, after
        // talking has started.
        sendMessage(createMsg("12005", "接听了语音"));
        startTalking();
    }

    public void handleHangup() {
        // A hang-up message is sent only when talking had started or the last finish ended a
        // running call; a call that never connected ends without one.
        if (mCalling || mCallEnded) {
            sendMessage(createMsg("12004", "通话结束"));
        }
        handleFinish();
    }

    /**
     * Leaves the call and closes the screen.
     */
    public void handleFinish() {
        // Records whether a call was running before mCalling is cleared.
        mCallEnded = mCalling;
        mCalling = false;
        // Only a screen that joined stops the timer and leaves; clearing mJoined first makes a
        // second finish leave nothing.
        if (mJoined) {
            mJoined = false;
            VideoEngineManager.getInstance().cancelTimer();
            VideoEngineManager.getInstance().leaveChannel();
        }
        finish();
    }

    /**
     * Keeps the call running in the float window and leaves the screen.
     */
    public void handleSwitchScreen() {
        // The channel and timer keep running; the engine is marked as in window mode, which the
        // OPEN_TYPE_BACK path clears on return.
        VideoEngineManager.getInstance().setInWindowMode(true);
        VoiceChatFloatViewManager.getInstance().createFloatView(getApplicationContext(), mUserContext, mNick, mAvatarUrl);
        finish();
    }

    public void showNotification(String text) {
        // Empty or null text shows no toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showNotificationAndFinish(String text) {
        showNotification(text);
        handleFinish();
    }

    public boolean isCalling() {
        return mCalling;
    }

    public boolean isMutes() {
        return mMutes;
    }

    public void setMutes(boolean mutes) {
        mMutes = mutes;
        // Before the join the value is only stored, and joinChannel applies it.
        if (mJoined) {
            VideoEngineManager.getInstance().muteLocalAudioStream(mutes);
        }
    }

    public boolean isHandFree() {
        return mHandFree;
    }

    public void setHandFree(boolean handFree) {
        mHandFree = handFree;
        // As with mute, the value waits for joinChannel when not yet joined.
        if (mJoined) {
            VideoEngineManager.getInstance().setEnableSpeakerphone(handFree);
        }
    }
}
