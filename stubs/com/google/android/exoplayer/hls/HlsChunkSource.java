// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): HlsChunkSource: one HLS stream (video, audio or subtitles) of a playlist.
package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

/**
 * Loads no chunks and ignores bandwidthMeter, timestampAdjusterProvider and adaptiveMode, unlike
 * ExoPlayer, which uses them to fetch and switch chunks.
 */
public class HlsChunkSource {

    public static final int ADAPTIVE_MODE_NONE = 0;
    public static final int ADAPTIVE_MODE_SPLICE = 1;

    private final boolean isMaster;
    private final DataSource dataSource;
    private final String playlistUrl;
    private final HlsPlaylist playlist;
    private final DefaultHlsTrackSelector trackSelector;

    public HlsChunkSource(boolean isMaster, DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            DefaultHlsTrackSelector trackSelector, DefaultBandwidthMeter bandwidthMeter,
            PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        this.isMaster = isMaster;
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
        this.playlist = playlist;
        this.trackSelector = trackSelector;
    }

    public Uri getPlaylistUri() {
        return Uri.parse(playlistUrl);
    }
}
