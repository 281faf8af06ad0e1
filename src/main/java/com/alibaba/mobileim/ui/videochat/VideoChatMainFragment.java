/*
 * Runs the in-call control layer of a video chat: the mute, speaker, camera, beauty, hang-up and
 * add-member buttons, the small video tiles, the call timer and a goods card. onCreateView reads
 * the user context, channel and target id from the host activity's intent, then initVideoViews
 * wires every control and loads the beauty enhancer with the user's saved strength.
 * onActivityCreated builds the local renderer tile and hands off to VideoChatActivity.
 * VideoEngineManager (main uid, local uid, multi-chat flag, canvas map) and VideoChatPresenter's
 * member list decide which surface renders which uid, and each surface's tag holds that uid.
 * Animations are serialised by mShowAction and mActionAnimating, and mHandler auto-hides the
 * controls after 5 s and toasts after 2 s.
 */
package com.alibaba.mobileim.ui.videochat;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.kit.chat.task.AsyncLoadMessageTaobaoItemTask;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.ui.selectfriend.SelectFriendsActivity;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomManager;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomOperation;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomUI;
import com.alibaba.mobileim.ui.web.CustomHybridActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.videochat.R;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

import java.util.ArrayList;
import java.util.List;

/**
 主视频通话窗口
 */
public class VideoChatMainFragment extends Fragment implements VideoChatGoodsListener, VideoTimeUpdateListener {
    private static final String TAG = "VideoChatMainFragment";
    /**
     * Read from the "user_context" intent extra, first as a Parcelable and then as a Serializable;
     * it stays null if neither is present, so every later use checks it and mIMKit is left unset.
     */
    private UserContext mUserContext;
    /**
     * 远端视频窗口容器
     */
    private LinearLayout mRemoteUserContainer1, mRemoteUserContainer2;
    /**
     * Tile size for the small video windows. The width is (screen width − 46 dp) / 5 so that five
     * tiles fit in a row, and the height keeps a 66:120 ratio. For example, at 1080 px and density
     * 3 this gives (1080 − 138) / 5 = 188 px wide and 188 * 120 / 66 = 341 px high.
     */
    private int mSmallAvatorWidth;
    private int mSmallAvatorHeight;

    /**
     * Short form of the EXTRA_TARGET_ID extra, used to initialise the goods presenter.
     * onActivityResult reads the unshortened extra again when it sends the change-to-room message.
     */
    private String mTargetUid;
    /**
     * 开始结束计时时间
     */
    private TextView mDuration;
    /**
     * The activity's inflater. It builds every small-avatar tile, both the local one and those in
     * the two remote rows.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * 本地视频容器
     */
    private FrameLayout mLocalViewContainer;
    /**
     * 本地预览视频窗口
     */
    private SurfaceView mLocalView;
    /**
     * 静音按钮
     */
    private CheckBox mMuter;
    /**
     * 摄像头开关按钮
     */
    private CheckBox cameraEnabler;
    /**
     * 摄像头切换按钮
     */
    private View mCameraSwitch;
    /**
     *大小屏切换按钮
     */
    private View mActionScreeenSwitcher;
    /**
     * 添加其他人按钮
     */
    private View mActionAdd;

    /**
     * Goods card views. They stay null until the first onGoodsUpdate looks them up inside
     * mGoodsLayout, so the bottom-bar animations check mGoodsLayout for null before moving it.
     */
    private RoundedImageView mGoodsPicIv;
    private TextView mGoodsNameTv;
    private TextView mGoodsPriceTv;
    private ImageView mGoodsCloseIv;

    private View mGoodsLayout;

    /**
     * Kit instance for the current user. It is passed to VideoChatPresenter when a room is created
     * or members are invited.
     */
    private YWIMKit mIMKit;

    /**
     * Channel id from the EXTRA_CHANNEL_ID extra. Every change-to-room, invite and cancel message
     * sent through VideoChatPresenter carries it.
     */
    private String channelId;

    /**
     * Request code for the friend picker started by the add button. onActivityResult acts only on
     * this code.
     */
    private static final int SELECT_MULTI_VIDEO_CHAT_MEMBER = 1;

    /**
     * Display density. Every dp-based margin, size and translation in this class is multiplied by
     * it to get pixels.
     */
    private float mDensity;

    /**
     * The "VideoChat" preference file. The key shortUserId + "VideoPsPercent" holds the last
     * beauty strength as a fraction from 0 to 1.
     */
    private SharedPreferences mSharedPreferences;
    private TextView mVideoChatPsPercentTv;
    private SeekBar mVideoChatPsSeekbar;
    /**
     * Beauty pre-processor. It is built in initVideoViews; if its constructor throws,
     * mYuvEnhancerLoaded stays false and every call on it is skipped.
     */
    private AgoraYuvEnhancer mYuvEnhancer = null;
    private boolean mYuvEnhancerLoaded = false;

    /**
     * Tracks whether StartPreProcess is in effect, so that moving the seek bar between non-zero
     * values does not start it again and moving it to 0 stops it only once.
     */
    private boolean mIsYuvEnhancerStarted = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. It runs the auto-hide and toast runnables and the posted view
     * updates from callbacks.
     */
    private Handler mHandler = new Handler();
    private View mBottomActionsContainer;
    private View mBottomActionsContainer1;
    private View mBottomActionsContainer2;
    /**
     * Screen size in pixels, captured in onCreateView. handlePsZoomAnimation uses it to stretch
     * the local tile to full screen while the beauty panel is open.
     */
    private int heightPixels;

    private int widthPixels;

    private View mVideoChatGradientTopBg;
    private View mVideoChatGradientBottomBg;

    /**
     * Beauty panel. While it is visible, taps on the root view no longer toggle the controls.
     */
    private View mVideoChatPsLayout;

    /**
     * True from the beauty button click until handlePsFinishClick runs. While it is set, tile taps
     * do not swap windows and onBackPressed closes the panel.
     */
    private boolean mInPsMode = false;

    //底部操作按钮开合与否toggle的高度
    private int mBottomActionOpenStateTranslateHeight;

    /**
     * Whether the controls are in their shown position. Only the animated show and hide methods
     * flip it; hideVideoActionView changes visibility only and leaves this flag as it is.
     */
    private boolean mShowAction = true;
    /**
     * Lock against overlapping slide animations. It is set before an animation starts and cleared
     * in the onAnimationEnd of one chosen animator, and taps that arrive while it is set are
     * ignored.
     */
    private boolean mActionAnimating = false;
    /**
     * Whether the second row of buttons is expanded. It changes the hide and show slide distance
     * by one row, mBottomActionOpenStateTranslateHeight.
     */
    private boolean mBottomActionOpenState = false;
    /**
     * Full slide distance in dp for hiding or showing the controls while the second row is
     * expanded. It is converted with mDensity when used.
     */
    private int mBottomActionAnimationHeight = 205;

    private View mHangupView;

    /**
     * Set by setCameraActionButton so that the camera checkbox listener skips its toast for a
     * programmatic change. The listener clears it, but setChecked calls the listener only when the
     * state actually changes.
     */
    private boolean mManualCameraCheck = false;

    private View mBottomActionHintLayout;

    private TextView mBottomActionHintTv;

    private ImageView mBottomActionHintIv;

    /**
     * Cover drawn over the main video window while the user shown there has video turned off.
     */
    private View mUserMainViewCover;

    private TextView mVideoChatCustomToastTv;

    /**
     * Posted 5 s after the controls are shown and removed whenever they are hidden, so the
     * controls hide themselves after a period with no tap.
     */
    private Runnable mHideActionViewRunnable = new Runnable() {
        @Override
        public void run() {
            hideVideoActionViewWithAnimation();
        }
    };

    /**
     * Hides the custom toast. showCustomToast reposts it each time, so the toast stays up 2 s
     * after the last message.
     */
    private Runnable hideCustomToast = new Runnable() {
        @Override
        public void run() {
            if (mVideoChatCustomToastTv != null) {
                mVideoChatCustomToastTv.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Factory that attaches the given arguments. onCreateView reads the activity's intent, not
     * these arguments.
     */
    public static VideoChatMainFragment newInstance(Bundle args) {
        VideoChatMainFragment videoChatMainFragment = new VideoChatMainFragment();
        videoChatMainFragment.setArguments(args);
        return videoChatMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: the display metrics must be set before the tile sizes are
        // computed, and the user context must be set before the kit lookup and before
        // initVideoViews reads preferences.
        View view = inflater.inflate(R.layout.aliwx_video_chat_main_action_layout, container, false);
        mDensity = getResources().getDisplayMetrics().density;
        heightPixels = getResources().getDisplayMetrics().heightPixels;
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        mLayoutInflater = getActivity().getLayoutInflater();
        // Integer truncation happens after the float division, so any leftover pixels end up to
        // the right of the fifth tile.
        mSmallAvatorWidth = (int) ((widthPixels - 46 * mDensity) / 5);
        mSmallAvatorHeight = mSmallAvatorWidth * 120 / 66;
        try {
            // The extra may not be Parcelable; any throwable here is swallowed and the
            // Serializable fallback below is tried.
            mUserContext = (UserContext) getActivity().getIntent().getParcelableExtra("user_context");

        } catch (Throwable t) {

        }
        if (mUserContext == null) {
            mUserContext = (UserContext) getActivity().getIntent().getSerializableExtra("user_context");
        }
        channelId = getActivity().getIntent().getStringExtra("EXTRA_CHANNEL_ID");
        if (mUserContext != null) {
            // Looked up only when a user context exists; otherwise mIMKit stays null.
            mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        }
        mTargetUid = getActivity().getIntent().getStringExtra("EXTRA_TARGET_ID");
        if (mTargetUid != null) {
            // Uses the short account id, matching the form used for the user context's own id.
            mTargetUid = AccountUtils.getShortUserID(mTargetUid);
        }

        VideoChatCustomOperation operation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
        // The goods feature is initialised only when no custom operation is registered or the
        // registered one enables the video window mode. onDestroy recycles the presenter under the
        // same condition.
        if (operation == null || operation.enableVideoWindowModel()) {
            try {
                // A failure here, for example in the matcher or the presenter, is logged and does
                // not stop the view from being built.
                AsyncLoadMessageTaobaoItemTask.mMatcher.init(IMChannel.getApplication());
                VideoChatGoodsPresenter.getInstance().init(mTargetUid, mUserContext, this);
            } catch (Throwable e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        }
        // Runs after mUserContext, mDensity and the tile sizes are set, since the listeners and
        // the beauty setup read them.
        initVideoViews(view);
        WxLog.d(TAG, "onCreateView");
        return view;
    }

    /**
     * Finds and wires every control. Listeners are attached before the checkboxes are set from the
     * activity's state, so that initial setChecked reaches the engine, but only when it changes a
     * box's state. It ends by hiding the controls and registering for timer ticks.
     */
    void initVideoViews(View view) {
        mMuter = (CheckBox) view.findViewById(R.id.action_muter);
        // Checked means all remote audio is muted. A toast is shown only while the activity
        // reports an active call, so restoring the state before the call connects stays silent.
        mMuter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WxLog.d(TAG, "action_muter onCheckedChanged:" + String.valueOf(isChecked));
                if (isChecked) {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_mute_pressed, 0, 0);
                    if (isCalling()) {
                        showCustomToast(getString(R.string.video_mute));
                    }
                    UTWrapper.controlClick("VideoChat", "VideoCall_Mute");
                } else {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_mute, 0, 0);
                    if (isCalling()) {
                        showCustomToast(getString(R.string.video_cancel_mute));
                    }
                    UTWrapper.controlClick("VideoChat", "VideoCall_CancleMute ");
                }
                // The engine is updated on every change, including the programmatic ones from
                // setCameraActionButton and initVideoViews.
                VideoEngineManager.getInstance().muteAllRemoteAudioStreams(isChecked);
            }
        });
        CheckBox mSpeaker = (CheckBox) view.findViewById(R.id.action_speaker);
        // Checked calls muteLocalAudioStream(true), so this box controls the outgoing audio, and
        // its toast text follows the checked state.
        mSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_disable_speaker_pressed, 0, 0);
                    if (isCalling()) {
                        showCustomToast(getString(R.string.close_speaker));
                    }
                    UTWrapper.controlClick("VideoChat", "VideoCall_CloseMicrophone");
                } else {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_disable_speaker, 0, 0);
                    if (isCalling()) {
                        showCustomToast(getString(R.string.open_speaker));
                    }
                    UTWrapper.controlClick("VideoChat", "VideoCall_OpenMicrophone");
                }
                VideoEngineManager.getInstance().muteLocalAudioStream(isChecked);
            }
        });
        //禁用摄像头
        cameraEnabler = (CheckBox) view.findViewById(R.id.action_camera_enabler);
        // Checked means the local camera is off. Besides muting the local stream, the listener
        // places the camera-off cover wherever the local video is currently shown, either the main
        // window or the small tile.
        cameraEnabler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WxLog.d(TAG, "cameraEnabler onCheckedChanged:" + String.valueOf(isChecked));
                if (isChecked) {
                    VideoEngineManager.getInstance().muteLocalVideoStream(true);
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_camera_off_pressed, 0, 0);
                    // The local user is in the main window, so the main cover is shown and every
                    // small cover is cleared because the tiles show remote users.
                    if (VideoEngineManager.getInstance().getMainUid() == VideoEngineManager.getInstance().getLocalUid()) {
                        if (mUserMainViewCover != null) {
                            mUserMainViewCover.setVisibility(View.VISIBLE);
                        }
                        if (mLocalViewContainer != null) {
                            int childCount = mLocalViewContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View smallViewContainer = mLocalViewContainer.getChildAt(i);
                                if (smallViewContainer != null) {
                                    View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                    if (smallViewCover != null) {
                                        smallViewCover.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } else {

                        // The local user is in a small tile, so only the tile whose surface tag
                        // equals the local uid gets the cover.
                        if (mUserMainViewCover != null) {
                            mUserMainViewCover.setVisibility(View.GONE);
                        }
                        if (mLocalViewContainer != null) {
                            int childCount = mLocalViewContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View smallViewContainer = mLocalViewContainer.getChildAt(i);
                                if (smallViewContainer != null) {
                                    FrameLayout smallViewHolder = (FrameLayout) smallViewContainer.findViewById(R.id.small_avator_layout);
                                    if (smallViewHolder != null && smallViewHolder.getChildCount() > 0) {
                                        View surfaceView = smallViewHolder.getChildAt(0);
                                        // A tile whose surface has no Integer tag is left
                                        // untouched in this pass.
                                        Object tagObj = surfaceView.getTag();
                                        if (tagObj instanceof Integer) {
                                            Integer tag = (Integer) tagObj;
                                            if (tag == VideoEngineManager.getInstance().getLocalUid()) {
                                                View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                                if (smallViewCover != null) {
                                                    smallViewCover.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                                if (smallViewCover != null) {
                                                    smallViewCover.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // Programmatic changes from setCameraActionButton set mManualCameraCheck
                    // first, which suppresses this toast.
                    if (isCalling() && !mManualCameraCheck) {
                        showCustomToast(getString(R.string.close_camera));
                    }

                    mManualCameraCheck = false;
                    UTWrapper.controlClick("VideoChat", "VideoCall_CloseCamera");
                } else {
                    // Turning the camera back on clears every cover here, main and small,
                    // whichever one was showing.
                    VideoEngineManager.getInstance().muteLocalVideoStream(false);
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_camera_off, 0, 0);

                    if (mUserMainViewCover != null) {
                        mUserMainViewCover.setVisibility(View.GONE);
                    }
                    if (mLocalViewContainer != null) {
                        int childCount = mLocalViewContainer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View smallViewContainer = mLocalViewContainer.getChildAt(i);
                            if (smallViewContainer != null) {
                                View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                if (smallViewCover != null) {
                                    smallViewCover.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    if (isCalling() && !mManualCameraCheck) {
                        showCustomToast(getString(R.string.open_camera));
                    }

                    mManualCameraCheck = false;
                    UTWrapper.controlClick("VideoChat", "VideoCall_OpenCamera");
                }
            }
        });
        //美颜控制按钮
        CheckBox mActionPs = (CheckBox) view.findViewById(R.id.action_ps);
        // Opens the beauty panel. It hides the controls, locks paging in VideoChatActivity and
        // makes the local preview fill the screen so that the effect can be judged.
        mActionPs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInPsMode = true;
                UTWrapper.controlClick("VideoChat", "beautyface");
                hideVideoActionView();
                mVideoChatPsLayout.setVisibility(View.VISIBLE);
                FragmentActivity activity = getActivity();
                if (activity instanceof VideoChatActivity) {
                    ((VideoChatActivity) activity).setPagingEnabled(false);
                }
                // If the local video is already in the main window, the small container, which
                // then shows a remote user, is hidden. Otherwise the small local tile is enlarged
                // to full screen.
                if (VideoEngineManager.getInstance().getLocalUid() == VideoEngineManager.getInstance().getMainUid()) {
                    mLocalViewContainer.setVisibility(View.GONE);
                    if (mLocalView != null) {
                        mLocalView.setVisibility(View.GONE);
                    }
                } else if (mLocalView != null) {
                    handlePsZoomAnimation();
                }
            }
        });
        mVideoChatPsPercentTv = (TextView) view.findViewById(R.id.video_chat_ps_percent_tv);
        mVideoChatPsSeekbar = (SeekBar) view.findViewById(R.id.video_chat_ps_sb);
        VideoChatCustomUI customUI = VideoChatCustomManager.getInstance().getVideoChatCustomUI();
        if (customUI != null) {
            int beautyCustomProgressDrawable = customUI.getBeautyCustomProgressDrawable();
            int beautyProgressthumb = customUI.getBeautyProgressthumb();
            // Custom seek bar drawables are applied only when both resource ids are positive; a
            // single custom id is ignored.
            if (beautyCustomProgressDrawable > 0 && beautyProgressthumb > 0) {
                mVideoChatPsSeekbar.setThumb(getResources().getDrawable(beautyProgressthumb));
                mVideoChatPsSeekbar.setProgressDrawable(getResources().getDrawable(beautyCustomProgressDrawable));
            }
        }
        // Progress runs from 0 to 100 and maps linearly to a smoothness factor from 0.0 to 1.0.
        // handlePsFinishClick saves the same fraction.
        mVideoChatPsSeekbar.setMax(100);
        mVideoChatPsSeekbar.setProgress(0);
        mVideoChatPsSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                WxLog.d(TAG, "onProgressChanged:" + String.valueOf(progress));
                // Progress 0 turns pre-processing off rather than setting a factor of 0. Any
                // non-zero value turns it on once, then only updates the factor.
                if (progress == 0) {
                    //如果此前美颜控件已经开启，则关掉
                    if (mIsYuvEnhancerStarted) {
                        if (mYuvEnhancerLoaded) {
                            mYuvEnhancer.StopPreProcess();
                        }
                        mIsYuvEnhancerStarted = false;
                    }
                } else {
                    //如果此前美颜控件未开启，则开启
                    if (!mIsYuvEnhancerStarted) {
                        if (mYuvEnhancerLoaded) {
                            mYuvEnhancer.StartPreProcess();
                        }
                        mIsYuvEnhancerStarted = true;
                    }
                }
                // For example, progress 30 gives a smoothness factor of 0.3.
                float percent = progress * 1.0f / 100;
                if (mYuvEnhancerLoaded && mYuvEnhancer != null && progress > 0) {
                    mYuvEnhancer.SetSmoothnessFactor(percent);
                }
                // Moves the percentage label along the track. The usable width is the bar width
                // minus 40 dp, offset 15 dp, and nudged 1 dp left at 100 %. For example, with a
                // 900 px bar and density 3, 50 % gives (900 − 120) * 0.5 + 45 = 435 px, and 100 %
                // gives 780 + 45 − 3 = 822 px.
                int leftMargin = (int) ((mVideoChatPsSeekbar.getWidth() - 40 * mDensity) * percent + 15 * mDensity - (percent >= 1.0f ? mDensity * 1.0f : 0.0f));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoChatPsPercentTv.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                mVideoChatPsPercentTv.setLayoutParams(layoutParams);
                mVideoChatPsPercentTv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The label is visible only while the user drags the thumb.
                mVideoChatPsPercentTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVideoChatPsPercentTv.setVisibility(View.GONE);
            }
        });
        // Confirming the panel goes through the same path as the back key, handlePsFinishClick.
        View mVideoChatPsConfirmTv = view.findViewById(R.id.video_chat_ps_confirm_tv);
        mVideoChatPsConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePsFinishClick();
            }
        });
        mCameraSwitch = view.findViewById(R.id.action_camera_switcher);
        mCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoEngineManager.getInstance().switchCamera();
                UTWrapper.controlClick("VideoChat", "VideoCall_SwitchFrontCamera");
            }
        });
        mActionScreeenSwitcher = view.findViewById(R.id.action_screeen_switcher);
        // Screen switching is delegated to VideoChatActivity and does nothing if the fragment sits
        // in another activity.
        mActionScreeenSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity instanceof VideoChatActivity) {
                    UTWrapper.controlClick("VideoChat", "VideoCall_Fold");
                    ((VideoChatActivity) activity).handleSwitchScreen();
                }
            }
        });
        VideoChatCustomOperation operation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
        // With a custom operation that disables the video window mode, this button is never shown
        // here or later in either show method.
        if (operation != null && !operation.enableVideoWindowModel()) {
            mActionScreeenSwitcher.setVisibility(View.GONE);
        }
        mActionAdd = view.findViewById(R.id.action_add);
        // Opens the friend picker in multi-select mode. The result is handled in onActivityResult
        // under SELECT_MULTI_VIDEO_CHAT_MEMBER.
        mActionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //请求多人视频聊天
                Intent intent = new Intent(getActivity(), SelectFriendsActivity.class);
                intent.putExtra("user_context", mUserContext);
                intent.putExtra("action_param_flag", "actionGetSelectedFriends");
                intent.putExtra("show_tribe", false);
                intent.putExtra("needMultiChoose", true);
                // Free slots are 11 minus the current room members; for example, 4 members leave
                // 7. When the count is 0 or less, the picker is not opened at all.
                int maxChooseNumberLimit = 11 - VideoChatPresenter.getInstance().getVideoChatRoomMemberList().size();
                if (maxChooseNumberLimit > 0) {
                    intent.putExtra("maxChooseNumberLimit", maxChooseNumberLimit);
                    startActivityForResult(intent, SELECT_MULTI_VIDEO_CHAT_MEMBER);
                }
            }
        });
        mBottomActionsContainer = view.findViewById(R.id.bottom_actions_container_layout);

        mVideoChatGradientTopBg = view.findViewById(R.id.video_chat_gradient_top_bg);
        mVideoChatGradientBottomBg = view.findViewById(R.id.video_chat_gradient_bottom_bg);

        mVideoChatPsLayout = view.findViewById(R.id.video_chat_ps_layout);

        // Restores the mute and camera state held by VideoChatActivity. A true value fires the
        // listeners above and so also mutes in the engine.
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoChatActivity) {
            boolean mutes = ((VideoChatActivity) activity).isMutes();
            mMuter.setChecked(mutes);
            boolean disablesCamera = ((VideoChatActivity) activity).isDisablesCamera();
            cameraEnabler.setChecked(disablesCamera);
        }
        mSpeaker.setChecked(false);

        mHangupView = view.findViewById(R.id.action_hangup_layout);
        // Shows the finish notification before telling the activity to hang up.
        mHangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                if (activity instanceof VideoChatActivity) {
                    ((VideoChatActivity) activity).showNotificationAndFinish(getResources().getString(R.string.video_chat_finish));
                    ((VideoChatActivity) activity).handleHangup();
                }
            }
        });
        mDuration = (TextView) view.findViewById(R.id.stat_time);

        //点击根布局，控制视频窗口显示与否
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoChatPsLayout.getVisibility() != View.VISIBLE) {
                    if (mShowAction) {
                        hideVideoActionViewWithAnimation();
                    } else {
                        showVideoActionViewWithAnimation();
                    }
                }
            }
        });
        mBottomActionsContainer2 = view.findViewById(R.id.bottom_actions_container2);
        mBottomActionsContainer1 = view.findViewById(R.id.bottom_actions_container1);
        mBottomActionHintTv = (TextView) view.findViewById(R.id.bottom_action_hint_tv);
        mBottomActionHintIv = (ImageView) view.findViewById(R.id.bottom_action_hint_iv);
        mUserMainViewCover = view.findViewById(R.id.user_main_view_cover);
        mVideoChatCustomToastTv = (TextView) view.findViewById(R.id.video_chat_custom_toast_tv);
        mRemoteUserContainer1 = (LinearLayout) view.findViewById(R.id.remote_user_container1);
        mRemoteUserContainer2 = (LinearLayout) view.findViewById(R.id.remote_user_container2);
        // The height of one row of buttons (95 dp). It is the distance moved when the second row
        // is expanded or collapsed.
        mBottomActionOpenStateTranslateHeight = (int) (mDensity * 95);
        mBottomActionHintLayout = view.findViewById(R.id.bottom_action_hint_layout);
        // Expands or collapses the second row. Both button rows, the first remote-user row and any
        // visible goods card move together by one row height, upward to open and downward to
        // close. The lock is released when the remote-row animation ends.
        mBottomActionHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActionAnimating) {
                    mActionAnimating = true;
                    if (mBottomActionOpenState) {
                        mBottomActionOpenState = false;
                        // Collapsing moves everything down by one row and switches the hint back
                        // to its "more" text and icon.
                        mBottomActionsContainer1.animate()
                                .translationYBy(mBottomActionOpenStateTranslateHeight)
                                .setDuration(500)
                                .start();

                        mBottomActionsContainer2.animate()
                                .translationYBy(mBottomActionOpenStateTranslateHeight)
                                .setDuration(500)
                                .start();
                        ViewPropertyAnimator remoteUserContainer1Animator = mRemoteUserContainer1.animate()
                                .translationYBy(mBottomActionOpenStateTranslateHeight)
                                .setDuration(500);
                        remoteUserContainer1Animator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mActionAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        remoteUserContainer1Animator.start();
                        // The goods card moves only if it is currently visible, so its offset can
                        // differ from the others if it appears later.
                        if (mGoodsLayout != null && mGoodsLayout.getVisibility() == View.VISIBLE) {
                            mGoodsLayout.animate()
                                    .translationYBy(mBottomActionOpenStateTranslateHeight)
                                    .setDuration(500)
                                    .start();
                        }
                        mBottomActionHintTv.setText("更多");
                        mBottomActionHintIv.setImageResource(R.drawable.aliwx_video_chat_more);
                    } else {
                        // Expanding moves everything up by one row and switches the hint to its
                        // "collapse" text and icon.
                        mBottomActionOpenState = true;
                        mBottomActionHintTv.setText("收起");
                        mBottomActionHintIv.setImageResource(R.drawable.aliwx_video_chat_less);

                        mBottomActionsContainer1.animate()
                                .translationYBy(-mBottomActionOpenStateTranslateHeight)
                                .setDuration(500)
                                .start();

                        mBottomActionsContainer2.animate()
                                .translationYBy(-mBottomActionOpenStateTranslateHeight)
                                .setDuration(500)
                                .start();
                        ViewPropertyAnimator remoteUserContainer1Animator = mRemoteUserContainer1.animate()
                                .translationYBy(-mBottomActionOpenStateTranslateHeight)
                                .setDuration(500);
                        remoteUserContainer1Animator.setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mActionAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        remoteUserContainer1Animator.start();
                        if (mGoodsLayout != null && mGoodsLayout.getVisibility() == View.VISIBLE) {
                            mGoodsLayout.animate()
                                    .translationYBy(-mBottomActionOpenStateTranslateHeight)
                                    .setDuration(500)
                                    .start();
                        }
                    }
                }
            }
        });

        //控制底部操作按钮初始化位置，隐藏更多操作菜单
        mBottomActionsContainer2.setTranslationY(mBottomActionsContainer2.getTranslationY() + mBottomActionOpenStateTranslateHeight);
        // Together with the line above, this sets the starting state: the closed state is these
        // views shifted down by one row height. The toggle above and the hide/show animations all
        // move the views relative to this offset.
        mBottomActionsContainer1.setTranslationY(mBottomActionsContainer1.getTranslationY() + mBottomActionOpenStateTranslateHeight);
        mRemoteUserContainer1.setTranslationY(mRemoteUserContainer1.getTranslationY() + mBottomActionOpenStateTranslateHeight);

        //美颜控制
        mSharedPreferences = IMPrefsTools.getPreferences(IMChannel.getApplication(), "VideoChat");
        float defaultSmoothPs = 0.0f;
        // The default strength is 0.3 only for this one literal appkey; every other user starts at
        // 0, which leaves pre-processing off.
        if (mUserContext != null && "21281452".equals(mUserContext.getAppkey())) {
            defaultSmoothPs = 0.3f;
        }
        // A saved value is per short user id; without a user context the default is used.
        float smoothPs = mUserContext != null ? mSharedPreferences.getFloat(mUserContext.getShortUserId() + "VideoPsPercent", defaultSmoothPs) : defaultSmoothPs;


        try {
            // The enhancer's constructor may throw, for example when its library is unavailable.
            // In that case the beauty controls still move but have no effect.
            mYuvEnhancer = new AgoraYuvEnhancer(getActivity().getApplicationContext());
            mYuvEnhancerLoaded = true;
        } catch (Throwable ignore) {
            mYuvEnhancerLoaded = false;
            ignore.printStackTrace();
        }
        // mIsYuvEnhancerStarted is set before setProgress, so the progress callback this triggers
        // sees processing as already started and only sets the factor and moves the label.
        if (smoothPs > 0 && mYuvEnhancerLoaded) {
            mYuvEnhancer.StartPreProcess();
            mIsYuvEnhancerStarted = true;
            mYuvEnhancer.SetSmoothnessFactor(smoothPs);
            mVideoChatPsSeekbar.setProgress((int) (100 * smoothPs));
        }


        //初始化结束，隐藏视频操作窗口
        hideVideoActionView();
        // After this registration, onTimeUpdate receives the call duration in seconds.
        VideoEngineManager.getInstance().setVideoTimeUpdateListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        WxLog.d(TAG, "onActivityCreated");
        ensureLocalViewIsCreated();
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoChatActivity) {
            ((VideoChatActivity) activity).handleZoomView();
            ((VideoChatActivity) activity).handleOnActivityCreated();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Leaves beauty mode. It restores the local window only in a one-to-one chat, shows the
     * controls, which also schedules the auto-hide, shrinks the local tile back to its corner
     * size, re-enables paging and saves the chosen strength.
     */
    private void handlePsFinishClick() {
        mInPsMode = false;
        UTWrapper.controlClick("VideoChat", "closedbeautyface");
        mVideoChatPsLayout.setVisibility(View.GONE);

        if (!VideoEngineManager.getInstance().isMultiChat()) {
            mLocalView.setVisibility(View.VISIBLE);
            mLocalViewContainer.setVisibility(View.VISIBLE);
        }
        showVideoActionView(false);

        minifyLocalVideoView();
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoChatActivity) {
            ((VideoChatActivity) activity).setPagingEnabled(true);
        }
        // Saved as a fraction; for example, progress 45 stores 0.45, which initVideoViews turns
        // back into progress 45 next time.
        float percent = mVideoChatPsSeekbar.getProgress() * 1.0f / 100;
        if (mUserContext != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putFloat(mUserContext.getShortUserId() + "VideoPsPercent", percent);
            // commit writes synchronously, so the value is on disk before this method returns.
            editor.commit();
        }
    }

    /**
     * Builds the small local tile only once, guarded by a null container. In a multi-chat that
     * arrives without a new-member list, the container is only hidden and mLocalView stays null.
     */
    void ensureLocalViewIsCreated() {
        ArrayList<String> videoChatRoomMemberList = getActivity().getIntent().getStringArrayListExtra("EXTRA_NEW_VideoChat_MEMBER_List");
        // In this branch, mLocalView is not created, so later code checks it for null before use.
        if (VideoEngineManager.getInstance().isMultiChat() && (videoChatRoomMemberList == null || videoChatRoomMemberList.size() <= 0)) {
            mLocalViewContainer = (FrameLayout) getView().findViewById(R.id.user_local_view);
            mLocalViewContainer.setVisibility(View.GONE);
            return;
        } else {
            if (mLocalViewContainer == null && getView() != null) {
                mLocalViewContainer = (FrameLayout) getView().findViewById(R.id.user_local_view);
                mLocalView = VideoEngineManager.getInstance().CreateRendererView(getActivity().getApplicationContext());
                // The renderer is drawn on top so that the small tile stays visible above the main
                // video surface.
                mLocalView.setZOrderOnTop(true);
                mLocalView.setZOrderMediaOverlay(true);
                View smailAvatorLayout = mLayoutInflater.inflate(R.layout.aliwx_video_chat_small_avatar_layout, mLocalViewContainer, false);
                FrameLayout smallAvator = (FrameLayout) smailAvatorLayout.findViewById(R.id.small_avator_layout);
                // -1 is MATCH_PARENT, so the surface fills the tile and the tile fills the
                // container.
                smallAvator.addView(mLocalView, new FrameLayout.LayoutParams(-1, -1));
                mLocalViewContainer.addView(smailAvatorLayout, new FrameLayout.LayoutParams(-1, -1));

                // A tap swaps the tapped tile with the main window. The surface's tag holds the
                // uid it renders, so the tag is set to the current main uid and
                // exchangeVideoWindow is called with the old tag. The camera-off covers are then
                // redrawn.
                mLocalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mInPsMode) {
                            Object tagObj = v.getTag();
                            if (tagObj instanceof Integer) {
                                Integer tag = (Integer) tagObj;
                                v.setTag(VideoEngineManager.getInstance().getMainUid());
                                VideoEngineManager.getInstance().exchangeVideoWindow(tag);
                                // The covers are redrawn only when the local camera is off,
                                // mirroring the camera listener's placement after the swap.
                                if (cameraEnabler.isChecked()) {

                                    if (VideoEngineManager.getInstance().getMainUid() == VideoEngineManager.getInstance().getLocalUid()) {
                                        if (mUserMainViewCover != null) {
                                            mUserMainViewCover.setVisibility(View.VISIBLE);
                                        }
                                        if (mLocalViewContainer != null) {
                                            int childCount = mLocalViewContainer.getChildCount();
                                            for (int i = 0; i < childCount; i++) {
                                                View smallViewContainer = mLocalViewContainer.getChildAt(i);
                                                if (smallViewContainer != null) {
                                                    View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                                    if (smallViewCover != null) {
                                                        smallViewCover.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    } else {

                                        if (mUserMainViewCover != null) {
                                            mUserMainViewCover.setVisibility(View.GONE);
                                        }
                                        if (mLocalViewContainer != null) {
                                            int childCount = mLocalViewContainer.getChildCount();
                                            for (int i = 0; i < childCount; i++) {
                                                View smallViewContainer = mLocalViewContainer.getChildAt(i);
                                                if (smallViewContainer != null) {
                                                    FrameLayout smallViewHolder = (FrameLayout) smallViewContainer.findViewById(R.id.small_avator_layout);
                                                    if (smallViewHolder != null && smallViewHolder.getChildCount() > 0) {
                                                        View surfaceView = smallViewHolder.getChildAt(0);
                                                        Object tagObj1 = surfaceView.getTag();
                                                        if (tagObj1 instanceof Integer) {
                                                            Integer tag1 = (Integer) tagObj1;
                                                            if (tag1 == VideoEngineManager.getInstance().getLocalUid()) {
                                                                View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                                                if (smallViewCover != null) {
                                                                    smallViewCover.setVisibility(View.VISIBLE);
                                                                }
                                                            } else {
                                                                View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                                                if (smallViewCover != null) {
                                                                    smallViewCover.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }

                    }
                });

                // Video is enabled before any canvas is bound to the new surface.
                VideoEngineManager.getInstance().enableVideo();
                List<Integer> uidList = VideoEngineManager.getInstance().getUidList();
                if (uidList != null) {
                    WxLog.d(TAG, "uidList:" + uidList.toString());
                }
                if (uidList != null && uidList.size() > 0) {
                    // Each uid in the list is bound to the same mLocalView in turn, so the surface
                    // ends up tagged and bound with the last uid in the list. For example, [local,
                    // remote] ends on the remote uid.
                    for (Integer uid : uidList) {
                        if (VideoEngineManager.getInstance().getLocalUid() == uid) {
                            VideoEngineManager.getInstance().setupLocalVideo(new VideoCanvas(mLocalView, 1, VideoEngineManager.getInstance().getLocalUid()));
                            mLocalView.setTag(VideoEngineManager.getInstance().getLocalUid());
                        } else {
                            VideoEngineManager.getInstance().setupRemoteVideo(new VideoCanvas(mLocalView, 1, uid));
                            mLocalView.setTag(uid);
                        }
                    }
                } else {
                    // With no uid list yet, the tile shows the local camera.
                    VideoEngineManager.getInstance().setupLocalVideo(new VideoCanvas(mLocalView, 1, VideoEngineManager.getInstance().getLocalUid()));
                    mLocalView.setTag(VideoEngineManager.getInstance().getLocalUid());
                }
            }
        }
    }

    /**
     * Collects the uid tags of the surfaces in the local container's tiles, skipping untagged
     * ones. It needs mLocalViewContainer to be set already, that is, ensureLocalViewIsCreated must
     * have run.
     */
    public List<Integer> getLocalUidList() {
        List<Integer> uidList = new ArrayList<>();
        int childCount = mLocalViewContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View smallViewContainer = mLocalViewContainer.getChildAt(i);
            if (smallViewContainer != null) {
                FrameLayout smallViewHolder = (FrameLayout) smallViewContainer.findViewById(R.id.small_avator_layout);
                if (smallViewHolder != null && smallViewHolder.getChildCount() > 0) {
                    View surfaceView = smallViewHolder.getChildAt(0);
                    Object tagObj1 = surfaceView.getTag();
                    if (tagObj1 instanceof Integer) {
                        Integer tag1 = (Integer) tagObj1;
                        uidList.add(tag1);
                    }
                }
            }
        }
        return uidList;
    }

    //隐藏视频聊天mainactionview
    public void hideVideoActionView() {
        // Instant hide through visibility only. It leaves the translations and mShowAction
        // unchanged and cancels any pending auto-hide.
        mBottomActionsContainer.setVisibility(View.GONE);
        mCameraSwitch.setVisibility(View.GONE);
        mActionScreeenSwitcher.setVisibility(View.GONE);
        mActionAdd.setVisibility(View.GONE);
        mBottomActionHintLayout.setVisibility(View.GONE);
        mHandler.removeCallbacks(mHideActionViewRunnable);
        mVideoChatGradientTopBg.setVisibility(View.GONE);
        mVideoChatGradientBottomBg.setVisibility(View.GONE);
    }

    //带动画地隐藏视频聊天mainactionview
    public void hideVideoActionViewWithAnimation() {
        // Does nothing while already hidden or while another slide is running.
        if (mShowAction && !mActionAnimating) {
            mShowAction = false;
            mActionAnimating = true;
            // The slide is the full 205 dp when the second row is expanded, and one row less (110
            // dp) when it is collapsed. For example, at density 3: 615 px expanded, and 615 − 285
            // = 330 px collapsed.
            int translationHeight = (int) (mBottomActionAnimationHeight * mDensity);
            if (!mBottomActionOpenState) {
                //当前关闭了bottom action view，则隐藏时只需要忽略掉一行操作菜单高度
                translationHeight = translationHeight - mBottomActionOpenStateTranslateHeight;
            }
            mBottomActionsContainer1.animate()
                    .translationYBy(translationHeight)
                    .setDuration(500)
                    .start();

            mBottomActionsContainer2.animate()
                    .translationYBy(translationHeight)
                    .setDuration(500)
                    .start();
            // The remote row moves 61 dp further than the buttons, so it also leaves the screen,
            // and the hint strip moves only 42 dp.
            mRemoteUserContainer1.animate()
                    .translationYBy(translationHeight + (int) (61 * mDensity))
                    .setDuration(500)
                    .start();
            ViewPropertyAnimator bottomActionHintLayoutAnimate = mBottomActionHintLayout.animate()
                    .translationYBy((int) (42 * mDensity))
                    .setDuration(500);
            // Only this animator releases the lock; all the animations share the 500 ms duration.
            bottomActionHintLayoutAnimate.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mActionAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            bottomActionHintLayoutAnimate.start();
            // The buttons outside the sliding rows are hidden at once rather than animated.
            mCameraSwitch.setVisibility(View.GONE);
            mActionScreeenSwitcher.setVisibility(View.GONE);
            mActionAdd.setVisibility(View.GONE);
            mHandler.removeCallbacks(mHideActionViewRunnable);
            mVideoChatGradientTopBg.setVisibility(View.GONE);
            mVideoChatGradientBottomBg.setVisibility(View.GONE);
        }
    }

    //显示视频聊天mainactionview
    public void showVideoActionView(boolean hideCallButtons) {
        // Instant show through visibility only, with no translation change. It schedules the 5 s
        // auto-hide, and passing true also hides the mute, camera and hang-up buttons until
        // showAnimationButton restores them.
        mBottomActionsContainer.setVisibility(View.VISIBLE);
        mBottomActionsContainer2.setVisibility(View.VISIBLE);
        mBottomActionsContainer1.setVisibility(View.VISIBLE);
        mCameraSwitch.setVisibility(View.VISIBLE);
        VideoChatCustomOperation operation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
        if (operation != null && !operation.enableVideoWindowModel()) {
            mActionScreeenSwitcher.setVisibility(View.GONE);
        } else {
            mActionScreeenSwitcher.setVisibility(View.VISIBLE);
        }
        mActionAdd.setVisibility(View.GONE);
        mVideoChatGradientTopBg.setVisibility(View.VISIBLE);
        mVideoChatGradientBottomBg.setVisibility(View.VISIBLE);
        mBottomActionHintLayout.setVisibility(View.VISIBLE);
        // Posts the auto-hide without first removing an earlier post; the hide methods remove all
        // pending ones.
        mHandler.postDelayed(mHideActionViewRunnable, 5000);
        if (hideCallButtons) {
            mMuter.setVisibility(View.GONE);
            cameraEnabler.setVisibility(View.GONE);
            mHangupView.setVisibility(View.GONE);
        }

    }

    public void showAnimationButton() {
        // Brings back the three buttons that showVideoActionView(true) hides.
        mMuter.setVisibility(View.VISIBLE);
        cameraEnabler.setVisibility(View.VISIBLE);
        mHangupView.setVisibility(View.VISIBLE);
    }

    //带动画地显示视频聊天mainactionview
    public void showVideoActionViewWithAnimation() {
        // The mirror of hideVideoActionViewWithAnimation, using the same distances in the opposite
        // direction. The views return to their earlier positions as long as mBottomActionOpenState
        // has not changed in between.
        if (!mShowAction && !mActionAnimating) {
            mShowAction = true;
            mActionAnimating = true;
            int translationHeight = (int) (mBottomActionAnimationHeight * mDensity);
            if (!mBottomActionOpenState) {
                translationHeight = translationHeight - mBottomActionOpenStateTranslateHeight;
            }
            mBottomActionsContainer1.animate()
                    .translationYBy(-translationHeight)
                    .setDuration(500)
                    .start();

            mBottomActionsContainer2.animate()
                    .translationYBy(-translationHeight)
                    .setDuration(500)
                    .start();
            mRemoteUserContainer1.animate()
                    .translationYBy(-translationHeight - (int) (61 * mDensity))
                    .setDuration(500)
                    .start();
            ViewPropertyAnimator bottomActionHintLayoutAnimate = mBottomActionHintLayout.animate()
                    .translationYBy(-(int) (42 * mDensity))
                    .setDuration(500);
            bottomActionHintLayoutAnimate.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mActionAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            bottomActionHintLayoutAnimate.start();
            mCameraSwitch.setVisibility(View.VISIBLE);
            VideoChatCustomOperation operation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
            if (operation != null && !operation.enableVideoWindowModel()) {
                mActionScreeenSwitcher.setVisibility(View.GONE);
            } else {
                mActionScreeenSwitcher.setVisibility(View.VISIBLE);
            }
            mActionAdd.setVisibility(View.GONE);
            mVideoChatGradientTopBg.setVisibility(View.VISIBLE);
            mVideoChatGradientBottomBg.setVisibility(View.VISIBLE);

            mBottomActionHintLayout.setVisibility(View.VISIBLE);

            // Restarts the 5 s countdown after which the controls slide away again.
            mHandler.postDelayed(mHideActionViewRunnable, 5000);
        }
    }

    //缩小移动本地视频窗口
    public void minifyLocalVideoView() {
        WxLog.d(TAG, "minifyLocalVideoView");
        // May be called before onActivityCreated, so the local tile is built on demand.
        if (mLocalViewContainer == null) {
            //本地视频容器尚未创建时先创建
            ensureLocalViewIsCreated();
        }
        if (mLocalViewContainer != null) {
            RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) mLocalViewContainer.getLayoutParams();
            // Corner tile of 84 × 150 dp at 10 dp from the left and 30 dp from the top; at density
            // 3 this is 252 × 450 px at (30, 90).
            frameLayoutParams.topMargin = (int) (30 * mDensity);
            frameLayoutParams.leftMargin = (int) (10 * mDensity);
            frameLayoutParams.height = (int) (150 * mDensity);
            frameLayoutParams.width = (int) (84 * mDensity);
        }
        // The surface is given the same size as its container, undoing the full-screen size set by
        // handlePsZoomAnimation.
        if (mLocalView != null) {
            ViewGroup.LayoutParams surfaceViewLayoutParams = mLocalView.getLayoutParams();
            surfaceViewLayoutParams.height = (int) (150 * mDensity);
            surfaceViewLayoutParams.width = (int) (84 * mDensity);
            mLocalView.setLayoutParams(surfaceViewLayoutParams);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the beauty pre-processor whenever it was loaded, whether or not it is running.
        if (mYuvEnhancerLoaded && mYuvEnhancer != null) {
            mIsYuvEnhancerStarted = false;
            mYuvEnhancer.StopPreProcess();
        }
        VideoChatCustomOperation operation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
        // Recycles the goods presenter under the same condition used to initialise it in
        // onCreateView.
        if (operation == null || operation.enableVideoWindowModel()) {
            VideoChatGoodsPresenter.getInstance().recycle();
        }
        super.onDestroy();
    }

    //点击美颜滤镜按钮，小窗口放大
    private void handlePsZoomAnimation() {
        // Stretches the local container and its surface to the full screen size in pixels with no
        // margins. minifyLocalVideoView returns them to corner size.
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) mLocalViewContainer.getLayoutParams();
        frameLayoutParams.topMargin = 0;
        frameLayoutParams.leftMargin = 0;
        frameLayoutParams.height = heightPixels;
        frameLayoutParams.width = widthPixels;
        ViewGroup.LayoutParams surfaceViewLayoutParams = mLocalView.getLayoutParams();
        surfaceViewLayoutParams.height = heightPixels;
        surfaceViewLayoutParams.width = widthPixels;
        mLocalViewContainer.setLayoutParams(frameLayoutParams);
        mLocalView.setLayoutParams(surfaceViewLayoutParams);
    }

    public boolean isCalling() {
        // Returns false when the fragment is detached or hosted by another activity, which
        // suppresses the toggle toasts.
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoChatActivity) {
            return ((VideoChatActivity) activity).isCalling();
        } else {
            return false;
        }

    }

    @Override
    public void onTimeUpdate(int duration) {
        if (mDuration != null) {
            // Takes whole seconds. For example, 3725 becomes "1:02:05" and 125 becomes "02:05";
            // below one hour the modulo 3600 leaves the value unchanged.
            if (duration >= 3600) {
                mDuration.setText(String.format("%d:%02d:%02d",
                        duration / 3600, (duration % 3600) / 60, duration % 60));
            } else {
                mDuration.setText(String.format("%02d:%02d",
                        (duration % 3600) / 60, duration % 60));
            }
        }
    }

    public boolean onBackPressed() {
        // Returns true only when it closed the beauty panel, so the host can skip its own back
        // handling.
        boolean handled = false;
        if (mInPsMode) {
            handlePsFinishClick();
            handled = true;
        }
        return handled;
    }

    /**
     * Reposting the hide runnable means a new message resets the 2 s timer instead of being cut
     * short by an older one.
     */
    private void showCustomToast(String toastString) {
        if (mVideoChatCustomToastTv != null) {
            mVideoChatCustomToastTv.setVisibility(View.VISIBLE);
            mVideoChatCustomToastTv.setText(toastString);
            mHandler.removeCallbacks(hideCustomToast);
            mHandler.postDelayed(hideCustomToast, 2000);
        }
    }

    /**
     * Shows or hides the camera-off cover for a uid. The work is posted to mHandler so that the
     * view changes run on its looper.
     */
    public void onUserMuteVideo(final int uid, final boolean muted) {
        WxLog.d(TAG, "onUserMuteVideo:" + VideoEngineManager.getInstance().getMainUid() + "  " + uid + "  " + muted);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The main window's cover follows whichever uid is currently main, local or
                // remote.
                if (uid == VideoEngineManager.getInstance().getMainUid()) {
                    if (muted) {
                        mUserMainViewCover.setVisibility(View.VISIBLE);
                    } else {
                        mUserMainViewCover.setVisibility(View.GONE);
                    }
                } else {
                    // In a multi-chat, only the first remote row is searched for the tile whose
                    // surface tag matches the uid.
                    if (VideoEngineManager.getInstance().isMultiChat()) {
                        if (mRemoteUserContainer1 != null && mRemoteUserContainer1.getChildCount() > 0) {
                            for (int i = 0; i < mRemoteUserContainer1.getChildCount(); i++) {
                                View smallAvator = mRemoteUserContainer1.getChildAt(i);
                                FrameLayout smallAvatorHolder = (FrameLayout) smallAvator.findViewById(R.id.small_avator_layout);
                                SurfaceView surfaceView = (SurfaceView) smallAvatorHolder.getChildAt(0);
                                Object tagObj = surfaceView.getTag();
                                if (tagObj instanceof Integer) {
                                    int currentUid = (int) tagObj;
                                    if (currentUid == uid) {
                                        View smallAvatorCover = smallAvator.findViewById(R.id.smail_avator_cover_view);
                                        if (smallAvatorCover != null) {
                                            if (muted) {
                                                smallAvatorCover.setVisibility(View.VISIBLE);
                                            } else {
                                                smallAvatorCover.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // In a one-to-one chat, every cover in the local container follows the
                        // flag, since that container holds the one small tile.
                        int childCount = mLocalViewContainer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View smallViewContainer = mLocalViewContainer.getChildAt(i);
                            if (smallViewContainer != null) {
                                View smallViewCover = smallViewContainer.findViewById(R.id.smail_avator_cover_view);
                                if (muted) {
                                    WxLog.d(TAG, "onUserMuteVideo: VISIBLE");
                                    smallViewCover.setVisibility(View.VISIBLE);
                                } else {
                                    WxLog.d(TAG, "onUserMuteVideo: GONE");
                                    smallViewCover.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //请求多人视频聊天
        if (requestCode == SELECT_MULTI_VIDEO_CHAT_MEMBER && data != null) {
            final ArrayList<String> newSelectedIdList = data.getStringArrayListExtra("contactList");
            if (newSelectedIdList != null) {
                WxLog.d(TAG, "onActivityResult:" + newSelectedIdList.toString());
            }
            VideoChatPresenter.getInstance().setIMkit(mIMKit);
            //如果当前视频聊天还不是多人聊天
            if (!VideoEngineManager.getInstance().isMultiChat()) {
                IWxCallback createVideoRoom = new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // Only a single WxTribe result is used; any other success payload leaves
                        // the call unchanged.
                        if (objects != null && objects.length == 1 && objects[0] instanceof WxTribe) {
                            WxTribe wxTribe = (WxTribe) objects[0];
                            long tribeId = wxTribe.getTribeId();
                            VideoEngineManager.getInstance().setTribeId(tribeId);
                            VideoChatPresenter.getInstance().sendChangeToRoomMsg(channelId, getActivity().getIntent().getStringExtra("EXTRA_TARGET_ID"), tribeId);
                            VideoChatPresenter.getInstance().sendMultiChatInvite(channelId, newSelectedIdList, "title", "introduction", tribeId);
                            // Posted so that the flag change and the view rebuild run on
                            // mHandler's looper after the callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoEngineManager.getInstance().setIsMultiChat(true);
                                    updateMultiVideoChatView();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String infos) {
                        WxLog.d(TAG, "createVideoRoom onerror");
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                };
                VideoChatPresenter.getInstance().createVideoRoom(mIMKit, newSelectedIdList, createVideoRoom);
            } else {
                // An existing room reuses its tribe id, and the tiles are rebuilt right away.
                VideoChatPresenter.getInstance().sendMultiChatInvite(channelId, newSelectedIdList, "title", "introduction", VideoEngineManager.getInstance().getTribeId());
                VideoEngineManager.getInstance().setIsMultiChat(true);
                updateMultiVideoChatView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the two remote rows from VideoChatPresenter's member list, every member except the
     * main uid, with up to five tiles per row. Tiles are added or removed to match the count, then
     * rebound in list order with their canvas, uid tag and, for invited members, a cancel button.
     */
    public void updateMultiVideoChatView() {
        // In a multi-chat, the small local tile is hidden because the local user appears as a
        // remote-row tile instead.
        if (VideoEngineManager.getInstance().isMultiChat()) {
            if (mLocalViewContainer != null) {
                mLocalViewContainer.setVisibility(View.GONE);
            }
            if (mLocalView != null) {
                mLocalView.setVisibility(View.GONE);
            }
        }
        showVideoActionView(false);


        final List<VideoChatRoomMember> videoChatRoomMemberList = VideoChatPresenter.getInstance().getVideoChatRoomMemberList();
        // Nothing is laid out for one member or fewer, and the rows keep whatever they held.
        if (videoChatRoomMemberList != null && videoChatRoomMemberList.size() > 1) {
            int totalSize = videoChatRoomMemberList.size();
            WxLog.d(TAG, "totalSize:" + totalSize);
            mRemoteUserContainer1.setVisibility(View.VISIBLE);
            if (totalSize > 5) {
                mRemoteUserContainer2.setVisibility(View.VISIBLE);
            } else {
                mRemoteUserContainer2.setVisibility(View.GONE);
            }
            int existRemoteUserContainer1ChildCount = mRemoteUserContainer1.getChildCount();
            //第一行填满时所处理到的成员下标，第二行从其后开始
            int firstRowLastIndex = 0;
            //第一行只可以显示五个
            if (existRemoteUserContainer1ChildCount <= 5) {
                // Row one needs totalSize − 1 tiles, capped at 5. For example, with 7 members and
                // 2 existing tiles, min(3, 4) = 3 are added; with 3 members and 4 tiles the result
                // is negative and nothing is added.
                int extraCount = Math.min(5 - existRemoteUserContainer1ChildCount, totalSize - 1 - existRemoteUserContainer1ChildCount);
                WxLog.d(TAG, "extraCount:" + extraCount);
                for (int i = 0; i < extraCount; i++) {
                    SurfaceView surfaceView = VideoEngineManager.getInstance().CreateRendererView(getActivity().getApplicationContext());
                    surfaceView.setZOrderOnTop(true);
                    surfaceView.setZOrderMediaOverlay(true);
                    // Remote tiles swap with the main window the same way as the local tile, but
                    // without redrawing covers.
                    surfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mInPsMode) {
                                Object tagObj = v.getTag();
                                if (tagObj instanceof Integer) {
                                    Integer tag = (Integer) tagObj;
                                    v.setTag(VideoEngineManager.getInstance().getMainUid());
                                    VideoEngineManager.getInstance().exchangeVideoWindow(tag);
                                }
                            }

                        }
                    });
                    View smailAvatorLayout = mLayoutInflater.inflate(R.layout.aliwx_video_chat_small_avatar_layout, mRemoteUserContainer1, false);
                    FrameLayout smallAvator = (FrameLayout) smailAvatorLayout.findViewById(R.id.small_avator_layout);
                    smallAvator.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSmallAvatorWidth, mSmallAvatorHeight);
                    layoutParams.rightMargin = (int) (4 * mDensity);
                    mRemoteUserContainer1.addView(smailAvatorLayout, layoutParams);
                }
                //移除远端用户窗口，当新进入房间的用户人数小于原先的
                if (totalSize - 1 < existRemoteUserContainer1ChildCount) {
                    for (int k = existRemoteUserContainer1ChildCount - 1; k >= totalSize - 1; k--) {
                        View smallAvator = mRemoteUserContainer1.getChildAt(k);
                        FrameLayout smallAvatorHolder = (FrameLayout) smallAvator.findViewById(R.id.small_avator_layout);
                        SurfaceView surfaceView = (SurfaceView) smallAvatorHolder.getChildAt(0);
                        Object uidObj = surfaceView.getTag();
                        int uid = 0;
                        if (uidObj instanceof Integer) {
                            uid = (int) uidObj;
                        }
                        // Before a tile is dropped, its uid is rebound to a null view and removed
                        // from the canvas map, so the engine stops rendering into the removed
                        // surface.
                        if (uid != 0) {
                            //取消该成员视频渲染
                            VideoCanvas videoCanvas = (VideoCanvas) VideoEngineManager.getInstance().getVideoCanvasMap().get(uid);
                            if (videoCanvas == null) {
                                videoCanvas = new VideoCanvas(null, 1, uid);
                            } else {
                                videoCanvas.uid = uid;
                                videoCanvas.view = null;
                            }
                            if (uid == VideoEngineManager.getInstance().getLocalUid()) {
                                VideoEngineManager.getInstance().setupLocalVideo(videoCanvas);
                            } else {
                                VideoEngineManager.getInstance().setupRemoteVideo(videoCanvas);
                            }
                            VideoEngineManager.getInstance().getVideoCanvasMap().remove(uid);
                        }
                        mRemoteUserContainer1.removeViewAt(k);
                    }
                }
                // Members are walked in list order, skipping the main uid, and each takes the next
                // tile. A canvas already in the map is reused with its view updated.
                int curRemoteContainerIndex = 0;
                for (int j = 0; j < totalSize; j++) {
                    final VideoChatRoomMember videoChatRoomMember = videoChatRoomMemberList.get(j);
                    int uid = videoChatRoomMember.getUid();
                    if (uid != VideoEngineManager.getInstance().getMainUid()) {
                        final View smallAvatorContainer = mRemoteUserContainer1.getChildAt(curRemoteContainerIndex);
                        curRemoteContainerIndex++;
                        FrameLayout smallAvator = (FrameLayout) smallAvatorContainer.findViewById(R.id.small_avator_layout);
                        SurfaceView surfaceView = (SurfaceView) smallAvator.getChildAt(0);
                        VideoCanvas videoCanvas = (VideoCanvas) VideoEngineManager.getInstance().getVideoCanvasMap().get(uid);
                        if (videoCanvas == null) {
                            videoCanvas = new VideoCanvas(surfaceView, 1, uid);
                        } else {
                            videoCanvas.uid = uid;
                            videoCanvas.view = surfaceView;
                        }
                        if (uid == VideoEngineManager.getInstance().getLocalUid()) {
                            surfaceView.setTag(uid);
                            VideoEngineManager.getInstance().setupLocalVideo(videoCanvas);
                        } else {
                            VideoEngineManager.getInstance().setupRemoteVideo(videoCanvas);
                            surfaceView.setTag(uid);
                        }
                        View cancelLayout = smallAvatorContainer.findViewById(R.id.remote_cancel_layout);
                        // Invited members show a cancel button, which sends the cancel message and
                        // removes the tile directly without rebinding any canvas.
                        if (videoChatRoomMember.isInviting()) {
                            cancelLayout.setVisibility(View.VISIBLE);
                            cancelLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VideoChatPresenter.getInstance().sendMultiChatCancelMemberMsg(channelId, videoChatRoomMember.getAccount());
                                    mRemoteUserContainer1.removeView(smallAvatorContainer);
                                }
                            });
                        } else {
                            cancelLayout.setVisibility(View.GONE);
                        }
                        // Stops when five tiles are filled or all tiles in the row are used, and
                        // records the member index so that row two starts after it.
                        // firstRowLastIndex stays 0 if neither happens.
                        if (curRemoteContainerIndex == 5 || curRemoteContainerIndex == mRemoteUserContainer1.getChildCount()) {
                            firstRowLastIndex = j;
                            break;
                        }
                    }
                }
            }
            int existRemoteUserContainer2ChildCount = mRemoteUserContainer2.getChildCount();
            //第二行可以显示5个
            if (existRemoteUserContainer2ChildCount <= 5) {
                if (totalSize > 5) {
                    // Row two holds totalSize − 6 tiles, capped at 5. For example, with 7 members
                    // and no existing tiles, min(5, 1) = 1.
                    int extraCount = Math.min(5 - existRemoteUserContainer2ChildCount, totalSize - 1 - 5 - existRemoteUserContainer2ChildCount);
                    WxLog.d(TAG, "extraCount2:" + extraCount);
                    for (int i = 0; i < extraCount; i++) {
                        SurfaceView surfaceView = VideoEngineManager.getInstance().CreateRendererView(getActivity().getApplicationContext());
                        surfaceView.setZOrderOnTop(true);
                        surfaceView.setZOrderMediaOverlay(true);
                        surfaceView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mInPsMode) {
                                    Object tagObj = v.getTag();
                                    if (tagObj instanceof Integer) {
                                        Integer tag = (Integer) tagObj;
                                        v.setTag(VideoEngineManager.getInstance().getMainUid());
                                        VideoEngineManager.getInstance().exchangeVideoWindow(tag);
                                    }
                                }

                            }
                        });
                        // Inflated against row one only for layout parameters; the tile is added
                        // to row two with its own LinearLayout parameters.
                        View smailAvatorLayout = mLayoutInflater.inflate(R.layout.aliwx_video_chat_small_avatar_layout, mRemoteUserContainer1, false);
                        FrameLayout smallAvator = (FrameLayout) smailAvatorLayout.findViewById(R.id.small_avator_layout);
                        smallAvator.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mSmallAvatorWidth, mSmallAvatorHeight);
                        layoutParams.rightMargin = (int) (4 * mDensity);
                        mRemoteUserContainer2.addView(smailAvatorLayout, layoutParams);
                    }
                    //移除远端用户窗口，当新进入房间的用户人数小于原先的
                    if (totalSize - 1 - 5 < existRemoteUserContainer2ChildCount) {
                        for (int k = existRemoteUserContainer2ChildCount - 1; k >= totalSize - 5 - 1; k--) {
                            View smallAvator = mRemoteUserContainer2.getChildAt(k);
                            FrameLayout smallAvatorHolder = (FrameLayout) smallAvator.findViewById(R.id.small_avator_layout);
                            SurfaceView surfaceView = (SurfaceView) smallAvatorHolder.getChildAt(0);
                            Object uidObj = surfaceView.getTag();
                            int uid = 0;
                            if (uidObj instanceof Integer) {
                                uid = (int) uidObj;
                            }
                            if (uid != 0) {
                                //取消该成员视频渲染
                                VideoCanvas videoCanvas = (VideoCanvas) VideoEngineManager.getInstance().getVideoCanvasMap().get(uid);
                                if (videoCanvas == null) {
                                    videoCanvas = new VideoCanvas(null, 1, uid);
                                } else {
                                    videoCanvas.uid = uid;
                                    videoCanvas.view = null;
                                }
                                if (uid == VideoEngineManager.getInstance().getLocalUid()) {
                                    VideoEngineManager.getInstance().setupLocalVideo(videoCanvas);
                                } else {
                                    VideoEngineManager.getInstance().setupRemoteVideo(videoCanvas);
                                }
                                VideoEngineManager.getInstance().getVideoCanvasMap().remove(uid);
                            }
                            mRemoteUserContainer2.removeViewAt(k);
                        }
                    }
                    int curRemoteContainerIndex = 0;
                    // Continues from the member after the last one placed in row one.
                    for (int j = firstRowLastIndex + 1; j < totalSize; j++) {
                        VideoChatRoomMember videoChatRoomMember = videoChatRoomMemberList.get(j);
                        int uid = videoChatRoomMember.getUid();
                        if (uid != VideoEngineManager.getInstance().getMainUid()) {
                            View smallAvatorContainer = mRemoteUserContainer2.getChildAt(curRemoteContainerIndex);
                            curRemoteContainerIndex++;
                            FrameLayout smallAvator = (FrameLayout) smallAvatorContainer.findViewById(R.id.small_avator_layout);
                            SurfaceView surfaceView = (SurfaceView) smallAvator.getChildAt(0);
                            VideoCanvas videoCanvas = (VideoCanvas) VideoEngineManager.getInstance().getVideoCanvasMap().get(uid);
                            if (videoCanvas == null) {
                                videoCanvas = new VideoCanvas(surfaceView, 1, uid);
                            } else {
                                videoCanvas.uid = uid;
                                videoCanvas.view = surfaceView;
                            }
                            if (uid == VideoEngineManager.getInstance().getLocalUid()) {
                                surfaceView.setTag(uid);
                                VideoEngineManager.getInstance().setupLocalVideo(videoCanvas);
                            } else {
                                VideoEngineManager.getInstance().setupRemoteVideo(videoCanvas);
                                surfaceView.setTag(uid);
                            }
                            if (curRemoteContainerIndex == 5 || curRemoteContainerIndex == mRemoteUserContainer2.getChildCount()) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onGoodsUpdate(final String name, final String price, final String picUrl, final String itemUrl) {
        // Posted to mHandler so the goods card is updated on its looper. getView must be non-null
        // when this runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WxLog.d(TAG, "onGoodsUpdate:" + name + " " + price + " " + picUrl + " " + itemUrl);
                // The card's views and close listener are looked up once; closing only hides the
                // card until the next update.
                if (mGoodsLayout == null) {
                    mGoodsLayout = getView().findViewById(R.id.goods_layout);
                    mGoodsPicIv = (RoundedImageView) mGoodsLayout.findViewById(R.id.goods_pic_iv);
                    mGoodsNameTv = (TextView) mGoodsLayout.findViewById(R.id.goods_name_tv);
                    mGoodsPriceTv = (TextView) mGoodsLayout.findViewById(R.id.goods_price_tv);
                    mGoodsCloseIv = (ImageView) mGoodsLayout.findViewById(R.id.goods_close_iv);
                    mGoodsCloseIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UTWrapper.controlClick("VideoChat", "closedfc");
                            mGoodsLayout.setVisibility(View.GONE);
                        }
                    });
                }
                mGoodsLayout.setVisibility(View.VISIBLE);
                // The click listener is replaced on each update so that it uses the latest
                // itemUrl.
                mGoodsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UTWrapper.controlClick("VideoChat", "openfc");
                        VideoChatCustomOperation operation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
                        // A custom operation can take the URL by returning true; otherwise the
                        // built-in web page opens. Either way, the activity then switches screens.
                        if (operation == null || !operation.clickTaobaoItemUrl(itemUrl)) {
                            Intent intent = new Intent(getActivity(), CustomHybridActivity.class);
                            intent.putExtra("EXTRA_TITLE", "商品详情");
                            intent.putExtra("EXTRA_URL", itemUrl);
                            startActivity(intent);
                        }
                        FragmentActivity activity = getActivity();
                        if (activity instanceof VideoChatActivity) {
                            ((VideoChatActivity) activity).handleSwitchScreen();
                        }
                    }
                });
                mGoodsNameTv.setText(name);
                mGoodsPriceTv.setText(price);
                mGoodsPicIv.setEnable(true);
                // If the picture fails to load, the default head image is shown.
                mGoodsPicIv.setIMErrorImageResId(R.drawable.aliwx_head_default);
                mGoodsPicIv.setImageViewUrl(picUrl);
            }
        });

    }

    /**
     * Copies the activity's mute and camera state onto the checkboxes without toasts.
     * muteAllRemoteAudioStreams is called directly because setChecked calls the listener only when
     * the value changes.
     */
    public void setCameraActionButton() {
        mManualCameraCheck = true;
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoChatActivity) {
            boolean mutes = ((VideoChatActivity) activity).isMutes();
            mMuter.setChecked(mutes);
            VideoEngineManager.getInstance().muteAllRemoteAudioStreams(mutes);
            boolean disablesCamera = ((VideoChatActivity) activity).isDisablesCamera();
            cameraEnabler.setChecked(disablesCamera);
        }
    }
}
