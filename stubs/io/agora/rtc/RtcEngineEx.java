// Stand-in for the Agora video-call engine (video call: plain stand-in; no media server is reached
// from this build): the engine with its extra settings.
package io.agora.rtc;

import android.util.Log;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngineEx extends RtcEngine {
    private static final String TAG = "RtcEngine";
    /** The engine is not ready: there is no media server to join. */
    private static final int ERR_NOT_READY = -3;

    RtcEngineEx() {
    }

    public int setProfile(String profile, boolean merge) {
        return 0;
    }

    @Override
    public int setEncryptionMode(String mode) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    @Override
    public int switchCamera() {
        return 0;
    }

    @Override
    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        Log.d(TAG, "joinChannel " + channelName + ": no media server");
        return ERR_NOT_READY;
    }

    @Override
    public int renewChannelKey(String key) {
        return ERR_NOT_READY;
    }

    @Override
    public int leaveChannel() {
        return 0;
    }
}
