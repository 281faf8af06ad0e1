package com.alibaba.mobileim.ui.videochat;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Events of the call engine that the call screens follow.
 */
public interface VideoEventListener {

    void onUserJoined(int uid, int elapsed);

    /**
     * reason 0 means the user left, 1 that it dropped.
     */
    void onUserOffline(int uid, int reason);

    void onUserMuteVideo(int uid, boolean muted);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onError(int err);

    void onConnectionLost();

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);
}
