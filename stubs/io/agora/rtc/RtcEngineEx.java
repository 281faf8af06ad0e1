// Stand-in for the Agora video-call engine (video call: plain stand-in; no media server is reached
// from this build): the engine with its extra settings. Joining a channel succeeds and carries no
// media; engines of this process in the same channel hear each other join and leave.
package io.agora.rtc;

import android.util.Log;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngineEx extends RtcEngine {
    private static final String TAG = "RtcEngine";
    private static final java.util.Map<String, java.util.List<RtcEngineEx>> sChannels =
            new java.util.HashMap<String, java.util.List<RtcEngineEx>>();
    private static int sNextUid;

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;

    RtcEngineEx(IRtcEngineEventHandler handler) {
        mHandler = handler;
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
        Log.d(TAG, "joinChannel " + channelName);
        leaveChannel();
        java.util.List<RtcEngineEx> others;
        synchronized (sChannels) {
            mChannel = channelName;
            // A uid of 0 takes the next value of a process-wide counter (1, 2, …), where Agora
            // would assign one; any other uid is used as given.
            mUid = optionalUid != 0 ? optionalUid : ++sNextUid;
            if (!sChannels.containsKey(channelName)) {
                sChannels.put(channelName, new java.util.ArrayList<RtcEngineEx>());
            }
            others = new java.util.ArrayList<RtcEngineEx>(sChannels.get(channelName));
            sChannels.get(channelName).add(this);
        }
        // Each peer and this engine get onUserJoined at once, on the calling thread and with
        // elapsed 0, whereas Agora reports events later from its own thread.
        for (RtcEngineEx other : others) {
            other.mHandler.onUserJoined(mUid, 0);
            mHandler.onUserJoined(other.mUid, 0);
        }
        return 0;
    }

    @Override
    public int renewChannelKey(String key) {
        return 0;
    }

    @Override
    public int leaveChannel() {
        java.util.List<RtcEngineEx> others;
        synchronized (sChannels) {
            if (mChannel == null || !sChannels.containsKey(mChannel)) {
                return 0;
            }
            sChannels.get(mChannel).remove(this);
            others = new java.util.ArrayList<RtcEngineEx>(sChannels.get(mChannel));
            mChannel = null;
        }
        for (RtcEngineEx other : others) {
            other.mHandler.onUserOffline(mUid, 0);
        }
        mHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }
}
