// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): tells its listener when the audio output's capabilities change.
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
