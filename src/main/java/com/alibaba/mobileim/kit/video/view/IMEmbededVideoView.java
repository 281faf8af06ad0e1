/*
 * Plays one video from a URI onto the Surface of a TextureView using MediaPlayer, and tracks
 * playback in mCurrentState. The constructor registers this object as the texture's listener. When
 * the texture becomes available, a Surface is wrapped around it and the surface-created listener
 * fires; after that, openVideo can build a player, prepare it asynchronously, and start playback
 * from the prepared callback. Play controls act only once the player is prepared. Destroying the
 * texture stops and releases the player and the Surface. The mute flag is read when openVideo
 * runs, and looping is read when playback completes.
 */
package com.alibaba.mobileim.kit.video.view;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.alibaba.mobileim.channel.util.WxLog;

public class IMEmbededVideoView implements TextureView.SurfaceTextureListener {

	/**
	 * IDLE also stands for having no player, since stopVideo and release set it after dropping the
	 * player.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private boolean mSurfaceCreated = false;
	private Uri mUri;
	private boolean mMute = false;
	private boolean mLooping = false;
	private int mCurrentState = STATE_IDLE;

	private OnTSurfaceCreatedListener mOnTSurfaceCreatedListener;
	private OnTSurfaceDestroyedListener mOnTSurfaceDestroyedListener;
	private OnTPreparedListener mOnTPreparedListener;
	private OnTCompletionListener mOnTCompletionListener;
	private OnTErrorListener mOnTErrorListener;

	public interface OnTSurfaceCreatedListener {
		public void OnSurfaceCreated();
	}

	public interface OnTPreparedListener {
		public void onPrepared();
	}

	public interface OnTCompletionListener {
		public void onCompletion();
	}

	public interface OnTErrorListener {
		public void onError();
	}

	public interface OnTSurfaceDestroyedListener {
		public void OnSurfaceDestroyed();
	}

	/**
	 * With a null view the listener is never set, so no surface is created and openVideo does
	 * nothing.
	 */
	public IMEmbededVideoView(TextureView textureView) {
		if (textureView != null) {
			textureView.setSurfaceTextureListener(this);
		}
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		this.mUri = uri;
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
	}

	public void setMute(boolean mute) {
		this.mMute = mute;
	}

	public int getVideoState() {
		return mCurrentState;
	}

	/**
	 * True for prepared, playing, paused and completed; PREPARING is excluded, so start and pause
	 * are ignored until onPrepared has run.
	 */
	private boolean isInPlaybackState() {
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public boolean isPaused() {
		if (mMediaPlayer != null && STATE_PAUSED == mCurrentState) {
			return true;
		}
		return false;
	}

	public boolean isCompletion() {
		if (mMediaPlayer != null && STATE_PLAYBACK_COMPLETED == mCurrentState) {
			return true;
		}
		return false;
	}

	public boolean isErrorOrIdle() {
		if (mMediaPlayer == null || STATE_ERROR == mCurrentState
				|| mCurrentState == STATE_IDLE) {
			return true;
		}
		return false;
	}

	/**
	 * Without a URI it only sets the error state and leaves any existing player alone; otherwise
	 * it frees the current player and returns to idle.
	 */
	private void release() {
		if (mUri == null) {
			mCurrentState = STATE_ERROR;
		} else {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			mCurrentState = STATE_IDLE;
		}
	}

	/**
	 * Also works after completion, because the completed state counts as a playback state; calls
	 * made before onPrepared are ignored.
	 */
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void restart() {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void pause() {
		if (isInPlaybackState()) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			}
		}
	}

	/**
	 * Needs a non-null activity and an available surface, otherwise it returns without effect. An
	 * exception during setup is only printed, and the state stays as release left it.
	 */
	public void openVideo(Activity ctx) {
		if (ctx != null && mSurfaceCreated && mSurface != null) {
			try {
				release();

				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(ctx, mUri);
				mMediaPlayer.setSurface(mSurface);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Changing mute after this point does not reach the running player.
				if (mMute) {
					mMediaPlayer.setVolume(0, 0);
				} else {
					mMediaPlayer.setVolume(1, 1);
				}

				mMediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mCurrentState = STATE_PREPARED;
								if (mOnTPreparedListener != null) {
									mOnTPreparedListener.onPrepared();
								}
								start();
							}
						});

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mCurrentState = STATE_PLAYBACK_COMPLETED;
								if (mOnTCompletionListener != null) {
									mOnTCompletionListener.onCompletion();
								}
								// Looping is done here by seeking back and calling start, not by
								// MediaPlayer's own looping flag.
								if (mLooping) {
									mMediaPlayer.seekTo(0);
									start();
								}
							}
						});

				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mediaPlayer, int what,
							int extra) {
						mCurrentState = STATE_ERROR;
						if (mOnTErrorListener != null) {
							mOnTErrorListener.onError();
						}
						// Returning true keeps MediaPlayer from also calling the completion listener,
						// so the state stays error and a looping video is not restarted.
						return true;
					}
				});

				mMediaPlayer
						.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
							@Override
							public void onSeekComplete(MediaPlayer mediaPlayer) {
								WxLog.i("seekbar", "pro2=" + mediaPlayer.getCurrentPosition());
							}
						});

				mMediaPlayer.prepareAsync();
				// playback is not started here, the prepared listener starts it
				mCurrentState = STATE_PREPARING;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Ends in the idle state even when no player exists.
	 */
	public void stopVideo() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() || isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mCurrentState = STATE_IDLE;
	}

	/**
	 * Seeks to the beginning and pauses without updating mCurrentState, so the state can still
	 * read playing.
	 */
	public void resetProgress() {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(0);
			mMediaPlayer.pause();
		}
	}

	/**
	 * progress is a fraction of the duration in milliseconds: for a 20000 ms video, 0.25 seeks to
	 * 5000 ms. The current state is not checked.
	 */
	public void setProgress(float progress) {
		if (mMediaPlayer != null) {
			int cur = (int) ((float) mMediaPlayer.getDuration() * progress);
			WxLog.i("seekbar","pro1="+cur);
			mMediaPlayer.seekTo(cur);
		}
	}

	public void setOnTSurfaceCreatedListener(OnTSurfaceCreatedListener l) {
		mOnTSurfaceCreatedListener = l;
	}

	public void setOnTPreparedListener(OnTPreparedListener l) {
		mOnTPreparedListener = l;
	}

	public void setOnTCompletionListener(OnTCompletionListener l) {
		mOnTCompletionListener = l;
	}

	public void setOnTErrorListener(OnTErrorListener l) {
		mOnTErrorListener = l;
	}

	public void setOnTSurfaceDestroyedListener(OnTSurfaceDestroyedListener l) {
		mOnTSurfaceDestroyedListener = l;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		mSurface = new Surface(surfaceTexture);
		mSurfaceCreated = true;
		if (mOnTSurfaceCreatedListener != null) {
			mOnTSurfaceCreatedListener.OnSurfaceCreated();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int width, int height) {
	}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture after this call, since the
	 * player and the Surface that used it are already gone.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		stopVideo();
		mSurfaceCreated = false;
		if (mSurface != null) {
			mSurface.release();
		}
		mSurface = null;
		if (mOnTSurfaceDestroyedListener != null) {
			mOnTSurfaceDestroyedListener.OnSurfaceDestroyed();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

}
