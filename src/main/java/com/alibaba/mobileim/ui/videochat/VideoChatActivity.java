/*
 * Runs one video call from ringing to hang-up by driving the shared VideoEngineManager and
 * reacting to local broadcasts and engine events. Three flags carry the state: mJoined says this
 * screen put the engine in the channel, mCalling that the call was answered, and mCallEnded that
 * the last finish cut a running call. Engine callbacks that change the screen are posted to
 * mHandler. Ending the call goes through handleFinish, which leaves the channel once before it
 * finishes; handleSwitchScreen instead keeps the call running in the float window.
 */
package com.alibaba.mobileim.ui.videochat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.utility.UserContext;

import org.json.JSONException;
import org.json.JSONObject;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoCanvas;

/**
 * The video call screen. EXTRA_OPEN_TYPE 2 calls the target, 1 answers a call, 3 comes back from
 * the float window to a running call. The two sides talk through transparent custom messages of
 * the conversation (10001 call, 10002 cancel, 10003 refuse, 10004 hang up, 10005 accept); the
 * video goes through the call engine's channel named EXTRA_CHANNEL_ID. The other side's video
 * fills the screen; the pages of the call (the controls, and an empty page to see the video
 * alone) lie over it once the call is answered.
 */
public class VideoChatActivity extends FragmentActivity {

    private static final String TAG = "VideoChatActivity";
    /** Application meta-data holding the call engine's app id. */
    private static final String META_APP_ID = "com.alibaba.mobileim.videochat.APP_ID";
    private static final int OPEN_TYPE_RECEIVING = 1;
    private static final int OPEN_TYPE_BACK = 3;
    /**
     * Both the caller and the callee give up after 60 s in ms without an answer; see mNoAnswer.
     */
    private static final long NO_ANSWER_TIMEOUT = 60000;

    /**
     * Built with the activity on the main thread; it brings engine callbacks and message sends
     * onto that thread, and onDestroy clears it.
     */
    private final Handler mHandler = new Handler();
    private UserContext mUserContext;
    private YWIMKit mIMKit;
    private String mChannelId;
    private String mTargetId;
    private String mNick;
    private String mAvatarUrl;
    private boolean mMultiChat;
    /**
     * True from startTalking until handleFinish; it keeps the answer path from running twice and
     * decides what back does.
     */
    private boolean mCalling;
    /** Whether the last finish ended a running call, whose hang-up is then still sent. */
    private boolean mCallEnded;
    /**
     * Keeps joinChannel from joining twice and handleFinish from leaving twice.
     */
    private boolean mJoined;
    private boolean mMutes;
    private boolean mDisablesCamera;
    /**
     * uid of the remote video shown full screen; it is 0 until the first remote frame is decoded
     * or, when coming back, is taken from the engine's main uid.
     */
    private int mRemoteUid;

    private FrameLayout mRemoteContainer;
    private PagingViewPager mPager;
    private View mStateView;

    private final Runnable mNoAnswer = new Runnable() {
        @Override
        public void run() {
            // Checks mCalling again in case the answer came just as the timeout fell due; when it
            // fires, the cancel message is sent on both the calling and the called side.
            if (!mCalling && !isFinishing()) {
                sendCancelMsg();
                showNotificationAndFinish("对方无应答");
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each action here must also be added to the filter in onCreate, or it is never
            // delivered.
            if ("ACTION_ON_CALL_ACCPET".equals(action)) {
                startTalking();
            } else if ("ACTION_REFUSED".equals(action)) {
                String msg = intent.getStringExtra("EXTRA_REFUSED_MSG");
                showNotificationAndFinish(TextUtils.isEmpty(msg) ? "对方已拒绝" : msg);
            } else if ("ACTION_CALLER_CANCEL".equals(action)) {
                showNotificationAndFinish("对方已取消");
            } else if ("ACTION_CALLER_HANG_UP".equals(action)) {
                showNotificationAndFinish("已结束视频通话");
            } else if ("ACTION_CALL_STATE_RINGING".equals(action)) {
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
            // Only reason 0 in a one-to-one call ends the screen; other reasons, and any
            // multi-person call, go on.
            if (reason == 0 && !mMultiChat) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNotificationAndFinish("已结束视频通话");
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
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first remote stream becomes the full-screen view; later streams
                    // leave mRemoteUid alone.
                    if (mRemoteUid == 0) {
                        mRemoteUid = uid;
                        handleZoomView();
                    }
                }
            });
        }

        @Override
        public void onError(int err) {
            WxLog.w(TAG, "engine error:" + err);
        }

        @Override
        public void onConnectionLost() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNotificationAndFinish("网络异常，视频通话已结束");
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the screen on, and lets the call show over the lock screen and wake the display.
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
        mMultiChat = intent.getBooleanExtra("EXTRA_IS_MULTI_CHAT", false);
        if (mIMKit == null || TextUtils.isEmpty(mChannelId)) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mRemoteContainer = new FrameLayout(this);
        // The remote video sits below the pager, which is added second so that the call pages lie
        // over it; the pager stays hidden until startTalking.
        root.addView(mRemoteContainer, new FrameLayout.LayoutParams(-1, -1));
        mPager = new PagingViewPager(this);
        mPager.setId(ViewCompat.generateViewId());
        mPager.setVisibility(View.GONE);
        root.addView(mPager, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ON_CALL_ACCPET");
        filter.addAction("ACTION_REFUSED");
        filter.addAction("ACTION_CALLER_CANCEL");
        filter.addAction("ACTION_CALLER_HANG_UP");
        filter.addAction("ACTION_CALL_STATE_RINGING");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_SHOW_TOAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        int openType = intent.getIntExtra("EXTRA_OPEN_TYPE", 0);
        // Takes over a call already running in the float window: the float view goes, this screen
        // becomes the engine's listener again, and mJoined is set without joining, as
        // handleSwitchScreen left the channel open.
        if (openType == OPEN_TYPE_BACK) {
            VideoChatFloatViewManager.getInstance().removeFloatView();
            VideoEngineManager.getInstance().setInWindowMode(false);
            VideoEngineManager.getInstance().setVideoEventListener(mEventListener);
            mJoined = true;
            mRemoteUid = VideoEngineManager.getInstance().getMainUid();
            startTalking();
        } else if (openType == OPEN_TYPE_RECEIVING) {
            showState("邀请你视频聊天", "接听", "拒绝");
            mHandler.postDelayed(mNoAnswer, NO_ANSWER_TIMEOUT);
        } else if (mMultiChat) {
            joinChannel();
            VideoChatPresenter.getInstance().setIMkit(mIMKit);
            VideoChatPresenter.getInstance().sendMultiChatInvite(mChannelId, intent.getStringArrayListExtra("EXTRA_NEW_VideoChat_MEMBER_List"),
                    mIMKit.getIMCore().getLongLoginUserId(), mTargetId, VideoEngineManager.getInstance().getTribeId());
            startTalking();
        } else {
            joinChannel();
            sendMessage(createMsg("10001", "视频聊天"));
            showState("正在等待对方接受邀请…", null, "取消");
            mHandler.postDelayed(mNoAnswer, NO_ANSWER_TIMEOUT);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Drops the pending no-answer check and any message send that has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back during a call moves it to the float window instead of ending it; before an answer,
        // the callee refuses and the caller cancels.
        if (mCalling) {
            handleSwitchScreen();
        } else if (getIntent().getIntExtra("EXTRA_OPEN_TYPE", 0) == OPEN_TYPE_RECEIVING) {
            sendVideoChatRefusedMsg();
            handleFinish();
        } else {
            sendCancelMsg();
            handleFinish();
        }
    }

    /**
     * Shows who is called and what can be done before the call is answered: the accept button
     * (when given) and the refuse or cancel button.
     */
    private void showState(String hint, String accept, String refuse) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding * 3, padding, padding);
        TextView nick = new TextView(this);
        nick.setText(mNick);
        nick.setTextColor(Color.WHITE);
        nick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        layout.addView(nick);
        TextView hintView = new TextView(this);
        hintView.setText(hint);
        hintView.setTextColor(Color.WHITE);
        hintView.setPadding(0, padding / 2, 0, padding * 4);
        layout.addView(hintView);
        // accept is null for the caller, who gets only the cancel button.
        if (accept != null) {
            Button acceptButton = new Button(this);
            acceptButton.setText(accept);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAcceptAndJoin();
                }
            });
            layout.addView(acceptButton, new LinearLayout.LayoutParams(-1, -2));
        }
        Button refuseButton = new Button(this);
        refuseButton.setText(refuse);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refuse or cancel button does what back does before an answer.
                onBackPressed();
            }
        });
        layout.addView(refuseButton, new LinearLayout.LayoutParams(-1, -2));
        // Kept so that startTalking can remove it; it is added to the root after the pager and so
        // draws over it.
        mStateView = layout;
        ((ViewGroup) mPager.getParent()).addView(layout, new FrameLayout.LayoutParams(-1, -1));
    }

    private String getEngineAppId() {
        try {
            // Gives null when the meta-data or the app id is missing, and joinChannel passes that
            // null on to the engine as it is.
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
        // The caller paths and the answer path each call this, and startTalking calls it again;
        // the flag turns the later calls into no-ops.
        if (mJoined) {
            return;
        }
        mJoined = true;
        VideoEngineManager engine = VideoEngineManager.getInstance();
        engine.create(getApplicationContext(), getEngineAppId(), mEventListener, mUserContext, mTargetId);
        engine.setIsVoiceChat(false);
        engine.setIsMultiChat(mMultiChat);
        engine.setTribeId(getIntent().getLongExtra("EXTRA_VideoChat_TRIBE_ID", 0));
        engine.saveVideoChatEnv(mChannelId, mTargetId, null, null, null, mNick, mMultiChat, mAvatarUrl);
        engine.enableVideo();
        engine.joinChannel(null, mChannelId, "", 0);
        VideoPhoneManager.getInstance().initPhoneListener();
    }

    /**
     * The call is answered: the controls replace the waiting view.
     */
    private void startTalking() {
        // A second accept broadcast, or an answer after the screen began to close, does nothing.
        if (mCalling || isFinishing()) {
            return;
        }
        joinChannel();
        mCalling = true;
        // The call was answered, so the no-answer timeout must not fire.
        mHandler.removeCallbacks(mNoAnswer);
        if (mStateView != null) {
            ((ViewGroup) mStateView.getParent()).removeView(mStateView);
            mStateView = null;
        }
        mPager.setAdapter(new VideoChatFragmentAdapter(getSupportFragmentManager()));
        mPager.setVisibility(View.VISIBLE);
    }

    private YWMessage createMsg(String customType, String summary) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject json = new JSONObject();
        try {
            json.put("customType", customType);
            json.put("roomId", mChannelId);
            // Only the invitation carries the caller's name and id; the other types carry just the
            // type and the room.
            if ("10001".equals(customType)) {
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

    private void sendCancelMsg() {
        sendMessage(createMsg("10002", "已取消"));
    }

    private void sendVideoChatRefusedMsg() {
        sendMessage(createMsg("10003", "已拒绝"));
    }

    private void sendMessage(final YWMessage message) {
        // With no target there is no conversation to send to, so the message is dropped.
        if (TextUtils.isEmpty(mTargetId)) {
            return;
        }
        // Posted to mHandler, so onDestroy drops any send that is still pending.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                YWConversation conversation = mIMKit.getConversationService().getConversationByConversationId(mTargetId);
                // When the full id has no conversation and holds a ':' after its first character,
                // the lookup retries with the id that AccountUtils.getMainAccouintId derives from
                // it.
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

    private void handleAcceptAndJoin() {
        joinChannel();
        VideoChatPresenter.getInstance().setIMkit(mIMKit);
        // The order is join, then the accept message, then startTalking, whose own joinChannel
        // call is then a no-op.
        VideoChatPresenter.getInstance().sendAcceptMsg(mIMKit, mChannelId, VideoEngineManager.getInstance().getLocalUid(), mTargetId, mMultiChat);
        startTalking();
    }

    public void handleHangup() {
        // A hang-up message goes out only for an answered call, even when handleFinish has already
        // cleared mCalling and left the answer in mCallEnded; an unanswered call just finishes.
        if (mCalling || mCallEnded) {
            if (mMultiChat) {
                VideoChatPresenter.getInstance().setIMkit(mIMKit);
                VideoChatPresenter.getInstance().sendMultiChatHangupMsg(mIMKit, mChannelId, VideoEngineManager.getInstance().getTribeId());
            } else {
                sendMessage(createMsg("10004", "视频通话结束"));
            }
        }
        handleFinish();
    }

    private void handleFinish() {
        // Records whether a running call is being cut, before mCalling is cleared, for a later
        // handleHangup.
        mCallEnded = mCalling;
        mCalling = false;
        // Stops the engine's timer and leaves the channel only once, however many ways out fire.
        if (mJoined) {
            mJoined = false;
            VideoEngineManager.getInstance().cancelTimer();
            VideoEngineManager.getInstance().leaveChannel();
        }
        finish();
    }

    /**
     * Called when the call page is ready: the time of the call starts.
     */
    public void handleOnActivityCreated() {
        // Only an answered call starts the timer; the matching cancelTimer is in handleFinish.
        if (mCalling) {
            VideoEngineManager.getInstance().setupTime();
        }
    }

    /**
     * Shows the other side's video over the whole screen.
     */
    public void handleZoomView() {
        // There is nothing to show until a remote uid is known.
        if (mRemoteUid == 0 || mRemoteContainer == null) {
            return;
        }
        // Clears any earlier renderer, so only one remote view fills the container.
        mRemoteContainer.removeAllViews();
        SurfaceView view = VideoEngineManager.getInstance().CreateRendererView(getApplicationContext());
        if (view == null) {
            return;
        }
        mRemoteContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        VideoEngineManager.getInstance().setupRemoteVideo(new VideoCanvas(view, 1, mRemoteUid));
        // Records the shown uid on the engine, so a screen reopened from the float window (open
        // type 3) picks the same stream.
        VideoEngineManager.getInstance().setMainUid(mRemoteUid);
    }

    /**
     * Keeps the call running in the float window, which shows the other side's video, and leaves
     * the screen.
     */
    public void handleSwitchScreen() {
        SurfaceView view = VideoEngineManager.getInstance().CreateRendererView(getApplicationContext());
        // When no remote video has arrived yet, the float window gets a renderer that is not bound
        // to any stream.
        if (view != null && mRemoteUid != 0) {
            VideoEngineManager.getInstance().setupRemoteVideo(new VideoCanvas(view, 1, mRemoteUid));
        }
        // Finishes without handleFinish, so the channel is not left and the call goes on in the
        // float window.
        VideoEngineManager.getInstance().setInWindowMode(true);
        VideoChatFloatViewManager.getInstance().createFloatView(getApplicationContext(), view, mUserContext, mNick);
        finish();
    }

    public void setPagingEnabled(boolean enabled) {
        if (mPager != null) {
            // For call pages whose controls need drags: false stops the pager from taking touches.
            mPager.mPagingEnabled = enabled;
        }
    }

    public void showNotification(String text) {
        // Empty text, such as a toast broadcast without EXTRA_TOAST, shows nothing.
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

    public boolean isDisablesCamera() {
        return mDisablesCamera;
    }

    /**
     * A pager whose swiping can be turned off, while a control on the page needs the touches.
     */
    private static class PagingViewPager extends ViewPager {
        /**
         * Read by both touch methods and written through setPagingEnabled.
         */
        boolean mPagingEnabled = true;

        PagingViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When false, the pager neither takes touches from its pages nor swipes on touches of
            // its own.
            return mPagingEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mPagingEnabled && super.onTouchEvent(ev);
        }
    }
}
