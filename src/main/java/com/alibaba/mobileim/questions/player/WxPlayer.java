/*
 * prepare drops any old MediaPlayer, marks the player as preparing and asks the builder for
 * renderers. onRenderers then takes the first stream URI it finds and starts an asynchronous
 * prepare, and onPrepared applies the pending seek and the play flag. Seek, play and surface
 * requests made earlier are kept in fields and applied later, so callers may issue them before or
 * after prepare. Every state change goes to all Listeners together with the play flag, and errors
 * from either phase notify listeners, release the MediaPlayer and return to idle.
 */
package com.alibaba.mobileim.questions.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video player of the Q&A screens. A RendererBuilder hands over the renderers of a stream; the
 * stream they read is played by the platform's MediaPlayer. States follow the renderer player:
 * 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public class WxPlayer implements HlsSampleSource.EventListener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>>,
        TextRenderer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    /**
     * getDuration returns this until the MediaPlayer is prepared; PlayerControl turns it into 0
     * for the controller.
     */
    public static final long UNKNOWN_TIME = -1;

    public interface RendererBuilder {
        void buildRenderers(WxPlayer player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    private final RendererBuilder rendererBuilder;
    private final Handler mainHandler;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification without
     * breaking the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final PlayerControl playerControl = new PlayerControl();

    private MediaPlayer mediaPlayer;
    /**
     * True only after onPrepared, and reset whenever the MediaPlayer is released; the getters and
     * start reach the MediaPlayer only while this is true.
     */
    private boolean prepared;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    /**
     * The last requested seek; it is reported as the position while not prepared and applied in
     * onPrepared.
     */
    private long pendingPosition;
    /**
     * Kept so that a surface set before the MediaPlayer exists is applied in onRenderers.
     */
    private Surface surface;
    private int bufferPercentage;

    private InternalErrorListener internalErrorListener;
    private InfoListener infoListener;
    private CaptionListener captionListener;
    private Id3MetadataListener id3MetadataListener;

    public WxPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        id3MetadataListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void prepare() {
        // Releasing first makes a repeated prepare start from scratch; pendingPosition and
        // playWhenReady survive, so an earlier seek or play request still applies.
        releaseMediaPlayer();
        setState(STATE_PREPARING);
        // The builder is told to cancel any earlier build before a new one starts.
        rendererBuilder.cancel();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder: the first renderer that reads a stream names what is played.
     */
    public void onRenderers(TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        Uri uri = null;
        // Only SampleSourceTrackRenderers are examined, and null slots fail the instanceof test.
        // Once a URI is found later renderers are skipped, so with ExtractorRendererBuilder the
        // source shared by video and audio decides.
        for (TrackRenderer renderer : renderers) {
            if (uri == null && renderer instanceof SampleSourceTrackRenderer) {
                for (SampleSource source : ((SampleSourceTrackRenderer) renderer).getSources()) {
                    if (source != null && source.getUri() != null) {
                        uri = source.getUri();
                        break;
                    }
                }
            }
        }
        if (uri == null) {
            // With no URI there is nothing to play, so this counts as a renderer failure and the
            // player drops back to idle.
            onRenderersError(new IOException("no stream to play"));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            // Both IOException and runtime exceptions from setting up the MediaPlayer are routed
            // to onRenderersError below.
            mediaPlayer.setDataSource(uri.toString());
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // prepareAsync returns at once; the state stays buffering until onPrepared moves it to
            // ready.
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException ex) {
            onRenderersError(ex);
        }
    }

    /**
     * The internal-error listener and every Listener are told before the MediaPlayer is released
     * and the state returns to idle.
     */
    public void onRenderersError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    /**
     * The flag is always stored, but it acts now only if prepared; otherwise onPrepared applies
     * it. Listeners are notified even when nothing changed.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
                // Starting again after completion restarts the MediaPlayer and leaves the ended
                // state; the state is set directly and reported by notifyState below.
                if (state == STATE_ENDED) {
                    state = STATE_READY;
                }
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        pendingPosition = positionMs;
        if (prepared) {
            // The cast to int wraps positions beyond 2^31 ms, about 24.8 days.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void release() {
        // pendingPosition is kept here, so getCurrentPosition after release returns the last seek
        // target rather than where playback stopped.
        rendererBuilder.cancel();
        releaseMediaPlayer();
        surface = null;
        setState(STATE_IDLE);
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        // Before preparation this returns the pending seek; after seekTo(30000) it is 30000, so a
        // controller shows the target.
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    public int getBufferedPercentage() {
        return bufferPercentage;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pending position of 0 needs no seek, because playback starts there.
        if (pendingPosition > 0) {
            mp.seekTo((int) pendingPosition);
        }
        if (playWhenReady) {
            mp.start();
        }
        // Ready is reported even when not playing; PlayerControl.isPlaying also checks the play
        // flag.
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Exception e = new IOException("MediaPlayer error " + what + "/" + extra);
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        // Buffering start and end move the state between buffering and ready; other info codes
        // only reach the info listener.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : listeners) {
            // MediaPlayer reports no rotation or pixel ratio, so 0 degrees and square pixels are
            // passed on.
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // These reset even when there is no MediaPlayer, so the getters fall back to
        // pendingPosition and UNKNOWN_TIME.
        prepared = false;
        bufferPercentage = 0;
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    /**
     * Adapter that lets a MediaController drive this player; start and pause go through
     * setPlayWhenReady, so the play flag and the listeners stay in step.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {

        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            long duration = WxPlayer.this.getDuration();
            // The controller takes int milliseconds, so an unknown duration becomes 0.
            return duration == UNKNOWN_TIME ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) WxPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            WxPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Playing means the play flag is set and the state is ready, so this is false while
            // buffering or after the end.
            return playWhenReady && state == STATE_READY;
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercentage;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Without a MediaPlayer there is no audio session to report, so 0 is returned.
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    }
}
