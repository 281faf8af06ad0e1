/*
 * Loops the video at mOriginalVideoPath through a MediaPlayer drawn on this surface. The player
 * exists only while the surface does: surfaceCreated builds and starts it, and surfaceDestroyed or
 * destroyed() releases it. onStartRecord switches playback to a single pass from the start, and
 * getProcessPercentage then reports that pass's position as a share of the duration.
 * onPreviewRestart returns to looping and clears both flags.
 */
package com.im.av.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays the recorded video in a loop as the preview of the chosen filter. Making the filtered
 * file (filterVideoPath) is the native encoder's work ({@link com.taobao.media.MediaEncoder}),
 * which reports the end through its listener; while it runs the video plays once from the start
 * and the progress follows it.
 */
public class IMFilterSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "IMFilterSurfaceView";

    private final String mOriginalVideoPath;
    private final String mFilterVideoPath;
    private MediaPlayer mPlayer;
    private int mFilter;
    /**
     * Volatile, so a value written on one thread is seen when read on another.
     */
    private volatile boolean mRecording;
    private volatile boolean mSwitchToRecordFinished;

    public IMFilterSurfaceView(Context context, String originalVideoPath, String filterVideoPath) {
        super(context);
        mOriginalVideoPath = originalVideoPath;
        mFilterVideoPath = filterVideoPath;
        getHolder().addCallback(this);
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mOriginalVideoPath);
            mPlayer.setDisplay(holder);
            // If the surface appears after onStartRecord, playback starts as a single pass rather
            // than a loop, matching the recording mode.
            mPlayer.setLooping(!mRecording);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "preview " + mOriginalVideoPath, e);
            // On failure the player is released and left null, so the other methods skip it and
            // progress stays 0.
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    public void onStartRecord() {
        mRecording = true;
        // With no player yet, only the flag is set; surfaceCreated then starts a non-looping pass.
        if (mPlayer != null) {
            mPlayer.setLooping(false);
            mPlayer.seekTo(0);
            mPlayer.start();
        }
        // Set even when there was no player to restart.
        mSwitchToRecordFinished = true;
    }

    public boolean isSwitchToRecordFinished() {
        return mSwitchToRecordFinished;
    }

    /**
     * The share of the video made so far, 0 to 1.
     */
    public float getProcessPercentage() {
        // Example: position 1500 ms of a 6000 ms video gives 0.25; a duration of zero or less
        // returns 0 instead of being divided by.
        if (!mRecording || mPlayer == null) {
            return 0f;
        }
        int duration = mPlayer.getDuration();
        if (duration <= 0) {
            return 0f;
        }
        return Math.min(1f, (float) mPlayer.getCurrentPosition() / duration);
    }

    public void onPreviewStop() {
        // Pauses only while playing; otherwise nothing happens.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onPreviewRestart() {
        mRecording = false;
        mSwitchToRecordFinished = false;
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.seekTo(0);
            mPlayer.start();
        }
    }

    public void destroyed() {
        // Cleared so that a later surfaceCreated loops again.
        mRecording = false;
        release();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            // Nulled so later calls skip the player and it is never released twice.
            mPlayer = null;
        }
    }
}
