package com.alibaba.mobileim.ui.voip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.alibaba.mobileim.ui.voip.util.VoipUtil;

/**
 * The tone and the short vibration of a dial pad key, each as the system's dialing settings ask.
 * The tone generator lives between resume and pause.
 */
public class DialingFeedback {
	private static final int TONE_LENGTH_MS = 150;
	private static final long VIBRATE_LENGTH_MS = 30;

	private final Activity mActivity;
	private final boolean mInCall;
	private ToneGenerator mToneGenerator;
	private boolean mTone;
	private boolean mVibrate;

	/**
	 * @param inCall the keys are pressed in a call, so the tone goes to the call's stream
	 */
	public DialingFeedback(Activity activity, boolean inCall) {
		mActivity = activity;
		mInCall = inCall;
	}

	public void resume() {
		mTone = VoipUtil.canDTMFTone(mActivity.getContentResolver());
		mVibrate = VoipUtil.canDTMFVibrate(mActivity.getContentResolver());
		if (mTone && mToneGenerator == null) {
			try {
				mToneGenerator = new ToneGenerator(mInCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF, 80);
			} catch (RuntimeException e) {
				mToneGenerator = null;
			}
		}
	}

	public void pause() {
		if (mToneGenerator != null) {
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}

	public void giveFeedback(int tone) {
		if (mTone && mToneGenerator != null) {
			mToneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
		if (mVibrate) {
			Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_LENGTH_MS);
			}
		}
	}
}
