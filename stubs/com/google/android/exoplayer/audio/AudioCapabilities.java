// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the audio encodings that the output (an HDMI sink when plugged) can play and its channel
// count, read from the sticky HDMI audio plug broadcast.
package com.google.android.exoplayer.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;

import java.util.Arrays;

public final class AudioCapabilities {
    /** The capabilities of the built-in output: stereo PCM. */
    public static final AudioCapabilities DEFAULT = new AudioCapabilities(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 2);

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings.clone();
        Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static AudioCapabilities getCapabilities(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return DEFAULT;
        }
        Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT;
        }
        int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
        return new AudioCapabilities(encodings != null ? encodings : new int[]{AudioFormat.ENCODING_PCM_16BIT},
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }
}
