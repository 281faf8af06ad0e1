/*
 * Drives the record screen's countdown picker and the countdown that runs before recording.
 * initCountDownTimer looks up the activity's title views and adds a hidden full-size cover image.
 * It also wires clicks that slide icons between the normal title bar and an options bar while
 * cross-fading the two bars; picking three or ten seconds stores the choice in countdown_type.
 * shoudStarRecord then returns true when nothing is chosen, or shows a progress dialog and a
 * CountDownTimer that beeps, updates the dialog and calls iIMRecordVideo.startRecord itself.
 * initCountDownTimer must run before any other method touches the views or the sound thread.
 */
package com.im.av.mediator;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.av.util.IMProgressDialogUtils;
import com.im.av.util.SoundUtil;
import com.im.av.util.WxThreadHandlerFactory;
import com.taobao.av.util.DensityUtils;
import com.taobao.taorecorder.R;

public class CountDownMediator {

	/**
	 * Current choice: -1 for none, 3 or 10 for seconds. It is written only in animation start
	 * callbacks, so it changes when a slide begins rather than inside the click handler.
	 */
	public int countdown_type = -1;
	public int countdown_title_type = 1;

	public View normal_title;
	public ImageView countdown_pic;
	public ImageView countdown_time_pic;
	public TextView countdown_time_text;
	public View countdown_func_title;
	public ImageView countdown_func_pic;
	public View countdown_func_close;
	public View countdown_func_three;
	public View countdown_func_ten;
	/**
	 * This and threadHandler stay null until initCountDownTimer runs; beep and beepQuitSafely
	 * check for null and then do nothing.
	 */
	private Runnable soundRunnable;

	private WxThreadHandlerFactory.ThreadHandler threadHandler;
	public ImageView mImgCover;
	private Activity context;
	private IIMRecordVideo iIMRecordVideo;
    private String TAG = "CountDownMediator";

	public CountDownMediator(Activity context, IIMRecordVideo iIMRecordVideo) {
		this.context = context;
		this.iIMRecordVideo = iIMRecordVideo;
	}

	public void initCountDownTimer() {
		threadHandler = WxThreadHandlerFactory.getInstance().get();
		soundRunnable = SoundUtil.getSoundRunnable(R.raw.aliwx_countdown,
				context);
		// The cover starts hidden and fills the parent frame layout, since -1 is MATCH_PARENT for
		// both width and height.
		mImgCover = new ImageView(context);
		mImgCover.setVisibility(View.GONE);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
		// The activity's layout must already be set and hold every id looked up below; a missing
		// parent_framelayout makes addView throw NullPointerException.
		FrameLayout parent_framelayout = (FrameLayout) findViewById(R.id.parent_framelayout);
		parent_framelayout.addView(mImgCover, lp);
		normal_title = (RelativeLayout) findViewById(R.id.normal_title);
		countdown_pic = (ImageView) findViewById(R.id.countdown_pic);
		countdown_time_pic = (ImageView) findViewById(R.id.countdown_time_pic);
		countdown_time_text = (TextView) findViewById(R.id.countdown_time_text);
		countdown_func_title = (RelativeLayout) findViewById(R.id.countdown_func_title);
		countdown_func_pic = (ImageView) findViewById(R.id.countdown_func_pic);
		countdown_func_close = (TextView) findViewById(R.id.countdown_func_close);
		countdown_func_three = (TextView) findViewById(R.id.countdown_func_three);
		countdown_func_ten = (TextView) findViewById(R.id.countdown_func_ten);
		// Opens the options bar: the options icon appears to fly out of countdown_pic while the
		// titles cross-fade. The fades do not keep their end state, so the visibility swap in
		// onAnimationEnd is what leaves the options bar showing.
		countdown_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTranslateAnimation(countdown_pic, countdown_func_pic,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								normal_title.setVisibility(View.INVISIBLE);
								countdown_func_title.setVisibility(View.VISIBLE);
							}
						});
				startAlphaAnimation(normal_title, 1.0f, 0.0f, null);
				startAlphaAnimation(countdown_func_title, 0.0f, 1.0f, null);
			}
		});
		// Same as tapping countdown_pic when a countdown is already chosen, except that the
		// matching option label also slides out of the time text.
		countdown_time_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTranslateAnimation(countdown_time_pic, countdown_func_pic,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								normal_title.setVisibility(View.INVISIBLE);
								countdown_func_title.setVisibility(View.VISIBLE);
							}
						});
				// Falls back to the three-second option when countdown_type is neither 3 nor 10.
				View countdown_func = countdown_func_three;
				if (countdown_type == 3) {
					countdown_func = countdown_func_three;
				} else if (countdown_type == 10) {
					countdown_func = countdown_func_ten;
				}
				startTranslateAnimation(countdown_time_text, countdown_func,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {

							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								normal_title.setVisibility(View.INVISIBLE);
								countdown_func_title.setVisibility(View.VISIBLE);
							}
						});
				startAlphaAnimation(normal_title, 1.0f, 0.0f, null);
				startAlphaAnimation(countdown_func_title, 0.0f, 1.0f, null);
			}
		});
		// Closes the options bar without a choice: countdown_pic slides back from the options
		// icon. When that slide starts, the choice is cleared to -1 and the time icon and text are
		// hidden.
		countdown_func_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTranslateAnimation(countdown_func_pic, countdown_pic,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								countdown_type = -1;
								countdown_time_pic
										.setVisibility(View.INVISIBLE);
								countdown_time_text
										.setVisibility(View.INVISIBLE);
								countdown_pic.setVisibility(View.VISIBLE);
								countdown_pic
										.setImageResource(R.drawable.aliwx_sv_countdown_n);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								countdown_func_title.setVisibility(View.INVISIBLE);
								normal_title.setVisibility(View.VISIBLE);
							}
						});
				startAlphaAnimation(countdown_func_title, 1.0f, 0.0f,
						null);
				startAlphaAnimation(normal_title, 0.0f, 1.0f, null);
			}
		});
		// The close label repeats the options-icon handler exactly, so both paths clear the
		// choice.
		countdown_func_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTranslateAnimation(countdown_func_pic, countdown_pic,
						new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								countdown_type = -1;
								countdown_time_pic
										.setVisibility(View.INVISIBLE);
								countdown_time_text
										.setVisibility(View.INVISIBLE);
								countdown_pic.setVisibility(View.VISIBLE);
								countdown_pic
										.setImageResource(R.drawable.aliwx_sv_countdown_n);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								countdown_func_title.setVisibility(View.INVISIBLE);
								normal_title.setVisibility(View.VISIBLE);
							}
						});
				startAlphaAnimation(countdown_func_title, 1.0f, 0.0f,
						null);
				startAlphaAnimation(normal_title, 0.0f, 1.0f, null);
			}
		});
		// Choosing three seconds sets the time icon's right margin to 73 dp and its label text. It
		// then slides the icon out of the options icon and the label out of the three option, and
		// fades back to the normal title.
		countdown_func_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout.LayoutParams) countdown_time_pic.getLayoutParams()).rightMargin = DensityUtils
						.dip2px(context, 73.0f);
				countdown_time_text.setText("3秒");
				startTranslateAnimation(countdown_func_pic,
						countdown_time_pic, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								// Because this is set here rather than in onClick, a
								// shoudStarRecord call between the tap and the first animation
								// frame still sees the previous choice.
								countdown_type = 3;
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								countdown_func_title.setVisibility(View.INVISIBLE);
								normal_title.setVisibility(View.VISIBLE);
							}
						});
				startTranslateAnimation(countdown_func_three,
						countdown_time_text, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								countdown_time_pic.setVisibility(View.VISIBLE);
								countdown_time_text.setVisibility(View.VISIBLE);
								countdown_pic.setVisibility(View.INVISIBLE);
								countdown_time_pic
										.setImageResource(R.drawable.aliwx_sv_countdown_p);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								countdown_func_title.setVisibility(View.INVISIBLE);
								normal_title.setVisibility(View.VISIBLE);
							}
						});
				startAlphaAnimation(countdown_func_title, 1.0f, 0.0f,
						null);
				startAlphaAnimation(normal_title, 0.0f, 1.0f, null);
			}
		});
		// Mirrors the three-second handler with an 80 dp margin, the ten-second label and
		// countdown_type 10.
		countdown_func_ten.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RelativeLayout.LayoutParams) countdown_time_pic.getLayoutParams()).rightMargin = DensityUtils
						.dip2px(context, 80.0f);
				countdown_time_text.setText("10秒");
				startTranslateAnimation(countdown_func_pic,
						countdown_time_pic, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								countdown_type = 10;
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								countdown_func_title.setVisibility(View.INVISIBLE);
								normal_title.setVisibility(View.VISIBLE);
							}
						});
				startTranslateAnimation(countdown_func_ten,
						countdown_time_text, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
								countdown_time_pic.setVisibility(View.VISIBLE);
								countdown_time_text.setVisibility(View.VISIBLE);
								countdown_pic.setVisibility(View.INVISIBLE);
								countdown_time_pic
										.setImageResource(R.drawable.aliwx_sv_countdown_p);
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								countdown_func_title.setVisibility(View.INVISIBLE);
								normal_title.setVisibility(View.VISIBLE);
							}
						});
				startAlphaAnimation(countdown_func_title, 1.0f, 0.0f,
						null);
				startAlphaAnimation(normal_title, 0.0f, 1.0f, null);
			}
		});
	}

	/**
	 * Fades the view between the two alpha values over 250 ms. With a repeat count of 0, REVERSE
	 * mode has no effect, and the listener is attached only when it is non-null.
	 */
	public AlphaAnimation startAlphaAnimation(View view, float start, float end,
			Animation.AnimationListener animationListener) {
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setDuration(250);
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		if (animationListener != null) {
			animation.setAnimationListener(animationListener);
		}
		view.startAnimation(animation);
		return animation;
	}

	/**
	 * Makes to_view appear to start at from_view's spot and glide home. For example, with to at x
	 * 300 and from at x 100, tx is 200, so the view is drawn 200 px to the left and moves to
	 * offset 0 in 250 ms.
	 */
	public TranslateAnimation startTranslateAnimation(View from_view,
			View to_view, Animation.AnimationListener animationListener) {
		int[] to_location = new int[2];
		to_view.getLocationInWindow(to_location);
		int[] from_location = new int[2];
		from_view.getLocationInWindow(from_location);
		int tx = to_location[0] - from_location[0];
		int ty = to_location[1] - from_location[1];
		TranslateAnimation animation = new TranslateAnimation(-tx, 0, -ty, 0);
		animation.setDuration(250);
		animation.setRepeatCount(0);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(animationListener);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// The target is made visible before it starts, so an invisible target still draws the
		// slide.
		to_view.setVisibility(View.VISIBLE);
		to_view.startAnimation(animation);
		return animation;
	}

	public View findViewById(int resId) {
		View mView = context.findViewById(resId);
		return mView;
	}

	/**
	 * Hides only the indicator for the current choice: the time icon and text for 3 or 10, or
	 * countdown_pic for -1. Any other value changes nothing.
	 */
	public void hideCountDown() {
		if (countdown_type == 3) {
			countdown_time_pic.setVisibility(View.INVISIBLE);
			countdown_time_text.setVisibility(View.INVISIBLE);
		} else if (countdown_type == 10) {
			countdown_time_pic.setVisibility(View.INVISIBLE);
			countdown_time_text.setVisibility(View.INVISIBLE);
		} else if (countdown_type == -1) {
			countdown_pic.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inverse of hideCountDown, using the same per-choice cases.
	 */
	public void showCountDown() {
		if (countdown_type == 3) {
			countdown_time_pic.setVisibility(View.VISIBLE);
			countdown_time_text.setVisibility(View.VISIBLE);
		} else if (countdown_type == 10) {
			countdown_time_pic.setVisibility(View.VISIBLE);
			countdown_time_text.setVisibility(View.VISIBLE);
		} else if (countdown_type == -1) {
			countdown_pic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the normal title at once, without animation, for example when the options bar was
	 * left open.
	 */
	public void resetRecorderState() {
		countdown_func_title.setVisibility(View.INVISIBLE);
		normal_title.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true when the caller should record now. With a 3 or 10 second choice it starts the
	 * dialog countdown and returns false, and the timer later calls startRecord itself.
	 */
	public boolean shoudStarRecord() {
		boolean shouldStartRecord = false;
		if (countdown_type == 3) {
			showCountDownTimeDialog(3);
			shouldStartRecord = false;
		} else if (countdown_type == 10) {
			showCountDownTimeDialog(10);
			shouldStartRecord = false;
		} else {
			shouldStartRecord = true;
		}
		return shouldStartRecord;
	}

	/**
	 * Reset to false when a countdown dialog opens and set to true when the user cancels it.
	 */
	public boolean mCountDownCancelled = false;
	/**
	 * Kept so that both cancelling and dismissing the dialog can stop the running countdown.
	 */
	public CountDownTimer timer;

	public IMProgressDialogUtils mProgressDialogUtils = new IMProgressDialogUtils();

	/**
	 * 显示录制倒数计时对话框
	 */
	private void showCountDownTimeDialog(int time) {
		// 显示遮罩层
		showCover();
		Log.d(TAG + "@pub", "mCountDownCancelled is set to false");
		mCountDownCancelled = false;
		// The dialog first shows the starting number. Cancelling it stops the timer, so the tick
		// that calls startRecord is never reached.
		mProgressDialogUtils.showProgressDialog(context, String.valueOf(time),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Log.e(TAG + "@pub", "mCountDownCancelled is set to true");
						mCountDownCancelled = true;
						if (timer != null) {
							timer.cancel();
						}
						// 隐藏遮罩层
						hideCover();
					}

				}, 1);
		// The timer starts after the dialog exists, because each tick writes its number into that
		// dialog.
		startCountDownTime(time);
	}

	/**
	 * 消失录制倒数计时对话框
	 */
	private void dismissCountDownTimeDialog() {
		// Also cancels the timer, so no tick runs after recording has been triggered.
		mProgressDialogUtils.dismissProgressDialog();
		if (timer != null) {
			timer.cancel();
		}
		// 隐藏遮罩层
		hideCover();
	}

	/**
	 * 显示遮罩层
	 */
	private void showCover() {
	}

	/**
	 * 隐藏遮罩层
	 */
	private void hideCover() {
	}

	/**
	 * 开启计时功能
	 * 
	 * @param time
	 */
	private CountDownTimer startCountDownTime(long time) {
		// The span is two seconds longer than the countdown. For a time of 3 it is 5000 ms: ticks
		// near 4999, 3999 and 2999 ms left show 3, 2 and 1, and the tick near 1999 shows 0 and
		// starts recording while time still remains. onFinish is therefore never where recording
		// begins.
		timer = new CountDownTimer((time + 2) * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left minus one, with integer division truncating; 3999 ms gives 3
				// - 1 = 2.
				long time = millisUntilFinished / 1000 - 1;
				Log.d(TAG + "@pub", "onTick  " + time);
				mProgressDialogUtils.setMessage(String.valueOf(time));
				// Beeps only on the last three numbers, not on the 0 tick.
				if (time == 3 || time == 2 || time == 1) {
					beep();
				}
				// The order is fixed: the sound thread is stopped first, then the dialog is
				// dismissed (cancelling the timer and hiding the cover), and only then does
				// recording start.
				if (time == 0) {
					Log.d(TAG + "@pub", "onFinish -- 倒计时结束");
					beepQuitSafely();
					dismissCountDownTimeDialog();
					iIMRecordVideo.startRecord();
				}
			}

			@Override
			public void onFinish() {

			}
		};
		timer.start();
		return timer;
	}

	/**
	 * Only type 102 recolors both title bars; any other type leaves them unchanged.
	 */
	public void changeStyle(int type) {
		if (type == 102) {
			normal_title.setBackgroundColor(Color.parseColor("#0A2846"));
			countdown_func_title.setBackgroundColor(Color.parseColor("#0A2846"));
		}
	}

	/**
	 * Plays the countdown sound by posting the runnable to the sound thread's handler rather than
	 * running it on the caller's thread.
	 */
	public void beep() {
		if (soundRunnable == null || threadHandler == null) {
			return;
		}
		threadHandler.getHandler().post(soundRunnable);
	}

	/**
	 * Stops the sound thread once the countdown reaches 0, after the last beep has been posted.
	 */
	public void beepQuitSafely() {
		if (threadHandler == null) {
			return;
		}
		threadHandler.quitSafely();
	}
}
