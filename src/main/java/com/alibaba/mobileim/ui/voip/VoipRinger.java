/*
 * Plays a raw audio resource through MediaPlayer on a worker thread and pulses the vibrator on a
 * second thread, following the device ringer mode. ring may start both, while vibrator starts
 * vibration alone. isRinging reports true while a player or vibrator thread exists, and both entry
 * points use it to avoid starting twice. stopRing vibration and playback. A non-looping ring that
 * finishes calls stopRinger(true), which hands the result once to the stored IRingCallback. The
 * instance lock guards the player and thread fields. The ringer thread holds that lock while it
 * prepares the player, so stopRing waits until setup is done.
 */
package com.alibaba.mobileim.ui.voip;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.IOException;

public class VoipRinger {
	public interface IRingCallback {
		void onMediaPlayComplete(boolean isMediaPlayerError);
	}

	private static final String TAG = "VoipRinger";
	/**
	 * One loop cycle vibrates for 1000 ms and then sleeps 1000 + 1000 ms, giving a 1 s buzz
	 * followed by a 1 s pause.
	 */
	private static final int VIBRATE_LENGTH = 1000; // ms
	private static final int PAUSE_LENGTH = 1000; // ms
	private boolean mIsRingLoop = false;
	private boolean mIsAudioModeRing = false;
	private boolean mIsVibratorLoop = false;
	private IRingCallback mIRingCallback = null;
	/**
	 * Length of the single closing buzz that runs when looping is off.
	 */
	private static final int DU_LENGTH = 500;
	private MediaPlayer mMediaPlayer;
	private Thread mRingerThread;
	private VibratorThread mVibratorThread;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;
	private Context mContext;

	private class VibratorThread extends Thread {
		public void run() {
			try {
				// No code path sets mIsVibratorLoop to false while this thread runs, so a looping
				// thread leaves the loop only when interrupted, and that skips the closing buzz.
				while (mIsVibratorLoop) {
					mVibrator.vibrate(VIBRATE_LENGTH);
					Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
				}
				// With looping off, the while loop is skipped, and this single 500 ms buzz is the
				// whole pattern.
				mVibrator.vibrate(DU_LENGTH);
				Thread.sleep(DU_LENGTH);
			} catch (java.lang.InterruptedException ex) {
				WxLog.i(TAG, "Vibrator thread interrupt");
			} finally {
				// make sure the vibrator stops
				mVibrator.cancel();
				// Clearing the field lets isRinging report false once the thread ends on its own.
				// stopVibrator clears the field before the interrupt, so it is not waited on here.
				if (mVibratorThread == this) {
					synchronized (VoipRinger.this) {
						if (mVibratorThread == this) {
							mVibratorThread = null;
						}
					}
				}
			}
			WxLog.i(TAG, "Vibrator thread exiting");
		}
	}

	public VoipRinger(Context context) {
		mContext = context;
		mVibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer = null;
	}

	public void vibrator(boolean isLoop) {
		synchronized (this) {
			// Nothing starts if the player or a vibrator thread is already active. vibrator(false)
			// gives one short buzz, whereas ring with IsVibratorLoop false gives no vibration at
			// all.
			if (!isRinging()) {
				mIsVibratorLoop = isLoop;
				mVibratorThread = new VibratorThread();
				WxLog.i(TAG, "Starting vibrator...");
				mVibratorThread.start();
			}
		}
	}

	public void ring(final int source, boolean IsVibratorLoop,
			boolean isRingLoop, boolean isAudioModeRing,
			IRingCallback IRingCallback) {
		// The isRinging check and the callback assignment both happen before the lock is taken.
		if (!isRinging()) {
			mIRingCallback = IRingCallback;
			synchronized (this) {
				mIsRingLoop = isRingLoop;
				mIsVibratorLoop = IsVibratorLoop;
				mIsAudioModeRing = isAudioModeRing;
				int ringerMode = mAudioManager.getRingerMode();
				// In silent mode, ring returns before any vibration or playback, but the callback
				// assigned above stays stored.
				if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
					WxLog.d(TAG,
							"skipping ring and vibrate because profile is Silent");
					return;
				}

				int v = mAudioManager
						.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

				WxLog.i(TAG, "v=" + v + " rm=" + ringerMode);
				// Vibration needs IsVibratorLoop plus either normal ringer mode or the vibrate
				// setting switched on. For example, vibrate mode with VIBRATE_SETTING_OFF does not
				// vibrate.
				if ((ringerMode == AudioManager.RINGER_MODE_NORMAL || v == AudioManager.VIBRATE_SETTING_ON)
						&& IsVibratorLoop) {
					mVibratorThread = new VibratorThread();
					WxLog.i(TAG, "Starting vibrator...");
					mVibratorThread.start();
				}

				// Vibration may already have started by this point, so vibrate mode or a zero ring
				// volume still vibrates but plays no sound.
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE
						|| mAudioManager
								.getStreamVolume(AudioManager.STREAM_RING) == 0) {
					WxLog.d(TAG,
							"skipping ring because profile is Vibrate OR because volume is zero");
					return;
				}
				// A previous ringer thread is interrupted and replaced. Its own identity check
				// then fails, so it cannot start a second player.
				if (mRingerThread != null) {
					mRingerThread.interrupt();
					mRingerThread = null;
				}
				mRingerThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// stopRing waits for the player that this thread starts
						synchronized (VoipRinger.this) {
						try {
							// The ringer mode is read again on the worker thread. If it left
							// normal after ring() began, or the ring was stopped, nothing plays.
							if (mRingerThread == Thread.currentThread() && mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
								try {
									AssetFileDescriptor afd = mContext
											.getResources().openRawResourceFd(
													source);
									// If openRawResourceFd returns null, no player is created, and
									// isRinging can still be false afterwards.
									if (afd != null) {
										mMediaPlayer = new MediaPlayer();
										mMediaPlayer.reset();
										mMediaPlayer.setDataSource(
												afd.getFileDescriptor(),
												afd.getStartOffset(),
												afd.getLength());
										afd.close();

										// mIsAudioModeRing chooses between the ring stream and the
										// voice-call stream, which affects which volume control
										// applies.
										if (mIsAudioModeRing) {
											mMediaPlayer
													.setAudioStreamType(AudioManager.STREAM_RING);
										} else {
											mMediaPlayer
													.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
										}
										mMediaPlayer.setLooping(mIsRingLoop);
										mMediaPlayer
												.setOnErrorListener(new MediaPlayer.OnErrorListener() {
													@Override
													public boolean onError(
															MediaPlayer player,
															int what, int extra) {
														WxLog
																.e(TAG,
																		"sometime error");
														// Returning false from onError makes MediaPlayer
														// invoke the completion listener next, so a
														// non-looping ring also ends through stopRinger
														// after an error.
														return false;
													}
												});
										mMediaPlayer
												.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
													@Override
													public void onPrepared(
															MediaPlayer player) {
														WxLog
																.d(TAG,
																		"onPrepared");
													}
												});

										if (!mIsRingLoop) {
											mMediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
														@Override
														public void onCompletion(
																MediaPlayer player) {
															WxLog
																	.d(TAG,
																			"onCompletion");
															// This always passes true, so the callback receives
															// true both after a normal end and after an error
															// that reached completion.
															stopRinger(true);
														}
													});
										}
										WxLog.d(
												TAG, "preparing...");
										// prepare is synchronous and runs while the instance lock
										// is held, so stopRing blocks until preparation finishes
										// or fails.
										mMediaPlayer.prepare();
										WxLog.d(
												TAG, "starting...");
										mMediaPlayer.start();
									}
								} catch (IOException e) {
									WxLog.e(TAG,
											"create failed:", e);
								} catch (IllegalArgumentException e) {
									WxLog.e(TAG,
											"create failed:", e);
								} catch (SecurityException e) {
									WxLog.e(TAG,
											"create failed:", e);
								}
							}
						} catch (Exception ex) {
							WxLog.w(TAG, ex);
						}
						}
					}
				}, "RingerThread");
				mRingerThread.start();
			}
		}
	}

	public boolean isRinging() {
		// This state is derived from the two fields only; a ringer thread that has not yet created
		// its player does not count as ringing.
		return mMediaPlayer != null || mVibratorThread != null;
	}

	public void stopRing() {
		synchronized (this) {
			WxLog.i(TAG, "stopRing() called...");
			// The vibrator stops first. Its join of up to 250 ms happens while this lock is held.
			stopVibrator();
			stopRinger(false);
		}
	}

	/**
	 * The callback fires at most once per ring because it is cleared after use. It fires only if a
	 * player exists, so a ring that never created a player never notifies.
	 */
	private void stopRinger(boolean isMediaPlayerError) {
		if (mMediaPlayer != null) {
			if (mIRingCallback != null) {
				WxLog
						.d(TAG, "onMediaPlayComplete");
				mIRingCallback.onMediaPlayComplete(isMediaPlayerError);
				mIRingCallback = null;
			}
			// stop runs only while playing. release always runs before the reference is cleared
			// below.
			if (mMediaPlayer.isPlaying()) {
				WxLog.d(TAG, "stopRinger");
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		if (mRingerThread != null) {
			mRingerThread.interrupt();
			mRingerThread = null;
		}
		// Clearing the player and the loop flags here is what lets isRinging and the next ring
		// start from a clean state.
		mMediaPlayer = null;
		mIsRingLoop = false;
		mIsAudioModeRing = false;
	}

	private void stopVibrator() {
		VibratorThread thread = mVibratorThread;
		if (thread != null) {
			mVibratorThread = null;
			thread.interrupt();

			try {
				// This waits at most 250 ms. An interrupt during the wait is swallowed, and the
				// thread may still be finishing afterwards.
				thread.join(250);
			} catch (InterruptedException e) {
			}
		}
	}

}
