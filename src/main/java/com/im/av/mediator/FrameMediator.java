/*
 * Turns camera preview frames into square JPEG snapshots on disk, one file per millisecond
 * timestamp, off the UI thread. doDecode copies an NV21 frame, wraps a clone of it in a
 * DecodeToBitMapReq and starts a DecodeToBitMapTask registered with FrameManager. The task calls
 * decodeToBitMap, which rotates the frame through IMFrameUtil, compresses its top-left square to
 * JPEG and writes the file. onDestroy stops and unregisters the tasks before deleting the
 * temporary frames.
 */
package com.im.av.mediator;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.support.annotation.IntegerRes;
import android.util.Log;

import com.im.av.util.IMFrameUtil;
import com.taobao.av.logic.media.FrameSource;
import com.taobao.av.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FrameMediator {
    private String TAG = "FramePicMediator";

    /**
     * Reused copy of the incoming frame, sized on the first doDecode call; each request gets its
     * own clone of it.
     */
    private byte[] mSnapShotFrameData;
    private byte[] mSnapShotRotatedFrameData;

    private Activity context;
    private IIMRecordVideo iIMRecordVideo;

    public FrameMediator(Activity context, IIMRecordVideo iIMRecordVideo) {
        this.context = context;
        this.iIMRecordVideo = iIMRecordVideo;
    }

    /**
     * Runs on the task's worker thread. For rotation 90 or 270 the rotated data is h wide and w
     * high, so the YuvImage is built with the sizes swapped. Only the top-left square of side
     * min(w, h) is kept: a 640x480 frame rotated 90 becomes 480x640 and yields a 480x480 JPEG. Any
     * exception ends the call without a log, so the caller cannot tell whether a file was written.
     */
    public void decodeToBitMap(byte[] yuvData, byte[] rotatedYuvData, int w, int h, int imageFormat, String path, int rotation) {
        try {
            long t1 = System.currentTimeMillis();
            Log.d(TAG + "@pub", "decodeToBitMap start  ");
            IMFrameUtil.rotateCameraPreviewResult pReturn = (IMFrameUtil.rotateCameraPreview(yuvData, rotatedYuvData, w, h, rotation));

            YuvImage image = null;
            if (pReturn.rotated) {
                image = new YuvImage(pReturn.data, imageFormat, h, w, null);
            } else {
                image = new YuvImage(pReturn.data, imageFormat, w, h, null);
            }
            if (image != null) {
                int cropW = Math.min(w, h);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, cropW, cropW), 90, stream);
                byte[] rawImage = stream.toByteArray();

                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(rawImage);
                } finally {
                    fos.close();
                }

                stream.close();
            }
            long t2 = System.currentTimeMillis();
            Log.d(TAG + "@pub", "decodeToBitMap finish  " + (t2 - t1));
        } catch (Exception e) {

        }
    }

    public void saveToNV21Data(byte[] yuvData, byte[] rotatedYuvData, int w, int h, int imageFormat, String path, int rotation) {
    }

    /**
     * Buffers are sized from the first frame: 640x480 needs 640*480*3/2 = 460800 bytes, the Y
     * plane plus half as much interleaved chroma.
     */
    public void doDecode(FrameSource.FrameData imageData, final int frameWidth, final int frameHeight, int millisecond, final int rotation) {
        if (mSnapShotFrameData == null) {
            mSnapShotFrameData = new byte[frameWidth * frameHeight * 3 / 2];
        }
        if (mSnapShotRotatedFrameData == null) {
            mSnapShotRotatedFrameData = new byte[frameWidth * frameHeight * 3 / 2];
        }
        // The frame is copied into the shared buffer and then cloned for the request, so the
        // background task owns its bytes while a later call overwrites this buffer.
        System.arraycopy(imageData._frame, 0, mSnapShotFrameData, 0,
                imageData._frame.length);
        // Each snapshot is named by its millisecond value inside FrameManager.FRAME_DIR, which is
        // created on demand.
        final String path = FrameManager.FRAME_DIR + "/" + millisecond;
        File dir = new File(FrameManager.FRAME_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final DecodeToBitMapReq req = new DecodeToBitMapReq(mSnapShotFrameData.clone(),
                new byte[mSnapShotRotatedFrameData.length], frameWidth, frameHeight,
                ImageFormat.NV21, path, rotation);
        DecodeToBitMapTask task = new DecodeToBitMapTask();
        // The task is registered before it starts so onDestroy can stop it; two frames at the same
        // millisecond share one key and one path.
        FrameManager.getInstance().addDoingTask(millisecond + "", task);
        task.execute(req);
    }

    public void deleteDeletedVideoFrames(long duration) {
        FrameManager.getInstance().deleteDeletedVideoFrames(duration);
    }

    public void onDestroy() {
        long start = System.currentTimeMillis();
        FrameManager.getInstance().stopDoingTasks();
        FrameManager.getInstance().removeAllDoingTask();
        FrameManager.getInstance().deleteAllTempFrames();
        if (DeviceUtils.isApkDebugable()) {
            long end = System.currentTimeMillis();
            Log.d(TAG + "@pub", "FrameMediator.onDestroy << cost time:"
                    + (end - start));
        }
    }

    /**
     * Carries one frame and its settings into the AsyncTask; preData is the NV21 source and
     * postData the rotation target.
     */
    class DecodeToBitMapReq {
        public byte[] preData;
        public byte[] postData;
        public int width;
        public int height;
        public int imageFormat;
        public String outPath;
        public int rotation;

        public DecodeToBitMapReq(byte[] pre, byte[] post, int wi, int he,
                                 int format, String path, int rotation) {
            preData = pre;
            postData = post;
            width = wi;
            height = he;
            imageFormat = format;
            outPath = path;
            this.rotation = rotation;
        }
    }

    /**
     * Runs decodeToBitMap for a single request and yields its output path; no progress is ever
     * published.
     */
    public class DecodeToBitMapTask extends
            AsyncTask<DecodeToBitMapReq, IntegerRes, String> {

        private long startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(DecodeToBitMapReq... reqs) {
            DecodeToBitMapReq req = reqs[0];
            decodeToBitMap(req.preData, req.postData, req.width, req.height,
                    req.imageFormat, req.outPath, req.rotation);
            return req.outPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (DeviceUtils.isApkDebugable()) {
                Log.d(TAG, "DecodeToBitMapTask costTime >>> "
                        + (System.currentTimeMillis() - startTime));
            }
        }
    }

}
