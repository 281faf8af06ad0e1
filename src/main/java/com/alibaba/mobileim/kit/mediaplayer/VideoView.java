/*
 * Extends the system VideoView so it takes a MediaSource, applies a playback speed and sends
 * player callbacks to this package's listeners. The constructor gives the system view a relay for
 * each of prepared, error, completion and info. The system setters are overridden, so later calls
 * store into mListeners instead of replacing those relays. The prepared relay keeps the system
 * MediaPlayer in mPlayer, which speed changes need; it is cleared on a new source and on stop.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 系统VideoView加上数据源、倍速和本包的播放监听
 */
public class VideoView extends android.widget.VideoView {

    private final MediaPlayer.Listeners mListeners = new MediaPlayer.Listeners();
    private android.media.MediaPlayer mPlayer;
    private float mSpeed = 1.0f;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is required here because the setters below are overridden and would only store
        // into mListeners.
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mPlayer = mp;
                mListeners.onPrepared(mp);
            }
        });
        super.setOnErrorListener(mListeners);
        super.setOnCompletionListener(mListeners);
        super.setOnInfoListener(mListeners);
    }

    public void setVideoSource(MediaSource source) {
        // Cleared so speed changes don't reach the previous video's player before the new one
        // prepares.
        mPlayer = null;
        setVideoURI(source.getUri());
    }

    public void setPlaybackSpeed(float speed) {
        mSpeed = speed;
        // When not playing, the new speed waits for the next start().
        if (isPlaying()) {
            MediaPlayer.applySpeed(mPlayer, speed);
        }
    }

    @Override
    public void start() {
        super.start();
        // The stored speed is applied after every start.
        MediaPlayer.applySpeed(mPlayer, mSpeed);
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        mListeners.onSeek(mPlayer, msec);
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        mPlayer = null;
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
    public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener l) {
        // These overrides keep system-typed listeners in mListeners, so the relays installed in
        // the constructor stay in place.
        mListeners.sysPrepared = l;
    }

    @Override
    public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener l) {
        mListeners.sysError = l;
    }

    @Override
    public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener l) {
        mListeners.sysCompletion = l;
    }

    @Override
    public void setOnInfoListener(android.media.MediaPlayer.OnInfoListener l) {
        mListeners.sysInfo = l;
    }
}
