// Stand-in for the Taobao short-video SDK's clip joiner, on android.media.MediaExtractor and MediaMuxer: the clips' tracks are
// copied one after another into one MP4.
package com.taobao.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaEncoderMgr {
    private static final String TAG = "MediaEncoderMgr";
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Missing or empty clips are skipped; the first clip with a video track sets the formats.
     */
    public static boolean mergeMp4Files(String[] sources, String dest) {
        MediaMuxer muxer = null;
        int videoTrack = -1;
        int audioTrack = -1;
        long offsetUs = 0;
        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (String source : sources) {
                if (source == null || !new File(source).isFile() || new File(source).length() == 0) {
                    continue;
                }
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(source);
                    int srcVideo = -1;
                    int srcAudio = -1;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("video/") && srcVideo < 0) {
                            srcVideo = i;
                        } else if (mime.startsWith("audio/") && srcAudio < 0) {
                            srcAudio = i;
                        }
                    }
                    if (muxer == null) {
                        if (srcVideo < 0) {
                            continue;
                        }
                        muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        videoTrack = muxer.addTrack(extractor.getTrackFormat(srcVideo));
                        if (srcAudio >= 0) {
                            audioTrack = muxer.addTrack(extractor.getTrackFormat(srcAudio));
                        }
                        muxer.start();
                    }
                    long endUs = offsetUs;
                    if (srcVideo >= 0) {
                        endUs = Math.max(endUs, copyTrack(extractor, srcVideo, muxer, videoTrack, offsetUs, buffer, info));
                    }
                    if (srcAudio >= 0 && audioTrack >= 0) {
                        endUs = Math.max(endUs, copyTrack(extractor, srcAudio, muxer, audioTrack, offsetUs, buffer, info));
                    }
                    offsetUs = endUs;
                } finally {
                    extractor.release();
                }
            }
            return muxer != null;
        } catch (IOException e) {
            Log.e(TAG, "merge failed", e);
            return false;
        } catch (RuntimeException e) {
            Log.e(TAG, "merge failed", e);
            return false;
        } finally {
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (RuntimeException e) {
                    Log.e(TAG, "merge not finished", e);
                }
                muxer.release();
            }
        }
    }

    /**
     * Copies one track's samples shifted by offsetUs; returns the time just after its last sample.
     */
    private static long copyTrack(MediaExtractor extractor, int srcTrack, MediaMuxer muxer, int dstTrack,
                                  long offsetUs, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        extractor.selectTrack(srcTrack);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        long lastUs = offsetUs;
        long frameUs = 0;
        while (true) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            long timeUs = offsetUs + extractor.getSampleTime();
            frameUs = Math.max(frameUs, timeUs - lastUs);
            info.set(0, size, timeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(dstTrack, buffer, info);
            lastUs = timeUs;
            extractor.advance();
        }
        extractor.unselectTrack(srcTrack);
        return lastUs + frameUs;
    }
}
