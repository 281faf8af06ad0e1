/*
 * Drives hold-to-talk voice recording for a chat button. A long click shows the record dialog,
 * which is inflated only on first use, and starts a ChattingRecorder. Finger moves switch the
 * dialog between its normal, cancel and move-away states, and release either cancels or stops the
 * recording. The recorder reports through mRecordCallback, which posts all UI work to the handler:
 * recordRefresh updates the countdown and the hit rectangles, and recordImageRefresh and
 * recordImageFakeRefresh animate the volume icon. A successful result becomes an audio message
 * passed to the IRecordCallback, while an error shows the too-short hint and blocks new presses
 * until the hint hides. Call addRecordButton before use and recycle when done.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.common.ChattingRecorder;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;

public class ChattingRecordView implements View.OnLongClickListener, View.OnTouchListener {

	private static final String	TAG									= "ChattingRecordView";
	private ViewStub			recordDialogStub;
	/**
	 * Delay in milliseconds between the decay steps of the volume icon that recordImageFakeRefresh
	 * runs.
	 */
	private static final int	recordImageFakeRefreshInterval		= 150;

	private Context				context;																		// 上下文Context

	private View				recordButton;																	// 按住说话按钮

	/**
	 * Only onTouchMove sets this to true, when the finger is over the dialog area; onTouchUp then
	 * cancels the recording instead of stopping it.
	 */
	private boolean				recordCancelable					= false;									// 是否取消准备发送
	/**
	 * True while the error hint is showing. During that time onTouchDown ignores presses and
	 * onTouchUp only reports the stop. It is cleared when the hint hides, 1000 or 1300 ms later.
	 */
	private boolean				recordshortable						= false;									// 录制是否过短
	private RelativeLayout		recordDialog;																	// 录制语音对话框
	private ImageView			toastImage;																	// toast_image对话框图标
	private TextView			toastTime;																		// toast_time延时倒数
	private TextView			toastText;																		// toast_text显示"手指上移、取消发送"
	private TextView			toastRelease;																	// 松开手指，取消发送
	private TextView			tooShortToastText;																// 录制时间过短
	private ImageView			holdToSpeakImage;																// 按住说话图标

	private IRecordCallback		reply;																			// 录音回调接口
	/**
	 * Filled in by recordRefresh; onTouchMove does nothing until both this and recordButtonRect
	 * exist.
	 */
	private Rect				recordDialogRect;																// 录音dialog所在的区域
	private Rect				recordButtonRect;																// 录制按钮的区域
	private AudioManager		audioManager;																	// 控制音量变化的对象
	/**
	 * Latest volume level. setHoldToSpeakImage clamps it to 32767, and recordImageFakeRefresh
	 * decays it between real readings.
	 */
	private int					amplitude							= 0;										// 音量强度

	/**
	 * Value last reported by onProgress. It is compared with 50, subtracted from 60 for the
	 * countdown, and reset to 0 when a recording ends.
	 */
	private int					recordTime							= 0;										// 录制录音时间

	private ChattingRecorder	mRecorder;																		// 录音

	/**
	 * Built with no Looper argument, so it runs posted work on the thread that created this
	 * object.
	 */
	private Handler				handler								= new Handler();

	/**
	 * 录音功能实现讲解: step 1：IWxCallback录音状态改变的回调
	 * step 2：handler从子线程切换到主线程，调用runnable内的run方法 step
	 * 3：在run方法内，实现两个动作，一个是recordRefresh，这个方法中实现了加长倒数10秒的时间，一个是
	 * recordImageRefresh（） 是改变声音的幅度
	 */

	private IWxCallback			mRecordCallback						= new IWxCallback() {

																		@Override
																		public void onSuccess(
																				Object... result) {
																			WxLog.d(TAG,
																					"onSuccess");
																			// A success result must be exactly a path and a
																			// duration; any other shape falls through to onError
																			// with code 0.
																			if (result != null && result.length == 2) {
																				final String path = (String) result[0];
																				final Integer duration = (Integer) result[1];
																				handler.post(new Runnable() {
																					@Override
																					public void run() {
																						recordDialog
																								.setVisibility(View.GONE);
																						// Pending refresh runnables are removed so that the
																						// countdown and the volume icon stop updating the
																						// hidden dialog.
																						handler.removeCallbacks(recordRefresh);
																						handler.removeCallbacks(recordImageRefresh);
																						handler.removeCallbacks(recordImageFakeRefresh);
																						createAudioMessage(
																								path,
																								duration);
																						reply.stopPrepareMsg(
																								recordButton,
																								2);
																						recordTime = 0;
																					}
																				});
																				return;
																			}
																			onError(
																					0,
																					"");
																		}

																		@Override
																		public void onProgress(
																				int progress) {
																			WxLog.d(TAG,
																					"onProgress");
																			// Stored before the posts so that recordRefresh
																			// reads the new value when it runs.
																			recordTime = progress;
																			handler.post(recordRefresh);
																			handler.post(recordImageRefresh);
																		}

																		@Override
																		public void onError(
																				int errCode,
																				String description) {
																			WxLog.d(TAG,
																					"onError");
																			handler.post(new Runnable() {
																				@Override
																				public void run() {
																					// How long the too-short hint stays visible, in
																					// milliseconds.
																					int delayTime = 1000;
																					recordshortable = true;
																					toastImage
																							.setVisibility(View.GONE);
																					holdToSpeakImage
																							.setVisibility(View.GONE);
																					recordDialog
																							.setBackgroundResource(R.drawable.aliwx_record_dialog_bg1);
																					toastText
																							.setVisibility(View.GONE);
																					toastTime
																							.setVisibility(View.GONE);
																					toastRelease
																							.setVisibility(View.GONE);
																					tooShortToastText
																							.setVisibility(View.VISIBLE);
																					// If the dialog is not showing, it is shown after
																					// 300 ms and the hide delay grows by the same
																					// amount. For example, it appears at 300 ms and
																					// hides at 1300 ms, so the hint is still visible for
																					// 1000 ms.
																					if (recordDialog
																							.getVisibility() != View.VISIBLE) {
																						recordDialog
																								.postDelayed(
																										new Runnable() {

																											@Override
																											public void run() {
																												recordDialog
																														.setVisibility(View.VISIBLE);
																											}
																										},
																										300);
																						delayTime += 300;
																					}
																					recordDialog
																							.postDelayed(
																									new Runnable() {

																										@Override
																										public void run() {
																											recordDialog
																													.setVisibility(View.GONE);
																											recordshortable = false;
																										}
																									},
																									delayTime);
																					handler.removeCallbacks(recordRefresh);
																					handler.removeCallbacks(recordImageRefresh);
																					handler.removeCallbacks(recordImageFakeRefresh);
																					reply.stopPrepareMsg(
																							recordButton,
																							2);
																					recordTime = 0;
																				}
																			});
																		}
																	};
	/**
	 * 显示录制时间、录制区域
	 */
	private Runnable			recordRefresh						= new Runnable() {
																		@Override
																		public void run() {
																			WxLog.d(TAG,
																					"recordRefresh");
																			// record
																			// dialog
																			// 的区域
																			int left = recordDialog
																					.getLeft();
																			// The rectangle is updated only when the dialog's
																			// left edge is positive; otherwise the previous
																			// value is kept.
																			if (left > 0) {
																				if (recordDialogRect == null) {
																					recordDialogRect = new Rect();
																				}
																				recordDialogRect.left = left;
																				recordDialogRect.top = recordDialog
																						.getTop();
																				recordDialogRect.right = recordDialog
																						.getRight();
																				recordDialogRect.bottom = recordDialog
																						.getBottom();
																			}
																			// record
																			// button
																			// 的区域
																			Rect r = new Rect();
																			recordButton
																					.getGlobalVisibleRect(r);
																			// A zero-width visible rectangle means the button is
																			// not on screen, so the last known rectangle is
																			// kept.
																			if (r.right
																					- r.left > 0) {
																				if (recordButtonRect == null) {
																					recordButtonRect = new Rect();
																				}
																				recordButtonRect.left = r.left;
																				recordButtonRect.top = r.top;
																				recordButtonRect.right = r.right;
																				recordButtonRect.bottom = r.bottom;
																			}

																			// 不可取消且不是松开状态则显示（60秒）计时。
																			if (recordTime >= 50
																					&& !recordCancelable
																					&& toastRelease
																							.getVisibility() == View.GONE) {
																				toastTime
																						.setVisibility(View.VISIBLE);
																			}
																			// From a progress of 50 onward, a countdown from 60
																			// is shown and clamped at zero. For example, 55
																			// gives 5 and 62 gives 0.
																			if (recordTime >= 50) {
																				String recordTimeStr = context
																						.getResources()
																						.getString(
																								R.string.aliwx_record_time);
																				int countdown = 60 - recordTime;
																				if (countdown < 0) {
																					countdown = 0;
																				}
																				recordTimeStr = String
																						.format(recordTimeStr,
																								countdown);
																				toastTime
																						.setText(recordTimeStr);
																				toastText
																						.setVisibility(View.GONE);
																				recordDialog
																						.setBackgroundResource(R.drawable.aliwx_record_dialog_bg2);
																			}
																		}
																	};

	private Runnable			recordImageRefresh					= new Runnable() {
																		@Override
																		public void run() {
																			WxLog.d(TAG,
																					"recordImageRefresh");
																			// A real reading cancels any pending decay step, so
																			// only one decay chain runs at a time; that chain
																			// restarts 150 ms later.
																			handler.removeCallbacks(recordImageFakeRefresh);
																			amplitude = 0;
																			if (mRecorder != null) {
																				amplitude = mRecorder
																						.getAmplitude();
																			}
																			setHoldToSpeakImage();
																			handler.postDelayed(
																					recordImageFakeRefresh,
																					recordImageFakeRefreshInterval);
																		}
																	};

	private Runnable			recordImageFakeRefresh				= new Runnable() {
																		@Override
																		public void run() {
																			WxLog.d(TAG,
																					"recordImageFakeRefresh");
																			// Each step keeps 80% of the level and truncates it.
																			// For example, 1000 becomes 800, then 640, then 512,
																			// and so on, until integer truncation reaches 0 and
																			// the chain stops.
																			amplitude = (int) (0.8 * amplitude);
																			setHoldToSpeakImage();
																			if (amplitude > 0) {
																				handler.postDelayed(
																						recordImageFakeRefresh,
																						recordImageFakeRefreshInterval);
																			}
																		}
																	};

	/**
	 * Set by onLongClick and cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean				hasLongPressed						= false;

	/**
	 * @param context
	 *            上下文Context
	 * @param recordDialogStub
	 *            录音提示对话框
	 * @param reply
	 *            IRecordCallback 录音回调接口
	 */
	public ChattingRecordView(Context context, ViewStub recordDialogStub,
			IRecordCallback reply) {
		// The dialog is not inflated here; that waits for the first onTouchDown.
		this.context = context;
		this.reply = reply;
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
		this.recordDialogStub = recordDialogStub;

	}

	/**
	 * 为按钮增加录音功能
	 * 
	 * @param recordButton
	 */
	public void addRecordButton(View recordButton) {
		// The touch listener returns false, so the view still detects the long click that starts
		// recording.
		recordButton.setLongClickable(true);
		recordButton.setOnTouchListener(this);
		recordButton.setOnLongClickListener(this);
	}

	// TouchDown事件 录音Dialog的弹出
	public void onTouchDown() {
		if (recordshortable) {
			return;
		}
		// sdcard 可用空间
		long sdFreeSize = IMUtil.getSDFreeSize();
		// A negative free size skips this check; values from 0 to 15 stop the recording from
		// starting and show a toast.
		if (sdFreeSize >= 0L && sdFreeSize < 16) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_enough_sdcard_size,
					context);
			return;
		}
		try {
			// The audio mode is forced back to normal before recording; a SecurityException is
			// only logged and recording continues.
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (SecurityException e) {
			WxLog.w(TAG, "onTouchDown", e);
		}

		if (WXFileTools.isSdCardAvailable()) {
			// The dialog stub is inflated once, and the child views found here are reused by every
			// later press.
			if (recordDialog == null) {
				recordDialog = (RelativeLayout)recordDialogStub.inflate();
				toastImage = (ImageView) recordDialog
						.findViewById(R.id.toast_image);
				toastTime = (TextView) recordDialog
						.findViewById(R.id.toast_time);
				toastText = (TextView) recordDialog
						.findViewById(R.id.toast_text);
				toastRelease = (TextView) recordDialog
						.findViewById(R.id.record_release);
				holdToSpeakImage = (ImageView) recordDialog
						.findViewById(R.id.hold_to_speak_image);
				tooShortToastText = (TextView) recordDialog
						.findViewById(R.id.too_short_toast_text);
			}
			recordDialog.setVisibility(View.VISIBLE);
			toastTime.setVisibility(View.GONE);
			toastText.setText(R.string.aliwx_move_cancel_toast);
			toastText.setVisibility(View.VISIBLE);
			toastRelease.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
			if (tooShortToastText != null) {
				tooShortToastText.setVisibility(View.GONE);
			}
			// The recorder is created lazily and reused. recycle() sets it to null, so the next
			// press creates a fresh one.
			if (mRecorder == null) {
				mRecorder = new ChattingRecorder(mRecordCallback, 60 * 1000,
						1000, 500);
			}
			mRecorder.startRecorder();
			// 语音修改界面
			toastImage.setVisibility(View.INVISIBLE);
			toastImage
					.setImageResource(R.drawable.aliwx_record_delete);
			recordDialog
					.setBackgroundResource(R.drawable.aliwx_record_dialog_bg1);
			// Tells the callback that recording has begun, using the same code 2 that
			// stopPrepareMsg receives.
			reply.onPrepareMsg(recordButton,
					2);

		} else {

			Toast.makeText(context, R.string.aliwx_insert_sdcard, Toast.LENGTH_SHORT)
					.show();

		}
	}

	public void onTouchUp(boolean hasLoogPressed) {
		// While the error hint shows, release only reports the stop and leaves the recorder
		// untouched.
		if (recordshortable) {
			reply.stopPrepareMsg(recordButton,
					2);
			return;
		} else {
			try {
				if (audioManager != null
						&& audioManager.getMode() == AudioManager.MODE_IN_CALL) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			} catch (SecurityException e) {
				WxLog.w(TAG, "onTouchUp", e);
			}
			// With no dialog, onTouchDown never got as far as starting a recorder, so there is
			// nothing to end.
			if (WXFileTools.isSdCardAvailable() && recordDialog != null) {
				// The cancel path clears the dialog and the refresh runnables here. The stop path
				// leaves that cleanup to mRecordCallback's onSuccess or onError.
				if (recordCancelable) {

					reply.stopPrepareMsg(recordButton,
							2);
					if (mRecorder != null) {
						mRecorder.cancel();
					}
					recordDialog.setVisibility(View.GONE);
					handler.removeCallbacks(recordRefresh);
					handler.removeCallbacks(recordImageRefresh);
					handler.removeCallbacks(recordImageFakeRefresh);
					recordCancelable = false;
				} else {
					if (mRecorder != null) {
						mRecorder.stop();
					}
				}
			}
		}
	}

	// 录音界面滑动的效果
	public void onTouchMove(float X, float Y) {
		if (recordDialogRect == null || recordButtonRect == null) {
			return;
		}
		// X and Y are relative to the button, so adding the button's screen position gives screen
		// coordinates. For example, a button at (0,1700) with a touch at (100,-400) gives
		// (100,1300).
		int x = (int) (recordButtonRect.left + X);
		int y = (int) (recordButtonRect.top + Y);

		// The dialog area is checked first, so a point inside both rectangles counts as cancel.
		if (recordDialogRect.contains(x, y)) {
			recordCancelable = true;
			toastImage.setVisibility(View.VISIBLE);
			toastImage.setImageResource(R.drawable.aliwx_record_not_send);
			toastTime.setVisibility(View.GONE);
			toastText.setVisibility(View.GONE);
			toastRelease.setVisibility(View.VISIBLE);
			toastRelease.setText(R.string.aliwx_release_stop_record);
			holdToSpeakImage.setVisibility(View.GONE);
		} else if (recordButtonRect.contains(x, y)) {
			recordCancelable = false;
			toastImage.setVisibility(View.INVISIBLE);
			if (recordTime >= 50) {
				toastTime.setVisibility(View.VISIBLE);
				toastText.setVisibility(View.GONE);
			} else {
				toastTime.setVisibility(View.GONE);
				toastText.setVisibility(View.VISIBLE);
			}
			toastRelease.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
		} else {
			// Outside both areas, the move-to-cancel hint is shown but the flag stays false, so
			// releasing here still sends.
			recordCancelable = false;
			toastImage.setVisibility(View.VISIBLE);
			toastImage
					.setImageResource(R.drawable.aliwx_record_delete);
			toastTime.setVisibility(View.GONE);
			toastText.setVisibility(View.GONE);
			toastRelease.setVisibility(View.VISIBLE);
			toastRelease.setText(R.string.aliwx_move_cancel_toast);
			holdToSpeakImage.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置按住说话的图片
	 */
	private void setHoldToSpeakImage() {
		// There are four icon levels: below 500, below 5000, below 16000, and the rest. A negative
		// amplitude matches no branch and leaves the icon unchanged.
		if (amplitude > 32767) {
			amplitude = 32767;
		}
		if (amplitude >= 0 && amplitude < 500) {
			holdToSpeakImage
					.setImageResource(R.drawable.aliwx_hold_to_speak_icon_voice);
		} else if (amplitude >= 500 && amplitude < 5000) {
			holdToSpeakImage
					.setImageResource(R.drawable.aliwx_hold_to_speak_icon_voice2);
		} else if (amplitude >= 5000 && amplitude < 16000) {
			holdToSpeakImage
					.setImageResource(R.drawable.aliwx_hold_to_speak_icon_voice3);
		} else if (amplitude >= 16000) {
			holdToSpeakImage
					.setImageResource(R.drawable.aliwx_hold_to_speak_icon_voice4);
		}
	}

	/**
	 * 创建语音消息
	 * 
	 * @param file
	 *            :文件路径
	 * @param duration
	 *            ：录制时间
	 */
	private void createAudioMessage(String file, int duration) {
		// The size is the file length cast to int, and the message is labelled with the "amr"
		// format.
		int size = (int) new File(file).length();
		YWMessage msg = YWMessageChannel.createAudioMessage(file, duration,
				size, "amr");
		reply.sendMessage(recordButton, msg);
	}

	/**
	 * 释放资源
	 */
	public void recycle() {
		// The recorder is released and its reference dropped, so a second call does nothing.
		if (mRecorder != null) {
			mRecorder.recycle();
			mRecorder = null;
		}
	}

	// 按住说话按钮的触摸事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The view is captured on every event, so callbacks report the button that was actually
		// touched.
		recordButton = v;
		int motionEvent = event.getAction();
		switch (motionEvent) {
		case MotionEvent.ACTION_UP:
			/**
			 * 按钮松开的状态
			 */
			onTouchUp(hasLongPressed);
			hasLongPressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			/**
			 * 触摸被取消，按松开处理
			 */
			onTouchUp(hasLongPressed);
			hasLongPressed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			/**
			 * 手指滑动，更新取消区域状态
			 */
			onTouchMove(event.getX(), event.getY());
			break;
		default:
			break;
		}
		// Returning false lets the view keep handling the event, which long-click detection needs.
		return false;
	}

	// 长按事件
	@Override
	public boolean onLongClick(View v) {
		// Starts recording; returning true consumes the long click.
		hasLongPressed = true;
		recordButton = v;
		onTouchDown();
		return true;
	}
}
