/*
 * Runs a speech-to-text panel in a chat screen, where one press control walks a three-state
 * machine from idle to recording to recognizing. All ASRManager start, stop and cancel calls are
 * posted to the WxThreadHandler handler. Listener callbacks are posted back through the local
 * Handler before they touch views or state. showAsrView must run first, because it inflates the
 * panel and creates the manager on its first call. A non-empty result opens a reused full-screen
 * popup with an AsrEditView, whose text events come back through the IAsrRecordView methods and
 * are forwarded to the outer recordView.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.fundamental.widget.ASRRecordingView;
import com.alibaba.mobileim.ui.common.ASRManager;
import com.alibaba.mobileim.ui.common.ASRManager.IASRRecognizeListener;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 语音识别界面
 */
public class AsrRecordView implements IAsrRecordView {
	/**
	 * Milliseconds. Used as the scale-in animation length and as the delay before the recording
	 * animation starts.
	 */
	private static final int SHOW_ASR_DURATION = 300;
	/**
	 * init is idle, recording is capturing audio, and recognizing means capture has ended and a
	 * result is awaited.
	 */
	private enum RecordState {init, recording, recognizing};
	private Activity context;
	private View mContentView;
	private String pageName;//页面名称
	private PopupWindow mWindow;
	private AsrEditView mAsrEditView;
	private View asrLayout;
	/**
	 * Receives the appended, sent and cleared text that is forwarded from the edit popup.
	 */
	private IAsrRecordView mAsrRecordView;
	
	//资源
	private ImageView mAsrView;
	private Animation mScaleAni;
	private ImageView mAsrClickView;
	private ASRRecordingView mAsrRecordingView;
	private TextView mHAsrHintView;
	private ASRManager mAsrManager;
	private View mAsrEditLayout; 
	private View mAsrEditCover;
	
	//流程控制
	private RecordState mRecordState;
	/**
	 * Bound to the thread that constructs this object, so posted listener results update views on
	 * that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set to false only by a manual stop. stopAsrRecording reads it to log EndType 2 (automatic)
	 * or 1 (manual), then resets it to true.
	 */
	private boolean isAutoFinish = true;//是否是自动结束识别
	
	/**
	 * Posted with a delay by startAsrRecording and removed in stopAsrRecording, so a stop that
	 * comes before the delay ends keeps the recording animation from starting.
	 */
	private Runnable mRecordingRunnable = new Runnable() {
		
		@Override
		public void run() {
			mAsrRecordingView.startRecordinging();
		}
	};
	
	protected AsrRecordView(Activity context, View contentView, IAsrRecordView recordView, String page) {
		this.context = context;
		this.mContentView = contentView;
		this.pageName = page;
		this.mAsrRecordView = recordView;
	}
	
	/**
	 * Advances the state machine on each press. In init it starts recording, in recording it asks
	 * the manager to stop, and otherwise it cancels. For a stop or cancel, the state changes later
	 * in the listener callbacks, not here.
	 */
	private void startAsrRecord() {
		if (mRecordState == RecordState.init) {
			TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordStart");
			startAsrRecording(SHOW_ASR_DURATION);
		} else if (mRecordState == RecordState.recording) {
			// Marks the coming stop as manual so that stopAsrRecording logs EndType=1.
			isAutoFinish = false;
			WxThreadHandler.getInstance().getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					if (mAsrManager != null) {
						mAsrManager.stopRecording();
					}
				}
			});
			
		} else {
			TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordCancel");
			WxThreadHandler.getInstance().getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					if (mAsrManager != null) {
						mAsrManager.cancel();
					}
				}
			});
		}
	}
	
	/**
	 * The first call builds the views and the ASRManager, then records with a delay of 0. Later
	 * calls only show the panel again and start with the 300 ms scale animation.
	 */
	@SuppressLint("InflateParams")
	protected void showAsrView() {
		TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWord");
		if (asrLayout == null) {
			mScaleAni = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
			mScaleAni.setDuration(SHOW_ASR_DURATION);
			// The layout comes from the ViewStub if it is still present; otherwise it is looked up
			// directly as asrLayout.
			ViewStub stub = (ViewStub) mContentView.findViewById(R.id.asr_layout_stub);
			if (stub != null) {
				stub.setLayoutResource(R.layout.chatting_detail_asr);
				asrLayout = stub.inflate();
			} else {
				asrLayout = mContentView.findViewById(R.id.asrLayout);
			}
			final View loading = asrLayout.findViewById(R.id.loading);
			mAsrView = (ImageView) asrLayout.findViewById(R.id.asr_sound_show_view);
			mAsrView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN acts, so a single press makes one state step. Returning
					// false leaves the event unconsumed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startAsrRecord();
					}
					return false;
				}
			});
			mAsrClickView = (ImageView) asrLayout.findViewById(R.id.asr_sound_click_view);
			mAsrRecordingView = (ASRRecordingView) asrLayout.findViewById(R.id.asr_sound_recording_view);
			mHAsrHintView = (TextView) asrLayout.findViewById(R.id.asr_op_hint);
			mAsrManager = new ASRManager(context, new IASRRecognizeListener() {
				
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
				public void onStopRecording() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							stopAsrRecording();
						}
					});
					
				}
				
				@Override
				public void onRecognizingResult(final int code, final String result) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A result can arrive while the state is still recording. The stop
							// bookkeeping is then done here, so the spinner and the EndType log
							// still happen.
							if (mRecordState == RecordState.recording) {
								stopAsrRecording();
							}
							if (!TextUtils.isEmpty(result)) {
								TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordSuccess");
								if (context != null && !context.isFinishing()) {
									showPopupWindow(result);
								}
							} else {
								// For an empty result, code 520 shows no toast, 530 shows the
								// network-error text, and any other code shows a generic hint.
								// Every failure is logged with its code.
								if (code != 520) {
									if (code == 530) {
										Toast.makeText(context, R.string.voice_to_word_net_err, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, R.string.voice_to_word_hint, Toast.LENGTH_SHORT).show();
									}
								}
								TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordError", "errorCode=" + code);
							}
							// The idle look is restored only while the activity is alive, but the
							// state always returns to init.
							if (context != null && !context.isFinishing()) {
								mAsrClickView.setVisibility(View.GONE);
								mAsrView.setImageResource(R.drawable.gry);
								mHAsrHintView.setText(R.string.voice_to_word_start);
								loading.setVisibility(View.GONE);
							}
							mRecordState = RecordState.init;
						}
					});
					
				}
				
				// Shared by onStopRecording and the result path. It moves to recognizing, cancels
				// the pending recording animation and shows the loading spinner.
				private void stopAsrRecording() {
					handler.removeCallbacks(mRecordingRunnable);
					mAsrRecordingView.stopRecording();
					mRecordState = RecordState.recognizing;
					String endStr = "";
					if (isAutoFinish) {
						endStr = "EndType=2";
					} else {
						endStr = "EndType=1";
					}
					TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordEnd", endStr);
					isAutoFinish = true;
					if (context != null && !context.isFinishing()) {
						loading.setVisibility(View.VISIBLE);
					}
				}
			});
			asrLayout.setVisibility(View.VISIBLE);
			// With a delay of 0, the scale animation is skipped and the recording animation
			// runnable is posted to run at once.
			startAsrRecording(0);
		} else {
			asrLayout.setVisibility(View.VISIBLE);
			startAsrRecording(SHOW_ASR_DURATION);
		}
	}
	
	/**
	 * Cancels any recording or recognition in progress, resets the state to init right away, then
	 * hides the edit view and the panel. The null checks allow a call before showAsrView.
	 */
	protected void hideAsrView() {
		if (mRecordState != RecordState.init) {
			TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordCancel");
			WxThreadHandler.getInstance().getHandler().post(new Runnable() {
				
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
	 * Requests a stop, not a cancel, and leaves the state alone; any state change comes from the
	 * listener callbacks.
	 */
	protected void onPaused() {
		WxThreadHandler.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (mAsrManager != null) {
					mAsrManager.stopRecording();
				}
			}
		});
	}
	
	/**
	 * Sets the state to recording before the manager is started on the worker thread, so a press
	 * in between is treated as a stop. With a duration of 300, the icon scales in and the
	 * recording animation starts 300 ms later.
	 */
	private void startAsrRecording(int duration) {
		mRecordState = RecordState.recording;
		mAsrClickView.setImageResource(R.drawable.blue);
		mAsrClickView.setVisibility(View.VISIBLE);
		if (duration > 0) {
			mAsrClickView.startAnimation(mScaleAni);
		}
		mHAsrHintView.setText(R.string.voice_to_word_end);
		handler.postDelayed(mRecordingRunnable, duration);
		WxThreadHandler.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (mAsrManager != null) {
					mAsrManager.startRecording();
				}
			}
		});
	}

	@Override
	public void onAppendText(String text) {
		mAsrRecordView.onAppendText(text);
	}
	
	/**
	 * Forwards the text, then shows the panel and edit layout again after onTextEdit has hidden
	 * them.
	 */
	@Override
	public void onSendText(String text) {
		mAsrRecordView.onSendText(text);
		asrLayout.setVisibility(View.VISIBLE);
		if (mAsrEditLayout != null) {
			mAsrEditLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClearText() {
		mAsrRecordView.onClearText();
		asrLayout.setVisibility(View.VISIBLE);
		if (mAsrEditLayout != null) {
			mAsrEditLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the panel and edit layout while the text is being edited.
	 */
	@Override
	public void onTextEdit() {
		if (asrLayout != null) {
			asrLayout.setVisibility(View.GONE);
		}
		if (mAsrEditLayout != null) {
			mAsrEditLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The popup is built once and reused. Each result shows the edit layout again, opens the
	 * window and fades the cover in only if the window is not showing, and posts showEditView so
	 * that it runs after the window is shown.
	 */
	@SuppressLint("InflateParams")
	private void showPopupWindow(final String result) {
		if (mWindow == null) {
			View view = View.inflate(context, R.layout.chatting_detail_asr_pop, null);
			mAsrEditCover = view.findViewById(R.id.cover_view);
			mAsrEditCover.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The keyboard is hidden first, and hideAsrView runs 50 ms later.
					mAsrEditView.hideKeyBoard();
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
			mAsrEditView = new AsrEditView(context, view, AsrRecordView.this, pageName);
			// Unlike the sound image, this listener calls startAsrRecord on any touch action, not
			// only ACTION_DOWN.
			view.findViewById(R.id.clickView).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					startAsrRecord();
					return false;
				}
			});
			mWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mWindow.setFocusable(true);
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			mWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					mAsrEditView.hideAsrView();
					changeBackAlphaIn();
				}
			});
		}
		mAsrEditLayout.setVisibility(View.VISIBLE);
		if (!mWindow.isShowing()) {
			mWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
			changeBackAlphaOut();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAsrEditView.showEditView(result);
			}
		});
	}
	
	/**
	 * outAlphaTime rises 20 per tick toward alphaShowTime (600). inAlphaTime falls 20 per tick
	 * from 700, which equals dissTime.
	 */
	private int outAlphaTime = 0;
	private final int dissTime = 700;
	private final int showTime = 900;
	private int alphaShowTime = 600;

	/**
	 * Adds 20 before each tick, and a tick runs every 10 ms. The alpha is outAlphaTime/600*255, so
	 * 300 gives 127. After 30 ticks it reaches 600, sets alpha 255 and resets the counter to 0.
	 */
	private void changeBackAlphaOut() {
		outAlphaTime += 20;
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if (mAsrEditCover != null && mAsrEditCover.getBackground() != null) {
					mAsrEditCover.setVisibility(View.VISIBLE);
					mAsrEditCover.getBackground().setAlpha((int)(((double)outAlphaTime / (double)alphaShowTime) * 255));
				}
				if (outAlphaTime < alphaShowTime) {
					changeBackAlphaOut();
				} else {
					outAlphaTime = 0;
				}
			}
		}, 10);
	}
	
	int inAlphaTime = 700;
	/**
	 * Subtracts 20 before each tick. The alpha is inAlphaTime/700*255, so 350 gives 127. After 35
	 * ticks it reaches 0, resets to 700, then clears the alpha and hides the cover.
	 */
	private void changeBackAlphaIn() {
		inAlphaTime -= 20;
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if (mAsrEditCover != null && mAsrEditCover.getBackground() != null) {
					mAsrEditCover.getBackground().setAlpha((int)(((double)inAlphaTime / (double)dissTime) * 255));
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
	 * Dismissing runs the OnDismissListener, which hides the edit view and fades the cover out.
	 */
	@Override
	public void onHideAsrView() {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}
}
