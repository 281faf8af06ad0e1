package com.alibaba.mobileim.voipengine;

import android.media.AudioManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's audio manager with a device's ring volume: the host starts the ring stream at volume
 * 0, where a call's tones are skipped and never complete. Registered in robolectric.properties.
 */
@Implements(AudioManager.class)
public class ShadowDeviceAudioManager extends ShadowAudioManager {

    public ShadowDeviceAudioManager() {
        setStreamVolume(AudioManager.STREAM_RING, DEFAULT_VOLUME, 0);
    }
}
