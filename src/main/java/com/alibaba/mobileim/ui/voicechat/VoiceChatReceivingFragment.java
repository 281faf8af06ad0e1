/*
 * Runs the callee's incoming-call screen inside VoiceChatActivity. onCreateView takes the caller's
 * nick from the host intent and loads the avatar after 800 ms, with a blurred copy as the
 * background. It then schedules a looping ringtone at 1.5 s and a 60 s no-answer timeout.
 * Accepting, declining on mobile data and destruction all pass through stopReceivingPlayer, which
 * stops the ringtone and cancels both pending runnables. A rejection reaches the caller as a 12003
 * message sent through the activity.
 */
package com.alibaba.mobileim.ui.voicechat;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.ui.videochat.VideoChatUtils;
import com.alibaba.openim.videochat.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatReceivingFragment extends Fragment {

	private static final String TAG = "VoiceChatReceivingFragment";
	private ImageView mCallingHeadBgIv;
	private RoundedImageView mCallingHeadIv;
	private MediaPlayer mMediaPlayer;

	/**
	 * 单独创建Fragment部分
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static VoiceChatReceivingFragment createInstance() {
		VoiceChatReceivingFragment fragment = new VoiceChatReceivingFragment();
		return fragment;
	}

	public VoiceChatReceivingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View videoChatView = inflater.inflate(R.layout.aliwx_voice_chat_receiving_layout, container, false);
		initVideoReceivingView(videoChatView);
		WxLog.d(TAG, "onCreateView");
        return videoChatView;
	}

	@SuppressWarnings("deprecation")
	private void initVideoReceivingView(View mRootView) {

		mCallingHeadIv = (RoundedImageView) mRootView.findViewById(R.id.calling_head_iv);
		mCallingHeadBgIv = (ImageView) mRootView.findViewById(R.id.calling_head_bg_iv);
		TextView mCallerNicknameTv = (TextView) mRootView.findViewById(R.id.caller_name_tv);
		// A missing VideoChatNick extra gives null, which setText shows as empty text.
		String nick = this.getActivity().getIntent().getStringExtra("VideoChatNick");
		mCallerNicknameTv.setText(nick);

		final String avatarUrl = (String) this.getActivity().getIntent().getStringExtra("VideoChatAvatarUrl");
		if (!TextUtils.isEmpty(avatarUrl)) {
			// Skipped when no URL is given. On success only a BitmapDrawable is blurred, via
			// fastBlur with argument 20, into the background view. Other drawable types leave the
			// background unchanged.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCallingHeadIv.setEnable(true);
					mCallingHeadIv.setDefaultImageResId(R.drawable.aliwx_head_default);
					mCallingHeadIv.setIMErrorImageResId(R.drawable.aliwx_head_default);
					mCallingHeadIv.setSuccListener(new BaseImageLoadFeature.LoadSuccListener(){
						@Override
						public void onSuccess(final ImageView view, String imgUrl,
								Drawable drawable, boolean isCache, Object... extraInfo) {
							if (drawable instanceof BitmapDrawable) {
								Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
								Bitmap newBmp = VideoChatUtils.fastBlur(bmp, 20);
								if(newBmp != null && mCallingHeadBgIv != null) {
									mCallingHeadBgIv.setImageBitmap(newBmp);
								}
							}
						}

					});
					mCallingHeadIv.setImageViewUrl(avatarUrl);
				}
			}, 800);
		}

		TextView acceptTextview = (TextView) mRootView.findViewById(R.id.voice_chat_accept_tv);
		acceptTextview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				//网络连通性弹框提示
				WXType.WXCommuType type = HttpChannel.getInstance()
						.getCommuType();
				// wap and net connection types count as mobile data, so the user must confirm
				// before joining. "No" sends the rejection and finishes the activity. Any other
				// type joins at once.
				if (type == WXType.WXCommuType.commu_wap
						|| type == WXType.WXCommuType.commu_net) {
					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(
							getActivity());
					builder.setMessage("当前处于移动流量中是否继续")
							.setCancelable(false)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int arg1) {
									// 执行接受方法
									getVoiceActivity().handleAcceptAndJoin();
									dlg.cancel();
									// Stopping the ringtone after acting also cancels the
									// no-answer timeout, so it cannot fire on an accepted call.
									stopReceivingPlayer();
								}



							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dlg, int arg1) {
									dlg.cancel();
									handleReject();
									getVoiceActivity().handleFinish();
									stopReceivingPlayer();
								}
							});
					builder.create().show();
				} else {
					getVoiceActivity().handleAcceptAndJoin();
					stopReceivingPlayer();
				}

			}
		});
		// Ringtone after 1500 ms. After 60 000 ms without an answer, the activity shows a notice
		// and finishes.
		mHandler.postDelayed(mStartCallMediaPlayer, 1500);

		mHandler.postDelayed(receiveNoResponseTimeout,60000L);//1分钟没有接听，主动取消
	}

	/**
	 * A field initializer, so it exists before onCreateView posts to it. It binds to the looper of
	 * the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 取消视频通话
	 */
	private void handleCancelVideoChat() {
		getVoiceActivity().sendVideoChatRefusedMsg();// 发送被叫进行拒绝的状态信息
		getVoiceActivity().handleFinish();
	}

	private Runnable receiveNoResponseTimeout = new Runnable() {

		@Override
		public void run() {
			// Skips when the fragment is detached or its activity is already finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				getVoiceActivity().showNotificationAndFinish("接听超时");
			}
		}
	};
	
	/**
	 * Null when the fragment is detached or hosted by an activity of another type.
	 */
	private VoiceChatActivity getVoiceActivity() {
		FragmentActivity activity = getActivity();
		if (activity instanceof VoiceChatActivity) {
			return (VoiceChatActivity) activity;
		}
		return null;
	}

	private Runnable mStartCallMediaPlayer = new Runnable() {
		@Override
		public void run() {
			try {
				// MediaPlayer.create returns null when the resource can't be prepared. Any
				// exception leaves mMediaPlayer null, so stopReceivingPlayer skips it.
				mMediaPlayer = MediaPlayer.create(getActivity(),R.raw.aliwx_video_chat_receiving);
				if (mMediaPlayer != null) {
					mMediaPlayer.setLooping(true);
					mMediaPlayer.start();
				}
				WxLog.d(TAG, "start MediaPlayer");
				
			} catch (Throwable e) {
				mMediaPlayer = null;
				e.printStackTrace();
			}
		}
	};

	/**
	 * Errors from stop or release are ignored, so both pending runnables are always removed
	 * afterwards.
	 */
	public void stopReceivingPlayer() {
		try {
			if (mMediaPlayer!= null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}

		} catch (Throwable e) {
		}
		mHandler.removeCallbacks(mStartCallMediaPlayer);
		mHandler.removeCallbacks(receiveNoResponseTimeout);
	}

	/**
	 * 拒绝时发个消息
	 */
	public void handleReject() {
		YWCustomMessageBody customMessageBody = new YWCustomMessageBody();
		JSONObject jsonObject = new JSONObject();
		// Same extra that the banner's launch intent fills with the room id, so the caller can
		// match the rejection to its call.
		String roomId = getActivity().getIntent().getStringExtra("EXTRA_CHANNEL_ID");
		try {
			jsonObject.put("customType", "12003");
			jsonObject.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		customMessageBody.setTransparentFlag(1);
		customMessageBody.setContent(jsonObject.toString());
		customMessageBody.setSummary("已拒绝");

		YWMessage message = YWMessageChannel.createInternalCustomMessage(customMessageBody);
		message.setNeedSave(true);
		getVoiceActivity().sendMessage(message);
		UTWrapper.controlClick("VideoChat", "rejectcall");
	}

	@Override
	public void onDestroy() {
		WxLog.d(TAG, "onDestroy");
		mHandler.removeCallbacks(mStartCallMediaPlayer);
		stopReceivingPlayer();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		if (getVoiceActivity() != null) {
			// Runs once the host activity exists, and the type check skips hosts that are not
			// VoiceChatActivity.
			getVoiceActivity().showNotification("请用听筒接听");
		}
		super.onActivityCreated(savedInstanceState);
	}
}
