/*
 * Plays a video on a TextureView with a system MediaPlayer that it creates itself, and turns the
 * picture by the rotation stored in the video's metadata. Playback opens only once both a Uri
 * (setVideoSource) and a Surface (onSurfaceTextureAvailable) exist, and whichever arrives last
 * calls openVideo. Calls to start, seekTo and setPlaybackSpeed made before preparation are kept in
 * fields and replayed in the prepared callback. Player callbacks and seeks go through the shared
 * mListeners object, which also holds the listeners given to the setters. Destroying the texture
 * releases both the player and the surface.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

/**
 * 在TextureView上播放视频，按视频元数据里的角度旋转画面（Android 4.1至4.4用）
 */
public class RotateVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl {

    /**
     * Given to the system player as its error, completion and info listener, and called directly
     * for prepared and seek events; the setters below store the caller's listeners in it.
     */
    private final MediaPlayer.Listeners mListeners = new MediaPlayer.Listeners();
    private android.media.MediaPlayer mPlayer;
    private Surface mSurface;
    private Uri mUri;
    /**
     * True only between the prepared callback and the next release; the playback controls check it
     * before touching mPlayer.
     */
    private boolean mPrepared;
    /**
     * Set by start() and cleared by pause(), stopPlayback() and a new source, so a start requested
     * before preparation runs in the prepared callback.
     */
    private boolean mStartWhenPrepared;
    /**
     * Seek position in ms kept for the prepared callback; 0 means no pending seek.
     */
    private int mSeekWhenPrepared;
    private int mRotation;
    private float mSpeed = 1.0f;

    public RotateVideoView(Context context) {
        this(context, null);
    }

    public RotateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * A new source drops any pending start and seek, and it opens at once only if the surface
     * already exists.
     */
    public void setVideoSource(MediaSource source) {
        mUri = source.getUri();
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Both are needed; whichever is missing calls this again when it arrives, through
        // setVideoSource or onSurfaceTextureAvailable.
        if (mUri == null || mSurface == null) {
            return;
        }
        // Drops any earlier player so the view never holds two at once.
        release();
        // Read before the player is built, so applyTransform in the prepared callback uses this
        // video's angle.
        mRotation = readRotation();
        try {
            mPlayer = new android.media.MediaPlayer();
            mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(android.media.MediaPlayer mp) {
                    mPrepared = true;
                    applyTransform(mp.getVideoWidth(), mp.getVideoHeight());
                    mListeners.onPrepared(mp);
                    // A pending seek is applied before a pending start, so playback begins at the
                    // requested spot.
                    if (mSeekWhenPrepared > 0) {
                        mp.seekTo(mSeekWhenPrepared);
                    }
                    if (mStartWhenPrepared) {
                        start();
                    }
                }
            });
            mPlayer.setOnErrorListener(mListeners);
            mPlayer.setOnCompletionListener(mListeners);
            mPlayer.setOnInfoListener(mListeners);
            mPlayer.setDataSource(getContext(), mUri);
            mPlayer.setSurface(mSurface);
            // Asynchronous, so the prepared callback above runs later, and until then mPrepared
            // stays false.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // Any exception during setup is reported through mListeners as an unknown error with
            // extra 0.
            mListeners.onError(mPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private int readRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), mUri);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Missing metadata and a value that is not an integer both fall back to 0 degrees.
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            // Release errors are swallowed so they can't replace the value already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 绕中心旋转并等比缩放到视图内
     */
    private void applyTransform(int videoWidth, int videoHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Skips the transform until both the video and the view have a size;
        // onSurfaceTextureSizeChanged calls this again after layout changes.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // At 90 or 270 degrees the picture lies sideways, so width and height trade places for
        // fitting.
        boolean swap = mRotation % 180 != 0;
        float shownWidth = swap ? videoHeight : videoWidth;
        float shownHeight = swap ? videoWidth : videoHeight;
        // Example: view 1080x1080, video 1920x1080, rotation 0 gives scale = min(1080/1920,
        // 1080/1080) = 0.5625, so the picture shows at 1080x607.5, centred.
        float scale = Math.min(viewWidth / shownWidth, viewHeight / shownHeight);
        float cx = viewWidth / 2f;
        float cy = viewHeight / 2f;
        Matrix matrix = new Matrix();
        // TextureView先把画面拉满视图，这里还原成视频大小再旋转、缩放
        matrix.setScale(videoWidth / (float) viewWidth, videoHeight / (float) viewHeight, cx, cy);
        // Example: rotation 90, view 1080x1920, video 1920x1080; the first scale (1920/1080,
        // 1080/1920) turns the stretched picture back into 1920x1080, the rotation makes it
        // 1080x1920, and the fit scale is min(1080/1080, 1920/1920) = 1.
        matrix.postRotate(mRotation, cx, cy);
        matrix.postScale(scale, scale, cx, cy);
        setTransform(matrix);
    }

    /**
     * Frees the player but keeps mSurface, since the same texture can host the next player.
     */
    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /**
     * The stored speed is applied now only while playing; otherwise start() applies it.
     */
    public void setPlaybackSpeed(float speed) {
        mSpeed = speed;
        if (isPlaying()) {
            MediaPlayer.applySpeed(mPlayer, speed);
        }
    }

    @Override
    public void start() {
        // Each start applies the stored speed again, right after mPlayer.start().
        if (mPrepared) {
            mPlayer.start();
            MediaPlayer.applySpeed(mPlayer, mSpeed);
        }
        // Set even when already started, so a reopen on a new surface starts playback again.
        mStartWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation the position is only stored, and the prepared callback seeks to it.
        if (mPrepared) {
            mPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
        // Seek listeners hear of every request, whether the player is prepared or not.
        mListeners.onSeek(mPlayer, msec);
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            // The player is stopped, then released, and the pending start is cleared so a later
            // prepare does not start playback.
            mPlayer.stop();
        }
        release();
        mStartWhenPrepared = false;
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // Returns -1 until the player is prepared.
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not tracked, so this is always 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Checks for null rather than mPrepared, so the id is available while preparing.
        return mPlayer == null ? 0 : mPlayer.getAudioSessionId();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mListeners.prepared = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mListeners.error = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mListeners.completion = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mListeners.seekComplete = l;
    }

    public void setOnSeekListener(MediaPlayer.OnSeekListener l) {
        mListeners.seek = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mListeners.bufferingUpdate = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mListeners.info = l;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture as the Surface the player draws on; openVideo can now succeed if a Uri
        // is set.
        mSurface = new Surface(surface);
        // Kept across openVideo, so a start requested before the surface existed still runs once
        // prepared.
        boolean start = mStartWhenPrepared;
        openVideo();
        mStartWhenPrepared = start;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Refits the picture after a size change; before preparation the prepared callback does
        // this instead.
        if (mPrepared) {
            applyTransform(mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player goes first because it draws into mSurface; returning true lets the
        // TextureView release the SurfaceTexture itself.
        release();
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
