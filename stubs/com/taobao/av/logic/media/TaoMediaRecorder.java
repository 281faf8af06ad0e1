// Stand-in for the Taobao short-video SDK's recorder, on android.media.MediaRecorder: each start records one clip from the prepared
// camera into the named file of the recorder's folder.
package com.taobao.av.logic.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.taobao.av.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TaoMediaRecorder {
    private static final String TAG = "TaoMediaRecorder";
    private static final String COVER_FILE = "temp_cover.jpg";
    /** Video bit rates of the qualities 0 (low), 1 (medium) and 2 (high). */
    private static final int[] BIT_RATES = {1000000, 2000000, 3000000};

    private final Context context;
    private int videoSource = MediaRecorder.VideoSource.CAMERA;
    private int audioSource = MediaRecorder.AudioSource.DEFAULT;
    private int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
    private int audioEncoder = MediaRecorder.AudioEncoder.DEFAULT;
    private int videoEncoder = MediaRecorder.VideoEncoder.H264;
    private int videoWidth;
    private int videoHeight;
    private int quality = BIT_RATES.length - 1;
    private Camera camera;
    private int orientationHint;
    private String outputFile;
    private MediaRecorder recorder;
    private TaoVideoRecorder.OnEncodeVideoFrameListener frameListener;
    private volatile boolean prepared;
    private volatile boolean recording;
    private volatile boolean audioRecordError;

    public TaoMediaRecorder(Context context) {
        this.context = context;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    public void setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setQuality(int quality) {
        this.quality = Math.max(0, Math.min(BIT_RATES.length - 1, quality));
    }

    public void prepareCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * The recorded video is turned the way the camera's picture stands on the screen as held now.
     */
    public void setOrientationHintByCameraPostion(Context context, Camera camera, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                int degrees = displayDegrees(context);
                orientationHint = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? (info.orientation - degrees + 360) % 360 : (info.orientation + degrees) % 360;
                return;
            }
        }
    }

    public int getOrientationHint() {
        return orientationHint;
    }

    public void prepare() throws IOException {
        if (camera == null) {
            throw new IOException("no camera");
        }
        File dir = new File(getFileDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        prepared = true;
    }

    public boolean canStartRecord() {
        return prepared && !recording;
    }

    public void setOnEncodeVideoFrameListener(TaoVideoRecorder.OnEncodeVideoFrameListener listener) {
        frameListener = listener;
    }

    public void setOutputFile(String name) {
        outputFile = name;
    }

    public String getFileDir() {
        return FileUtil.getDefaultFileDir(context);
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isAudioRecordError() {
        return audioRecordError;
    }

    public void start() {
        if (!canStartRecord() || outputFile == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            audioRecordError = true;
            return;
        }
        final TaoVideoRecorder.OnEncodeVideoFrameListener listener = frameListener;
        if (listener != null) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (recording && data != null) {
                        listener.onEncodeVideoFrame(new VideoFrame.Frame(data));
                    }
                }
            });
        }
        MediaRecorder mr = new MediaRecorder();
        try {
            camera.unlock();
            mr.setCamera(camera);
            mr.setAudioSource(audioSource);
            mr.setVideoSource(videoSource);
            mr.setOutputFormat(outputFormat);
            mr.setAudioEncoder(audioEncoder);
            mr.setVideoEncoder(videoEncoder);
            if (videoWidth > 0 && videoHeight > 0) {
                mr.setVideoSize(videoWidth, videoHeight);
            }
            mr.setVideoEncodingBitRate(BIT_RATES[quality]);
            mr.setOrientationHint(orientationHint);
            mr.setOutputFile(new File(getFileDir(), outputFile).getAbsolutePath());
            mr.prepare();
            mr.start();
            recorder = mr;
            recording = true;
        } catch (IOException e) {
            fail(mr, e);
        } catch (RuntimeException e) {
            fail(mr, e);
        }
    }

    public void stop() {
        MediaRecorder mr = recorder;
        recorder = null;
        recording = false;
        if (mr == null) {
            return;
        }
        try {
            mr.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: the clip holds nothing
            new File(getFileDir(), outputFile).delete();
        }
        mr.release();
        relockCamera();
    }

    /**
     * The first frame of the current output file as a JPEG in the recorder's folder; null when
     * the file has no picture.
     */
    public String getJpegFile() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream out = null;
        try {
            retriever.setDataSource(new File(getFileDir(), outputFile).getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            File cover = new File(getFileDir(), COVER_FILE);
            out = new FileOutputStream(cover);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return cover.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // releasing only frees the native side
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the picture is written already
                }
            }
        }
    }

    private void fail(MediaRecorder mr, Exception e) {
        Log.e(TAG, "start failed", e);
        mr.release();
        relockCamera();
    }

    private void relockCamera() {
        try {
            camera.setPreviewCallback(null);
            camera.lock();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera lock failed", e);
        }
    }

    private static int displayDegrees(Context context) {
        WindowManager wm = context instanceof Activity ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
