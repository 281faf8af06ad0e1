package com.alibaba.mobileim.ui.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Plays the voice messages of a chat, through the loudspeaker or, in ear mode, the earpiece.
 */
public class ChattingPlayer {

	private static final String TAG = "ChattingPlayer";

	/** The stream of the earpiece. */
	public static final int EAR_MODE_AUDIO_STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;
	/** No stream chosen: the player's default, the loudspeaker. */
	public static final int UNKNOWN_AUDIO_STREAM_TYPE = AudioManager.USE_DEFAULT_STREAM_TYPE;

	private MediaPlayer mPlayer;
	private OnCompletionListener mOnCompletionListener;
	private int mAudioStreamType = UNKNOWN_AUDIO_STREAM_TYPE;
	private String mCurrPath = "";

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(listener);
		}
	}

	public void setAudioStreamType(int streamType) {
		mAudioStreamType = streamType;
	}

	public int getAudioStreamType() {
		return mAudioStreamType;
	}

	public void setCurrPath(String path) {
		mCurrPath = path;
	}

	public boolean isPlaying() {
		try {
			return mPlayer != null && mPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * Plays the file at path from its start.
	 */
	public void play(String path) {
		start(path, 0);
	}

	/**
	 * Plays a greeting card's sound.
	 */
	public void playCardsSound(String path) {
		start(path, 0);
	}

	/**
	 * Plays the current file again from where it is, e.g. on another stream.
	 */
	public void resetAndPlay() {
		int position = 0;
		try {
			if (mPlayer != null) {
				position = mPlayer.getCurrentPosition();
			}
		} catch (IllegalStateException e) {
			position = 0;
		}
		start(mCurrPath, position);
	}

	private void start(String path, int position) {
		if (path == null || path.length() == 0) {
			return;
		}
		mCurrPath = path;
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			mPlayer.setOnCompletionListener(mOnCompletionListener);
			if (mAudioStreamType != UNKNOWN_AUDIO_STREAM_TYPE) {
				mPlayer.setAudioStreamType(mAudioStreamType);
			}
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			if (position > 0) {
				mPlayer.seekTo(position);
			}
			mPlayer.start();
		} catch (Exception e) {
			WxLog.w(TAG, "play " + path + " failed", e);
			if (mOnCompletionListener != null && mPlayer != null) {
				mOnCompletionListener.onCompletion(mPlayer);
			}
		}
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	public void stop() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
			}
		} catch (IllegalStateException e) {
			WxLog.w(TAG, "stop", e);
		}
	}

	public void recycle() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mCurrPath = "";
	}
}
