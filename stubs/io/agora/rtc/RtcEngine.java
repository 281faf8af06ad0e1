// Stand-in for the Agora video-call engine (video call: plain stand-in; no media server is reached
// from this build): settings are taken, and a call joins its channel and carries no media.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public abstract class RtcEngine {

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngineEx(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int setEncryptionMode(String mode);

    public abstract int setEncryptionSecret(String secret);

    public abstract int enableVideo();

    public abstract int setVideoProfile(int profile, boolean swapWidthAndHeight);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int setupLocalVideo(VideoCanvas local);

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int switchCamera();

    public abstract int joinChannel(String key, String channelName, String optionalInfo, int optionalUid);

    public abstract int renewChannelKey(String key);

    public abstract int leaveChannel();
}
