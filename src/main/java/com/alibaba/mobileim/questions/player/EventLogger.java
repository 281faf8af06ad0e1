/*
 * Implements the player's state, info and internal-error listeners and writes each event to the
 * log, stamped with seconds since the last startSession. Before any startSession the start time is
 * still 0, so stamps count from device boot.
 */
package com.alibaba.mobileim.questions.player;

import android.os.SystemClock;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Logs a player's states, infos and errors with the time since the session started.
 */
public class EventLogger implements WxPlayer.Listener, WxPlayer.InfoListener, WxPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    private long sessionStartTimeMs;

    public void startSession() {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the stamps.
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        WxLog.d(TAG, "start [0]");
    }

    public void endSession() {
        WxLog.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        WxLog.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        WxLog.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Size changes are logged without a time stamp, and the rotation and pixel ratio are
        // dropped.
        WxLog.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onInfo(int what, int extra) {
        WxLog.d(TAG, "info [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        WxLog.e(TAG, "rendererInitError [" + getSessionTimeString() + "]", e);
    }

    private String getSessionTimeString() {
        // Dividing milliseconds by 1000f gives seconds as a float, so 2500 ms logs as 2.5.
        return String.valueOf((SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
