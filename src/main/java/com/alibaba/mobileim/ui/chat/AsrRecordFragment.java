/*
 * Drives speech-to-text input in a chat screen through three RecordState values: init, recording
 * and recognizing. Taps on the record view start, stop or cancel depending on the current state.
 * ASRManager is called on WxThreadHandler's handler, and its listener posts every view change to a
 * main-looper Handler. Recognized text opens a full-screen PopupWindow holding an AsrEditView over
 * a cover view whose background alpha is faded step by step. The fragment passes itself to
 * AsrEditView as the IAsrRecordView, and the edited text comes back through onSendText,
 * onAppendText, onClearText and onTextEdit, which act on the injected chat EditText.
 */
package com.alibaba.mobileim.ui.chat;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.ASRRecordingView;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.widget.AsrEditView;
import com.alibaba.mobileim.ui.chat.widget.IAsrRecordView;
import com.alibaba.mobileim.ui.common.ASRManager;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.NotificationUtils;

public class AsrRecordFragment extends Fragment implements IAsrRecordView{

	/**
	 * Main-looper handler, so listener callbacks arriving on other threads only touch views on the
	 * UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Divisor for the fading-out alpha in changeBackAlphaIn: alpha = inAlphaTime / 700 * 255.
	 */
	private final int dissTime = 700;
	private final int showTime = 900;


	/**
	 * Step counters for the cover fades. outAlphaTime rises by 20 to alphaShowTime, then returns
	 * to 0. inAlphaTime falls by 20 from 700 to 0, then returns to 700.
	 */
	private int outAlphaTime = 0;
	private int alphaShowTime = 600;
	private int inAlphaTime = 700;

	private RecordState mRecordState;

	private ASRRecordingView mAsrRecordingView;
	private TextView mHAsrHintView;
	private ASRManager mAsrManager;
	private boolean isAutoFinish;

	private ImageView mAsrView;
	private ImageView mAsrClickView;
	/**
	 * Used both as the scale animation length and as the delay before the recording view animates
	 * after a tap.
	 */
	private static final int SHOW_ASR_DURATION = 300;
	private ScaleAnimation mScaleAni;
	private EditText mEditText;
	private PopupWindow mWindow;
	private View mAsrEditCover;
	private View mAsrEditLayout;
	private YWConversation ywConversation;
	private AsrEditView mAsrEditView;
	private ChattingReplayBar mChatReplyBar;
	private View asrLayout;

	public void setmEditText(EditText mEditText) {
		this.mEditText = mEditText;
	}

	public void setConversation(YWConversation ywConversation) {
		this.ywConversation = ywConversation;
	}

	@Override
	public void onAppendText(String text) {
		appendTextToInputText(text, mEditText);
		hideAsrView();
	}

	@Override
	public void onSendText(String text) {
		// Text made only of spaces, newlines, carriage returns or tabs counts as empty. For
		// example, " \n\t" reduces to "", so a toast is shown instead of sending.
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", ""))) {
			NotificationUtils.showToast(R.string.msg_empty,getActivity());
		} else {
			mEditText.setText("");
			if (ywConversation != null) {
				ywConversation.getMessageSender().sendMessage(
						YWMessageChannel.createTextMessage(text), 120L,null);
			}
			if (mChatReplyBar != null) {
				mChatReplyBar.hideReplyFragment();
			}
		}
		// The record layout reappears whether or not anything was sent.
		asrLayout.setVisibility(View.VISIBLE);

		if (mAsrEditLayout != null) {
			mAsrEditLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible restarts recording only from init. Becoming hidden cancels any
		// recording and resets the state.
		if(isVisibleToUser){
			showAsrView();
		}else{
			hideAsrView();
		}
	}

	private void showAsrView() {
		// asrLayout is null before onCreateView. The state check keeps a recording or recognition
		// already in progress from being restarted.
		if (mRecordState == RecordState.init && asrLayout != null) {
			asrLayout.setVisibility(View.VISIBLE);
			startAsrRecording(0);
		}
	}

	@Override
	public void onClearText() {
		// 需要将text 重置，继续显示评论框，回复色保持原有不住
		mEditText.setText("");
		asrLayout.setVisibility(View.VISIBLE);
		if (mAsrEditLayout != null) {
			mAsrEditLayout.setVisibility(View.VISIBLE);
		}
		if (mChatReplyBar != null) {
			mChatReplyBar.hideReplyFragment();
		}
	}

	@Override
	public void onTextEdit() {//回复页面隐藏，文字录入页面隐藏
		if (asrLayout != null) {
			asrLayout.setVisibility(View.GONE);
		}
		if (mAsrEditLayout != null) {
			mAsrEditLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHideAsrView() {//只需要去影藏输入
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	public void setmChatReplyBar(ChattingReplayBar mChatReplyBar) {
		this.mChatReplyBar = mChatReplyBar;
	}


	/**
	 * The arguments Bundle is empty. The EditText, conversation and reply bar are plain fields, so
	 * they are not kept if the framework recreates the fragment.
	 */
	public static AsrRecordFragment newInstance(ChattingReplayBar chatReplyBar, EditText editText, YWConversation ywConversation) {

		Bundle args = new Bundle();

		AsrRecordFragment fragment = new AsrRecordFragment();
		fragment.setArguments(args);
		fragment.setmEditText(editText);
		fragment.setConversation(ywConversation);
		fragment.setmChatReplyBar(chatReplyBar);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Grows the click view from 0 to full size about its own center.
		mScaleAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAni.setDuration(SHOW_ASR_DURATION);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		asrLayout = inflater.inflate(R.layout.chatting_detail_asr, container, false);

		final View loading = asrLayout.findViewById(R.id.loading);
			mAsrView = (ImageView) asrLayout.findViewById(R.id.asr_sound_show_view);
			mAsrView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN triggers startAsrRecord. Returning false leaves the touch
					// unconsumed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startAsrRecord();
					}
					return false;
				}
			});
		mAsrClickView = (ImageView) asrLayout.findViewById(R.id.asr_sound_click_view);
		mAsrRecordingView = (ASRRecordingView) asrLayout.findViewById(R.id.asr_sound_recording_view);
		mHAsrHintView = (TextView) asrLayout.findViewById(R.id.asr_op_hint);

			mAsrManager = new ASRManager(getActivity(), new ASRManager.IASRRecognizeListener() {
				@Override
				public void onVoiceVolume(final int volume) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mAsrRecordingView.setVolume(volume);
						}
					});
				}

				@Override
				public void onRecognizingResult(final int exceptionId, final String result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The result can arrive while still recording. Stopping first puts the
							// recording view into its stopped state.
							if (mRecordState == RecordState.recording) {
								stopAsrRecording();
							}
							if (TextUtils.isEmpty(result)) {
								// Results with no text show a toast only while the page is
								// visible. Code 520 shows nothing, 530 shows the network-error
								// string, and any other code shows the generic hint.
								if (exceptionId != 520 && getUserVisibleHint()) {
									if (exceptionId == 530) {
										if (getActivity() != null && !getActivity().isFinishing()) {
											Toast.makeText(getActivity(), R.string.voice_to_word_net_err, Toast.LENGTH_SHORT).show();
										}
									} else {
										if (getActivity() != null && !getActivity().isFinishing()) {
											Toast.makeText(getActivity(), R.string.voice_to_word_hint, Toast.LENGTH_SHORT).show();
										}
									}
								}
							} else {
								if (getActivity() != null && !getActivity().isFinishing()) {
									showPopupWindow(result);
								}
							}

							// Resets the record controls to their idle look. The state returns to
							// init even when the activity is finishing.
							if (getActivity() != null && !getActivity().isFinishing()) {
								mAsrClickView.setVisibility(View.GONE);
								mAsrView.setImageResource(R.drawable.gry);
								mHAsrHintView.setText(R.string.voice_to_word_start);
								loading.setVisibility(View.GONE);
							}
							mRecordState = RecordState.init;
						}
					});
				}

				@Override
				public void onStopRecording() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopAsrRecording();
						}
					});
				}

				// Removes the pending delayed start so the recording animation cannot begin after
				// a stop. It then moves to recognizing and shows the loading view while the result
				// is awaited.
				private void stopAsrRecording() {
					handler.removeCallbacks(mRecordingRunnable);
					mAsrRecordingView.stopRecording();
					mRecordState = RecordState.recognizing;
					isAutoFinish = true;
					if (getActivity() != null && !getActivity().isFinishing()) {
						loading.setVisibility(View.VISIBLE);
					}

				}
			});
			// Recording starts as soon as the view is built, with no delay and no scale animation.
			asrLayout.setVisibility(View.VISIBLE);
			startAsrRecording(0);
		return asrLayout;
	}

	/**
	 * A single shared instance, so removeCallbacks in stopAsrRecording can cancel a delayed start.
	 */
	private Runnable mRecordingRunnable = new Runnable() {
		@Override
		public void run() {
			mAsrRecordingView.startRecordinging();
		}
	};
	/**
	 * In init, a tap starts recording after 300 ms with the scale animation. While recording, it
	 * stops, and the result then comes through onRecognizingResult. While recognizing, it cancels.
	 */
	private void startAsrRecord() {
		if (mRecordState == RecordState.init) {
			startAsrRecording(SHOW_ASR_DURATION);
		} else {
			if (mRecordState == RecordState.recording) {
				isAutoFinish = false;
				WxThreadHandler.getInstance().getHandler()
						.post(new Runnable() {
							@Override
							public void run() {
								if (mAsrManager != null) {
									mAsrManager.stopRecording();
								}
							}
						});
			} else {
				WxThreadHandler.getInstance().getHandler()
						.post(new Runnable() {
							@Override
							public void run() {
								if (mAsrManager != null) {
									mAsrManager.cancel();
								}
							}
						});
			}
		}
	}

	private enum RecordState {
		init, recording, recognizing
	}

	/**
	 * The state is set to recording before any view work, so a second tap in the meantime takes
	 * the stop branch. A delay of 0 skips the animation. The manager is started on the worker
	 * handler, not the UI thread.
	 */
	private void startAsrRecording(int delay) {
		mRecordState = RecordState.recording;
		mAsrClickView.setImageResource(R.drawable.blue);
		mAsrClickView.setVisibility(View.VISIBLE);
		if (delay > 0) {
			mAsrClickView.startAnimation(mScaleAni);
		}
		mHAsrHintView.setText(R.string.voice_to_word_end);
		handler.postDelayed(mRecordingRunnable, delay);
			WxThreadHandler.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
				if(mAsrManager != null){
					mAsrManager.startRecording();
				}
				}
			});

	}

	/**
	 * The window and edit view are built once and reused. onDestroyView drops the window, so a
	 * later view builds a fresh one.
	 */
	private void showPopupWindow(final String result) {

		if (mWindow == null) {
			View view = View.inflate(getActivity(), R.layout.chatting_detail_asr_pop, null);

			mAsrEditCover = view.findViewById(R.id.cover_view);
			mAsrEditCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 隐藏
					mAsrEditView.hideKeyBoard();
					// The keyboard is hidden first, and the edit view is hidden 50 ms later.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mAsrEditView.hideAsrView();
						}
					}, 50);
					changeBackAlphaIn();
				}
			});

			mAsrEditLayout = view.findViewById(R.id.asr_edit_layout);
			mAsrEditView = new AsrEditView(getActivity(), view, this, "AsrRecordFragment");

			view.findViewById(R.id.clickView).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					startAsrRecord();
					return false;
				}
			});

			mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mWindow.setFocusable(true);
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// However the window is dismissed, the edit view is hidden and the cover fades away.
			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mAsrEditView.hideAsrView();
					changeBackAlphaIn();
				}
			});
		}

		mAsrEditLayout.setVisibility(View.VISIBLE);
		// The cover fade starts only when the window is not already showing. A second result just
		// refills the open edit view.
		if (!mWindow.isShowing()) {
			mWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
			changeBackAlphaOut();
		}
		// Posted so the edit view is filled after the window has been shown.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAsrEditView.showEditView(result);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		WxThreadHandler.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mAsrManager != null){
					mAsrManager.stopRecording();
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The window is dismissed before its reference is dropped, so it is not left showing past
		// this view.
		onHideAsrView();
		mWindow = null;
		super.onDestroyView();
	}

	/**
	 * Each step adds 20 and runs 10 ms later with alpha = outAlphaTime / 600 * 255, truncated. For
	 * example, the first step gives 20/600*255 = 8.5, so alpha 8. After 30 steps the value reaches
	 * 600, alpha 255, and the counter returns to 0.
	 */
	private void changeBackAlphaOut() {
		outAlphaTime += 20;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAsrEditCover != null && mAsrEditCover.getBackground() != null) {
					mAsrEditCover.setVisibility(View.VISIBLE);
					mAsrEditCover.getBackground().setAlpha((int) (((double) outAlphaTime / alphaShowTime) * 255));
				}

				if (outAlphaTime < alphaShowTime) {
					changeBackAlphaOut();
				} else {
					outAlphaTime = 0;
				}
			}
		}, 10);
	}

	/**
	 * Each step subtracts 20 and sets alpha = inAlphaTime / 700 * 255. For example, the first step
	 * gives 680/700*255 ≈ 247. After 35 steps the value reaches 0, the counter returns to 700, and
	 * the cover is hidden.
	 */
	private void changeBackAlphaIn() {
		inAlphaTime -= 20;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAsrEditCover != null && mAsrEditCover.getBackground() != null) {
					mAsrEditCover.getBackground().setAlpha((int) (((double) inAlphaTime / dissTime) * 255));
				}

				if (inAlphaTime > 0) {
					changeBackAlphaIn();
				} else {
					inAlphaTime = 700;
					if (mAsrEditCover != null && mAsrEditCover.getBackground() != null) {
						mAsrEditCover.getBackground().setAlpha(0);
						mAsrEditCover.setVisibility(View.GONE);
					}
				}
			}
		}, 10);

	}

	/**
	 * The manager is cancelled only when something is in progress. The state always returns to
	 * init.
	 */
	protected void hideAsrView() {
		if (mRecordState != RecordState.init) {
			WxThreadHandler.getInstance().getHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							if (mAsrManager != null) {
								mAsrManager.cancel();
							}
						}
					});
		}
		mRecordState = RecordState.init;
		if (mAsrEditView != null) {
			mAsrEditView.hideAsrView();
		}
		if (asrLayout != null) {
			asrLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Posts the same stop request to the worker handler as onPause does.
	 */
	protected void onPaused() {
		WxThreadHandler.getInstance().getHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (mAsrManager != null) {
							mAsrManager.stopRecording();
						}
					}
				});
	}
	/**
	 * Replaces the current selection of the EditText with appendText and renders smiley codes as
	 * spans. For example, "hi" with the cursor at 2 plus " there" becomes "hi there", with the
	 * cursor at 8.
	 */
	private void appendTextToInputText(String appendText,
									   EditText inputEditText) {
		if (inputEditText == null || IMSmilyCache.getInstance() == null
				|| TextUtils.isEmpty(appendText)) {
			return;
		}

		String inputText = inputEditText.getText().toString();
		// The limit counts the whole current text plus the addition, including any selected text
		// that would be replaced. For example, 1000 + 30 is rejected.
		if (inputText.length() + appendText.length() > 1024) {
			return;
		}

		int start = inputEditText.getSelectionStart();
		int end = inputEditText.getSelectionEnd();
		int addLen = appendText.length();
		inputText = inputText.substring(0, start) + appendText
				+ inputText.substring(end);

		// getSmilySpan uses the smiley column width as the size. If it returns null, the plain
		// string is used.
		CharSequence sbu = IMSmilyCache.getInstance().getSmilySpan(
				getActivity(), inputText,
				(int) getActivity().getResources().getDimension(
						R.dimen.smily_column_width));
		if (sbu != null) {
			inputEditText.setText(sbu);
		} else {
			inputEditText.setText(inputText);
		}
		inputEditText.setSelection(start + addLen);
	}
}
