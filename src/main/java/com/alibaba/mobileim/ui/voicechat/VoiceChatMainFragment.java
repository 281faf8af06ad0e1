/*
 * The fragment builds the main voice-call screen. It shows the peer's avatar over a blurred copy
 * of it, the nick and the elapsed time, all read from the host activity's intent and the engine's
 * time callback, along with controls for mute, speakerphone, minimizing and hanging up. The
 * toggles apply their state to VideoEngineManager and, while a call is active, flash a status text
 * that hides itself after 2 seconds. onViewCreated copies the mute and hands-free state back from
 * VoiceChatActivity so that a recreated view matches the call. Minimize and hang up are delegated
 * to VoiceChatActivity, and the HideActionButton argument keeps the call controls hidden until
 * showAnimationButton runs.
 */
package com.alibaba.mobileim.ui.voicechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.ui.videochat.VideoChatActivity;
import com.alibaba.mobileim.ui.videochat.VideoChatUtils;
import com.alibaba.mobileim.ui.videochat.VideoEngineManager;
import com.alibaba.mobileim.ui.videochat.VideoTimeUpdateListener;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomManager;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomOperation;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.videochat.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class VoiceChatMainFragment extends Fragment implements VideoTimeUpdateListener
{
	/**
	 * Argument key; when true, the mute, speaker and hang-up controls start hidden, while the
	 * minimize switcher is unaffected.
	 */
	public static final String HIDE_ACTION_BUTTON = "HideActionButton";

	private final static String TAG = "VoiceChatMainFragment";
	private TextView mDuration;
	private CheckBox muter;
	private CheckBox actionHandFree;
	private View mActionScreeenSwitcher;
	private TextView mVideoChatCustomToastTv;
	private LayoutInflater mLayoutInflater;
	private View mActionHangupLayout;
	private UserContext mUserContext;
	private YWIMKit mIMKit;
	private String mTargetUid;
	private String channelId;
	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * fragment; it is used only to schedule hideCustomToast.
	 */
	private Handler mHandler = new Handler();

	private Runnable hideCustomToast = new Runnable
			() {
		@Override
		public void run() {
			if (mVideoChatCustomToastTv != null) {
				mVideoChatCustomToastTv.setVisibility(View.GONE);
			}
		}
	};

	public static VoiceChatMainFragment newInstance(){
		return new VoiceChatMainFragment();
	}

	/**
	 * The bundle becomes the fragment's arguments, and initVideoViews reads HIDE_ACTION_BUTTON
	 * from it.
	 */
	public static VoiceChatMainFragment newInstance(Bundle bundle){
		VoiceChatMainFragment fragment = new VoiceChatMainFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater
									 inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.aliwx_voice_chat_main_action_layout, container, false);
		mLayoutInflater = getActivity().getLayoutInflater();
		// All call details come from the host activity's intent extras; the IM kit is looked up
		// only when a user context is present, and a non-null target id is reduced with
		// AccountUtils.getShortUserID.
		mUserContext = (UserContext) (getActivity().getIntent().getParcelableExtra("user_context"));
		channelId = getActivity().getIntent().getStringExtra("EXTRA_CHANNEL_ID");
		if(mUserContext != null) {
			mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
		}
		mTargetUid = getActivity().getIntent().getStringExtra("EXTRA_TARGET_ID");
		if(mTargetUid != null) {
			mTargetUid = AccountUtils.getShortUserID(mTargetUid);
		}
		initVideoViews(fragment);
		WxLog.d(TAG, "onCreateView");

		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle
			savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restores the toggles from VoiceChatActivity. setChecked fires the listeners only when
		// the state changes, and then it repeats the engine call and analytics and shows a toast
		// if a call is in progress.
		FragmentActivity activity = getActivity();
		if (activity instanceof VoiceChatActivity) {
			VoiceChatActivity tempActivity = (VoiceChatActivity) activity;
			WxLog.d(TAG, "voice state:" + tempActivity.isMutes() + "  " + tempActivity.isHandFree());
			muter.setChecked(tempActivity.isMutes());
			actionHandFree.setChecked(tempActivity.isHandFree());
		}
	}

	/**
	 * Runs from onCreateView, so getActivity() and its intent must be available; it wires every
	 * control and registers this fragment for time updates.
	 */
	void initVideoViews(final View fragment)
	{
		// 静音
		muter = (CheckBox) fragment.findViewById(R.id.action_muter);
		muter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				WxLog.d(TAG, "onCheckedChanged mutes:" + b);
				// Checked means muted: the pressed icon is shown and the toast appears only during
				// a call. The engine receives the new state in both branches.
				if (b) {
					compoundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_mute_pressed, 0, 0);
					if (isCalling()) {
						showCustomToast(getResources().getString(R.string.video_mute));
					}
					UTWrapper.controlClick("", "VoiceCall_Mute");
				} else {
					compoundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_video_chat_mute, 0, 0);
					if (isCalling()) {
						showCustomToast(getResources().getString(R.string.video_cancel_mute));
					}
					UTWrapper.controlClick("", "VoiceCall_CancelMute");
				}
				VideoEngineManager.getInstance().muteLocalAudioStream(b);
			}
		});
		// Sets the starting state; the listener runs here only if the layout had the box checked.
		muter.setChecked(false);

		actionHandFree = (CheckBox) fragment.findViewById(R.id.action_hand_free);
		actionHandFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					compoundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_voice_chat_handfree_pressed, 0, 0);
					if (isCalling()) {
						showCustomToast(getString(R.string.open_handsfree));
					}
					UTWrapper.controlClick("", "VoiceCall_Speaker");
				} else {
					compoundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_voice_chat_handfree, 0, 0);
					if (isCalling()) {
						showCustomToast(getString(R.string.close_handsfree));
					}
					UTWrapper.controlClick("", "VoiceCall_CloseSpeaker");
				}
				VideoEngineManager.getInstance().setEnableSpeakerphone(b);
			}
		});
		actionHandFree.setChecked(false);

		mActionScreeenSwitcher = fragment.findViewById(R.id.action_screeen_switcher);
		// The click does nothing unless the host is a VoiceChatActivity.
		mActionScreeenSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof VoiceChatActivity) {
					VoiceChatActivity tempActivity = (VoiceChatActivity) activity;
					UTWrapper.controlClick("VideoChat", "minwindow");
					tempActivity.handleSwitchScreen();
				}
			}
		});
		VideoChatCustomOperation videoChatCustomOperation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
		// The switcher is hidden only when a custom operation exists and disables window mode;
		// with no custom operation it stays visible.
		if(videoChatCustomOperation != null) {
			if (!videoChatCustomOperation.enableVideoWindowModel()) {
				mActionScreeenSwitcher.setVisibility(View.GONE);
			}
		}

		mActionHangupLayout = fragment.findViewById(R.id.action_hangup_layout);
		// The hang-up click posts the finish notification before handleHangup, and the analytics
		// click is recorded whatever the host is.
		mActionHangupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof VoiceChatActivity) {
					((VoiceChatActivity) activity).showNotificationAndFinish(getString
							(R.string.audio_chat_finish));
					((VoiceChatActivity) activity).handleHangup();
				}
				UTWrapper.controlClick("", "VoiceCall_HangUp");
			}
		});
		if(getArguments() != null && getArguments().getBoolean(HIDE_ACTION_BUTTON,false)) {
			muter.setVisibility(View.GONE);
			actionHandFree.setVisibility(View.GONE);
			mActionHangupLayout.setVisibility(View.GONE);
		}

		mDuration = (TextView) fragment.findViewById(R.id.stat_time);
		mVideoChatCustomToastTv = (TextView) fragment.findViewById(R.id.video_chat_custom_toast_tv);

		final ImageView headBgIv = (ImageView)fragment.findViewById(R.id.head_bg_iv);
		String headUrl = getActivity().getIntent().getStringExtra("VideoChatAvatarUrl");
		RoundedImageView headIv = (RoundedImageView)fragment.findViewById(R.id.head_iv);
		headIv.setDefaultImageResId(R.drawable.aliwx_head_default);
		headIv.setIMErrorImageResId(R.drawable.aliwx_head_default);
		// When the avatar loads as a bitmap, a blurred version becomes the background; other
		// drawable types leave the background unchanged.
		headIv.setSuccListener(new BaseImageLoadFeature.LoadSuccListener() {
			@Override
			public void onSuccess(ImageView pView, String pImageUrl, Drawable pDrawable,
								  boolean pSucc, Object... pExParams) {
				WxLog.d(TAG, "onSuccess:" + pDrawable);
				if (pDrawable instanceof BitmapDrawable) {
					Bitmap blurBitmap = VideoChatUtils.fastBlur(((BitmapDrawable)pDrawable).getBitmap(), 20);
					if(blurBitmap != null && headBgIv != null) {
						WxLog.d(TAG, "onSuccess blurBitmap:" + blurBitmap);
						headBgIv.setImageBitmap(blurBitmap);
					}
				}
			}
		});
		headIv.setImageViewUrl(headUrl);
		String name = getActivity().getIntent().getStringExtra("VideoChatNick");
		TextView nameTv = (TextView)fragment.findViewById(R.id.name_tv);
		nameTv.setText(name);

		VideoEngineManager.getInstance().setVideoTimeUpdateListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle
										  savedInstanceState) {
		WxLog.d(TAG, "onActivityCreated");
		FragmentActivity activity = getActivity();
		// The host is checked against VideoChatActivity here, not VoiceChatActivity, and both
		// hooks run before the superclass call.
		if (activity instanceof VideoChatActivity) {
			VideoChatActivity tempActivity = (VideoChatActivity) activity;
			tempActivity.handleZoomView();
			tempActivity.handleOnActivityCreated();
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Requires the view to exist, since mActionScreeenSwitcher is assigned only in initVideoViews.
	 */
	public void hideVideoActionView() {
		mActionScreeenSwitcher.setVisibility(View.GONE);
	}

	/**
	 * Uses the same visibility rule as initVideoViews: visible unless a custom operation disables
	 * window mode.
	 */
	public void showVideoActionView() {
		VideoChatCustomOperation videoChatCustomOperation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
		if(videoChatCustomOperation != null) {
			if (videoChatCustomOperation.enableVideoWindowModel()) {
				mActionScreeenSwitcher.setVisibility(View.VISIBLE);
			} else {
				mActionScreeenSwitcher.setVisibility(View.GONE);
			}
		}else {
			mActionScreeenSwitcher.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false when the fragment is detached or hosted by anything other than
	 * VoiceChatActivity, and that suppresses the toggle toasts.
	 */
	public boolean isCalling() {
		boolean count = false;
		FragmentActivity activity = getActivity();
		if (activity instanceof VoiceChatActivity) {
			count = ((VoiceChatActivity) activity).isCalling();
		}
		return count;
	}

	@Override
	public void onTimeUpdate(int time) {
		if (mDuration != null) {
			if (time >= 3600) {
				mDuration.setText(String.format("%d:%02d:%02d", time / 3600,
						time % 3600 / 60, time % 60));
			} else {
				mDuration.setText(String.format("%02d:%02d", time % 3600 / 60, time % 60));
			}
		}
	}

	/**
	 * Always reports the back press as not handled by the fragment.
	 */
	public boolean onBackPressed(){
		return false;
	}

	/**
	 * Cancelling the pending hide first means quick repeated toggles keep the text visible for 2 s
	 * after the latest one.
	 */
	private void showCustomToast(String toastText) {
		if(mVideoChatCustomToastTv != null) {
			mVideoChatCustomToastTv.setVisibility(View.VISIBLE);
			mVideoChatCustomToastTv.setText(toastText);
			mHandler.removeCallbacks(hideCustomToast);
			mHandler.postDelayed(hideCustomToast, 2000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		WxLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Undoes HIDE_ACTION_BUTTON. The null check covers the case before initVideoViews has run;
	 * mActionHangupLayout is assigned in that same method, so it is set whenever the checked
	 * fields are.
	 */
	public void showAnimationButton(){
		if(muter != null && actionHandFree != null) {
			muter.setVisibility(View.VISIBLE);
			actionHandFree.setVisibility(View.VISIBLE);
			mActionHangupLayout.setVisibility(View.VISIBLE);
		}
	}
}
