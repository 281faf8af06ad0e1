/*
 * Wraps a MediaPlayer that streams one URL onto a SurfaceHolder. It drives a SeekBar and two time
 * labels from a main-thread polling task, and shows a spinner dialog while the media prepares.
 * play() resets the player and prepares it in the background; onPrepared then hides the dialog,
 * restores the last recorded position, fills in the total time and starts the polling loop before
 * calling the caller's OnPrepareListener. The polling task records currentDuration and stop()
 * clears it, so a later play() resumes where polling last saw the player. Setters return this for
 * chaining and attach listeners as they are called, so they belong before play().
 */
package com.alibaba.mobileim.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.utility.CommonUtil;

import java.io.IOException;

/**
 * 封装了MediaPlayer的功能，包括播放时间进度显示，播放开始、播放结束、暂停、
 * 停止的功能都已经实现，在封装的类中已对MediaPlayer设置了OnPrepareListener，
 * 而对播放完成监听("setOnCompletion")、播放异常监听("setOnError")向外界提供。
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener {
	/**
	 * Created in the constructor and set to null by release(), after which the null checks in
	 * start(), stop(), pause() and isPlaying() turn those calls into no-ops.
	 */
	public MediaPlayer mediaPlayer;
	private String url;
	private SeekBar skbProgress;
	/**
	 * Last playback position in milliseconds recorded by updateTimeTask; onPrepared seeks back to
	 * it when it is above zero, and stop() sets it to zero.
	 */
	private long currentDuration;
	private SurfaceHolder holder;
	private TextView totalDuringView;
	private TextView currentPositionView;
	private OnPrepareListener onPrepareListener;
	private static final String TAG = "VideoPlayer";
	private Dialog dataLoadDialog;

	public VideoPlayer(Context context, String url, SeekBar skbProgress,
			SurfaceHolder surfaceView) {
		this.skbProgress = skbProgress;
		this.url = url;
		holder = surfaceView;
		// The dialog holds only a spinner and stays up from play() until preparation finishes, or
		// until a wrapped completion or error callback hides it.
		dataLoadDialog = new Dialog(context,R.style.data_load_dialog);
		dataLoadDialog.setContentView(new ProgressBar(context));
		dataLoadDialog.setCanceledOnTouchOutside(true);
		//点击返回键，直接关闭对话框
		dataLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		skbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Polling already stopped in onStartTrackingTouch; removing it again also drops
				// any post queued since then.
				mHandler.removeCallbacks(updateTimeTask);
				int totalDuration = mediaPlayer.getDuration();
				// The bar's progress and the total duration go through CommonUtil.progressToTimer
				// to get the millisecond position to seek to.
				int currentPosition = CommonUtil.progressToTimer(
						seekBar.getProgress(), totalDuration);
				mediaPlayer.seekTo(currentPosition);
				// Restarts polling 100 ms later so the bar follows playback from the new position.
				updateProgressBar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops polling while the thumb is dragged, otherwise each 200 ms tick would move
				// it back to the playing position.
				mHandler.removeCallbacks(updateTimeTask);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// This class receives the prepared callback itself; callers get it afterwards through
			// setOnPrepareListener.
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 设置MediaPlayer播放完成监听
	 * @param onCompletionListener
	 * @return
	 */
	public VideoPlayer setOnCompletionListener(final MediaPlayer.OnCompletionListener onCompletionListener) {
		if (onCompletionListener != null) {
			// The caller's listener is wrapped so the loading dialog is dismissed too; a null
			// argument leaves any earlier listener in place.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					dismissProgressDialog();
					onCompletionListener.onCompletion(mp);
				}
			});
		}
		return this;
	}

	/**
	 * 设置MediaPlayer视频播放大小改变监听
	 * @param onVideoSizeChangedListener
	 * @return
	 */
	public VideoPlayer setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
		if (onVideoSizeChangedListener != null) {
			mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		}
		return this;
	}

	/**
	 * 设置MediaPlayer播放错误监听
	 * @param onErrorListener
	 * @return
	 */
	public VideoPlayer setOnErrorListener(final MediaPlayer.OnErrorListener onErrorListener) {
		if (onErrorListener != null) {
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					dismissProgressDialog();
					// Passing on the caller's result keeps MediaPlayer's rule that returning false
					// also triggers the completion callback.
					return onErrorListener.onError(mp, what, extra);
				}
			});

		}
		return this;
	}

	/**
	 * 显示总时间
	 * @param totalDuringView
	 * @return
	 */
	public VideoPlayer setTotalDuringView(TextView totalDuringView) {
		this.totalDuringView = totalDuringView;
		totalDuringView.setText("00:00");
		return this;
	}

	/**
	 * 显示当前播放时间
	 * @param currentPositionView
	 * @return
	 */
	public VideoPlayer setCurrentPositionView(
			TextView currentPositionView) {
		this.currentPositionView = currentPositionView;
		currentPositionView.setText("00:00");
		return this;
	}

	/**
	 * 设置MediaPlayer视频播放准备时间监听
	 * @param onPrepareListener
	 * @return
	 */
	public VideoPlayer setOnPrepareListener(OnPrepareListener onPrepareListener) {
		this.onPrepareListener = onPrepareListener;
		return this;
	}

	/**
	 * 更新进度条
	 */
	public void updateProgressBar() {
		// updateTimeTask reposts itself every 200 ms, so one call starts a loop that runs until
		// removed; callers remove the task first so two loops never run at once.
		mHandler.postDelayed(updateTimeTask, 100);
	}

	private void dismissProgressDialog() {
		// Posted to the main looper so the dialog is only touched on the UI thread, whichever
		// thread calls this.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (dataLoadDialog != null) {
					dataLoadDialog.dismiss();
				}
			}
		});
	}

	private void showProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (dataLoadDialog != null) {
					dataLoadDialog.show();
				}
			}
		});
	}

	/**
	 * 开始播放
	 */
	public void play() {
		try {
			// reset() returns the player to idle, so setDataSource is allowed again after an
			// earlier play, stop or error.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(holder);
			// Preparation ends in onPrepared or in the error wrapper, if one was set, and each of
			// them hides the dialog shown next.
			mediaPlayer.prepareAsync();
			showProgressDialog();
		} catch (IOException e) {
			Log.e(TAG, "play cause error:" + e.getMessage());
		}
	}

	/**
	 * 开始
	 */
	public void start() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (mediaPlayer != null) {
			// Zeroing the saved position makes the next play() start from the beginning instead of
			// seeking in onPrepared.
			currentDuration = 0;
			skbProgress.setProgress(0);
			mHandler.removeCallbacks(updateTimeTask);
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (mediaPlayer != null) {
			// A null token removes every pending runnable on this handler, including the polling
			// task and queued dialog posts.
			mHandler.removeCallbacksAndMessages(null);
			if (dataLoadDialog != null) {
				dataLoadDialog.dismiss();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public void run() {
			// While paused the task keeps rescheduling without touching the views, so playback
			// resumed by start() is tracked with no extra call.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				long totalDuration = mediaPlayer.getDuration();
				currentDuration = mediaPlayer.getCurrentPosition();
				if (currentPositionView != null) {
					String str = CommonUtil.getPlayTime(currentDuration);
					currentPositionView.setText(str);
				}
				int progress = CommonUtil.getProgressPercentage(currentDuration,
						totalDuration);
				skbProgress.setProgress(progress);
				mHandler.postDelayed(this, 200);
			} else {
				mHandler.postDelayed(this, 200);
			}
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		dismissProgressDialog();
		int totalDuration = mediaPlayer.getDuration();
		// A position saved before play()'s reset is restored by converting it to a progress value
		// and back to milliseconds.
		if (currentDuration > 0) {
			mp.seekTo(CommonUtil.progressToTimer(
					CommonUtil.getProgressPercentage(currentDuration, totalDuration),
					totalDuration));
		}
		if (totalDuringView != null) {
			String str = CommonUtil.getPlayTime(totalDuration);
			totalDuringView.setText(str);
		}
		// Clears any loop still pending from an earlier prepare before starting a new one.
		mHandler.removeCallbacks(updateTimeTask);
		updateProgressBar();
		if (onPrepareListener != null) {
			onPrepareListener.onPrepared(mp);
		}
		Log.i(TAG, "onPrepared");
	}
	
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}
	
	/**
	 * Called after VideoPlayer's own prepared handling; playback is not started there, so the
	 * implementation decides when to call start().
	 */
	public interface OnPrepareListener {
		public void onPrepared(MediaPlayer mediaPlayer);
	}
}
