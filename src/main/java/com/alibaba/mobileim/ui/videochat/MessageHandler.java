/*
 * Adapts the Agora RTC engine's event callbacks to one VideoEventListener. Each forwarded callback
 * fetches the current listener and passes the same arguments on when it is set; when it is null,
 * the event is dropped. Warnings are only logged and never forwarded.
 */
package com.alibaba.mobileim.ui.videochat;

import com.alibaba.mobileim.channel.util.WxLog;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Handle the messages.
 */
public class MessageHandler extends IRtcEngineEventHandler {

    /**
     * Can be replaced at any time by setEventListener; setting null silences every forwarded
     * event.
     */
    private VideoEventListener videoEventListener;

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Reading the listener once into a local means the null check and the call use the same
        // object, even if the field is replaced between them.
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onRtcStats(stats);
        }
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onLeaveChannel(stats);
        }
    }

    @Override
    public void onError(int err) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onError(err);
        }
    }

    @Override
    public void onWarning(int warn) {
        // Logged under the VideoChatActivity tag; listeners never see warning codes.
        WxLog.w("VideoChatActivity", "onWarning:" + warn);
    }

    @Override
    public void onConnectionLost() {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        VideoEventListener listener = getEventListener();
        if (listener != null) {
            listener.onAudioVolumeIndication(speakers, totalVolume);
        }
    }

    /**
     * Not synchronized; the last listener set wins, and earlier ones stop receiving events.
     */
    public void setEventListener(VideoEventListener listener) {
        videoEventListener = listener;
    }

    public VideoEventListener getEventListener() {
        return videoEventListener;
    }
}
