/*
 * A light wrapper handed to listeners instead of the platform player, plus a package-private
 * dispatcher. The dispatcher receives platform callbacks and forwards each to a wrapper-based
 * listener and, for some events, a platform-typed one. It caches one wrapper for the most recent
 * platform player. applySpeed changes playback speed on API 23 and above, and does nothing
 * otherwise.
 */
package com.alibaba.mobileim.kit.mediaplayer;

/**
 * 播放器回调中交给监听者的播放器，内部是系统的android.media.MediaPlayer
 */
public class MediaPlayer {

    private final android.media.MediaPlayer mPlayer;

    /**
     * Package-private, so only code in this package creates wrappers.
     */
    MediaPlayer(android.media.MediaPlayer player) {
        mPlayer = player;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    /**
     * Fired from Listeners.onSeek, which has no platform callback and must be called directly.
     */
    public interface OnSeekListener {
        void onSeek(MediaPlayer mp, int msec);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * 把系统播放器的回调转给两套监听：本包的和android.media的
     */
    static class Listeners implements android.media.MediaPlayer.OnPreparedListener,
            android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnCompletionListener,
            android.media.MediaPlayer.OnSeekCompleteListener, android.media.MediaPlayer.OnBufferingUpdateListener,
            android.media.MediaPlayer.OnInfoListener {

        /**
         * Wrapper-based listeners; each may be null.
         */
        OnPreparedListener prepared;
        OnErrorListener error;
        OnCompletionListener completion;
        OnSeekCompleteListener seekComplete;
        OnSeekListener seek;
        OnBufferingUpdateListener bufferingUpdate;
        OnInfoListener info;
        /**
         * Platform-typed listeners, run after the wrapper-based ones for prepare, error,
         * completion and info.
         */
        android.media.MediaPlayer.OnPreparedListener sysPrepared;
        android.media.MediaPlayer.OnErrorListener sysError;
        android.media.MediaPlayer.OnCompletionListener sysCompletion;
        android.media.MediaPlayer.OnInfoListener sysInfo;
        /**
         * Last wrapper created, reused while callbacks come from the same player.
         */
        private MediaPlayer mWrapper;

        MediaPlayer wrap(android.media.MediaPlayer mp) {
            // Compares by reference, so a different platform player gets a new wrapper.
            if (mWrapper == null || mWrapper.mPlayer != mp) {
                mWrapper = new MediaPlayer(mp);
            }
            return mWrapper;
        }

        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            // Registered here, so seek-complete and buffering events reach this dispatcher only
            // after preparation.
            mp.setOnSeekCompleteListener(this);
            mp.setOnBufferingUpdateListener(this);
            if (prepared != null) {
                prepared.onPrepared(wrap(mp));
            }
            if (sysPrepared != null) {
                sysPrepared.onPrepared(mp);
            }
        }

        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            // The error counts as handled if either listener returns true. Both listeners are
            // called even when the first one handles it.
            boolean handled = false;
            if (error != null) {
                handled = error.onError(wrap(mp), what, extra);
            }
            if (sysError != null) {
                handled |= sysError.onError(mp, what, extra);
            }
            return handled;
        }

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            if (completion != null) {
                completion.onCompletion(wrap(mp));
            }
            if (sysCompletion != null) {
                sysCompletion.onCompletion(mp);
            }
        }

        @Override
        public void onSeekComplete(android.media.MediaPlayer mp) {
            if (seekComplete != null) {
                seekComplete.onSeekComplete(wrap(mp));
            }
        }

        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            if (bufferingUpdate != null) {
                bufferingUpdate.onBufferingUpdate(wrap(mp), percent);
            }
        }

        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            // Same rule as onError: the results are OR-ed and both listeners run.
            boolean handled = false;
            if (info != null) {
                handled = info.onInfo(wrap(mp), what, extra);
            }
            if (sysInfo != null) {
                handled |= sysInfo.onInfo(mp, what, extra);
            }
            return handled;
        }

        void onSeek(android.media.MediaPlayer mp, int msec) {
            if (seek != null) {
                // A null player is passed on as null instead of being wrapped.
                seek.onSeek(mp == null ? null : wrap(mp), msec);
            }
        }
    }

    /**
     * 倍速播放，Android 6.0以下不支持
     */
    static void applySpeed(android.media.MediaPlayer mp, float speed) {
        // setPlaybackParams exists from API 23; below that the call is skipped and the speed is
        // unchanged.
        if (mp != null && android.os.Build.VERSION.SDK_INT >= 23) {
            // Reads the current params so that only the speed changes.
            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
        }
    }
}
