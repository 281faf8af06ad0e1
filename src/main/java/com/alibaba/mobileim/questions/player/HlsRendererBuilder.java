/*
 * Builds the ExoPlayer track renderers for an HLS stream and hands them to a WxPlayer.
 * buildRenderers starts an AsyncRendererBuilder, which loads the playlist once through a cached
 * HTTP data source. On the player's main looper it then either reports the load error or assembles
 * video, audio, text and ID3 metadata renderers. Separate audio and subtitle chunk sources are
 * created only when a master playlist lists such renditions; otherwise audio and EIA-608 captions
 * are read from the video sample source. cancel marks the pending builder so that its late
 * callbacks are dropped.
 */
package com.alibaba.mobileim.questions.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.CachedHttpDataSource;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

public class HlsRendererBuilder implements WxPlayer.RendererBuilder {

  /**
   * Allocation unit for the shared load control; the buffer budgets below are counts of these
   * 65,536-byte segments, e.g. the main buffer is 254 × 65,536 = 16,646,144 bytes and the audio
   * buffer 54 × 65,536 = 3,538,944 bytes.
   */
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  private static final int MAIN_BUFFER_SEGMENTS = 254;
  private static final int AUDIO_BUFFER_SEGMENTS = 54;
  private static final int TEXT_BUFFER_SEGMENTS = 2;

  private final Context context;
  private final String userAgent;
  private final String url;

  /**
   * Builder for the most recent buildRenderers call, kept so cancel can reach it; null before the
   * first build and after cancel.
   */
  private AsyncRendererBuilder currentAsyncBuilder;

  /**
   * When false, the assembled renderer array leaves the audio slot empty; the four-argument
   * constructor sets it to true.
   */
  private final boolean mHasAudio;

  /**
   * Passed to both CachedHttpDataSource instances, the one for the playlist and the one for video
   * chunks.
   */
  private final String mCachePath;

  public HlsRendererBuilder(Context context, String userAgent, String url, String cachePath) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
    this.mHasAudio = true;
    mCachePath = cachePath;
  }

  public HlsRendererBuilder(Context context, String userAgent, String url, boolean hasAudio, String cachePath) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
    this.mHasAudio = hasAudio;
    mCachePath = cachePath;
  }

  @Override
  public void buildRenderers(WxPlayer player) {
    // Each call makes a fresh builder with its own playlist fetcher and replaces the stored
    // reference.
    currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, player, mHasAudio, mCachePath);
    currentAsyncBuilder.init();
  }

  @Override
  public void cancel() {
    if (currentAsyncBuilder != null) {
      currentAsyncBuilder.cancel();
      currentAsyncBuilder = null;
    }
  }

  private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final WxPlayer player;

    private final ManifestFetcher<HlsPlaylist> playlistFetcher;

    /**
     * Set by cancel; both manifest callbacks check it first, so a cancelled build reports neither
     * renderers nor errors to the player.
     */
    private boolean canceled;

    private boolean hasAudio;

    private String mCachePath;

    public AsyncRendererBuilder(Context context, String userAgent, String url, WxPlayer player, boolean hasAudio, String cachePath) {
      this.context = context;
      this.userAgent = userAgent;
      this.url = url;
      this.player = player;
      this.hasAudio = hasAudio;
      mCachePath = cachePath;
      HlsPlaylistParser parser = new HlsPlaylistParser();
      // Unlike the chunk data source built in onSingleManifest, this playlist source gets null in
      // place of a bandwidth meter.
      final CachedHttpDataSource dataSource = new CachedHttpDataSource(  userAgent, null, null, 15000, 15000, true, mCachePath, new WxHlsCachePolicy());
      playlistFetcher = new ManifestFetcher<>(url, dataSource, parser);
    }

    public void init() {
      // Loads the playlist once; the callbacks run on the player's main looper, the same thread
      // that later receives the renderers.
      playlistFetcher.singleLoad(player.getMainHandler().getLooper(), this);
    }

    public void cancel() {
      canceled = true;
    }

    @Override
    public void onSingleManifestError(IOException e) {
      if (canceled) {
        return;
      }

      player.onRenderersError(e);
    }

    @Override
    public void onSingleManifest(final HlsPlaylist manifest) {
      if (canceled) {
        return;
      }

      Handler mainHandler = player.getMainHandler();
      // One load control, bandwidth meter and timestamp adjuster provider are shared by every
      // chunk and sample source built below, so all streams draw from one allocator and one
      // bandwidth estimate.
      DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
      DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
      PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

      boolean hasSubtitles = false;
      boolean hasAudios = false;
      // Only a master playlist can list separate audio or subtitle renditions; a media playlist
      // leaves both flags false, so audio and captions then come from the video stream.
      if (manifest instanceof HlsMasterPlaylist) {
        HlsMasterPlaylist hlsManifest = (HlsMasterPlaylist) manifest;
        hasSubtitles = !hlsManifest.subtitles.isEmpty();
        hasAudios = !hlsManifest.audios.isEmpty();
      }

      // Video chunks go through the cache with the bandwidth meter attached, while the audio and
      // subtitle sources below use DefaultUriDataSource without the cache path.
      final CachedHttpDataSource dataSource = new CachedHttpDataSource( userAgent, null, bandwidthMeter, 15000, 15000, true, mCachePath, new WxHlsCachePolicy());

      HlsChunkSource vChunkSource = new HlsChunkSource(true, dataSource, url,
              manifest, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter,
              timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);

      HlsSampleSource vSampleSource = new HlsSampleSource(vChunkSource,
              loadControl, MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
              0);
      MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
              vSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
              5000L, mainHandler, player, 50);
      // ID3 metadata is read from the video sample source, so it needs no chunk source of its own.
      MetadataTrackRenderer id3Renderer = new MetadataTrackRenderer<>(
              vSampleSource, new Id3Parser(), player, mainHandler.getLooper());
      // Build audio renderer.
      MediaCodecAudioTrackRenderer audioRenderer = null;
      // With separate audio renditions the audio renderer reads from two sample sources, the video
      // one and the dedicated audio one; otherwise it reads from the video source alone.
      if(hasAudios){
        DefaultUriDataSource audioDataSource =  new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        HlsChunkSource aChunkSource = new HlsChunkSource(false, audioDataSource, url,
                manifest, DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter,
                timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        HlsSampleSource audioSampleSource = new HlsSampleSource(aChunkSource,
                loadControl, AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                1);
        audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[]{ vSampleSource,audioSampleSource},
                MediaCodecSelector.DEFAULT, null,
                true, player.getMainHandler(), player,
                AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);
      }else{
        audioRenderer = new MediaCodecAudioTrackRenderer(vSampleSource,
                MediaCodecSelector.DEFAULT, null,
                true, player.getMainHandler(), player,
                AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);
      }


      SampleSourceTrackRenderer textRenderer = null;
      // Build text renderer.(subtitle)
      if(hasSubtitles){
        DefaultUriDataSource textDataSource =  new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        HlsChunkSource tChunkSource = new HlsChunkSource(false, textDataSource, url,
                manifest, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter,
                timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
        // The text buffer is 128 × 1024 = 131,072 bytes, the size of two segments of the shared
        // allocator.
        HlsSampleSource textSampleSource1 = new HlsSampleSource(tChunkSource,
                loadControl, 128 * 1024, mainHandler, player,  2);
        textRenderer = new TextTrackRenderer(textSampleSource1, player,
                mainHandler.getLooper());
      }else{
        // Without subtitle renditions, EIA-608 closed captions are taken from the video sample
        // source.
        textRenderer = new Eia608TrackRenderer(vSampleSource, player, mainHandler.getLooper());
      }

      // Invoke the callback.
      TrackRenderer[] renderers = new TrackRenderer[4];
      renderers[0] = videoRenderer;
      // Slots are fixed as 0 video, 1 audio, 2 text and 3 metadata; when hasAudio is false, slot 1
      // stays null even though an audio renderer was built.
      if (hasAudio){
        renderers[1] = audioRenderer;
      }
      renderers[2] = textRenderer;
      renderers[3] = id3Renderer;
      player.onRenderers(renderers, bandwidthMeter);
    }

  }

}
