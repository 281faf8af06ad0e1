/*
 * Connects camera preview frames to decoding. onPreviewFrame wraps one frame at a time and runs
 * the current preview decode flow in a background AsyncTask, and performDecodeDecode(String) does
 * the same for an image file through the album flow. Flows are kept in a map keyed by flow name,
 * and a preview flow must be registered before it can become current. Results return on the main
 * thread to handleDecodeFailed, which may request another frame, or to handleDecodeSuccess, which
 * stops frames and lets the flow's result processer act. Camera-facing calls are forwarded to the
 * preview controller given to the constructor.
 */
package com.cyrarex.kakalib;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kakalib.business.KakaLibImageWrapper;
import com.cyrarex.kakalib.business.KakaLibPreviewController;
import com.cyrarex.kakalib.business.decodeflow.KakaLibAbsDecodeFlow;
import com.cyrarex.kakalib.business.decodeflow.KakaLibQRCodeFromAlbumDecodeFlow;
import com.cyrarex.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecInterface;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecManager;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

import java.util.HashMap;

/**
 * 本类作用： 持有预览frame通路的引用，管理解码流程，和处理其他事件
 */
public final class KakaLibScanController implements Camera.PreviewCallback, KakaLibPreviewController {

    private static final String TAG = "ScanController";

    private FragmentActivity fragmentActivity;

    /**
     * Volatile because it is read in onPreviewFrame and written from AsyncTask callbacks on the
     * main thread. True means no preview decode is in flight.
     */
    private volatile boolean engineIsIdle = true;

    /**
     * Keyed by flow name, so registering a second flow with the same name replaces the first.
     */
    private HashMap<String, KakaLibAbsDecodeFlow> decodeFlowsHashMap;

    private KakaLibAbsDecodeFlow currentPreviewDecodeFlow;

    private KakaLibQRCodeFromAlbumDecodeFlow mAlbumDecodeFlow;

    /**
     * The target of every forwarded camera call. In the capture activity this is the scan
     * fragment.
     */
    private KakaLibPreviewController currentPreviewController;

    private AsyncTaskExecInterface taskExec;

    public KakaLibScanController(KakaLibPreviewController controller,
            FragmentActivity activityWork) {
        Log.i("ScanController", "huoyanSDKVersion:huoyanSDK2.2.4.10");
        taskExec = new AsyncTaskExecManager().build();

        decodeFlowsHashMap = new HashMap<String, KakaLibAbsDecodeFlow>();

        currentPreviewController = controller;

        fragmentActivity = activityWork;

        engineIsIdle = true;
    }

    public KakaLibQRCodeFromAlbumDecodeFlow getmAlbumDecodeFlow() {
        return mAlbumDecodeFlow;
    }

    public void setmAlbumDecodeFlow(KakaLibQRCodeFromAlbumDecodeFlow mAlbumDecodeFlow) {
        this.mAlbumDecodeFlow = mAlbumDecodeFlow;
    }

    private HashMap<String, KakaLibAbsDecodeFlow> getDecodeFlowsHashMap() {
        return decodeFlowsHashMap;
    }

    public KakaLibAbsDecodeFlow getCurrentPreviewDecodeFlow() {
        return currentPreviewDecodeFlow;
    }

    /**
     * Returns false and stores nothing for a null flow or a flow with an empty name.
     */
    public synchronized boolean registerDecodeResultProcesser(KakaLibAbsDecodeFlow flow) {
        boolean bFlag = false;
        if (flow != null && !TextUtils.isEmpty(flow.getFlowName())) {
            getDecodeFlowsHashMap().put(flow.getFlowName(), flow);
            bFlag = true;
        }
        return bFlag;
    }

    /**
     * Removes the entry by name, so any flow stored under that name goes. currentPreviewDecodeFlow
     * is left unchanged even if it was the flow removed.
     */
    public synchronized boolean unRegisterDecodeResultProcesser(KakaLibAbsDecodeFlow flow) {
        boolean bFlag = false;

        if (flow != null && !TextUtils.isEmpty(flow.getFlowName())) {
            getDecodeFlowsHashMap().remove(flow.getFlowName());
            bFlag = true;
        }

        return bFlag;
    }

    /**
     * Only a registered flow can become current. For example, a flow named "qr" is accepted only
     * after registerDecodeResultProcesser has put "qr" in the map; otherwise the previous current
     * flow stays and false is returned.
     */
    public synchronized boolean setCurrentPreviewDecodeFlow(KakaLibAbsDecodeFlow flow) {
        boolean bFlag = false;
        if (flow != null && !TextUtils.isEmpty(flow.getFlowName())
                && getDecodeFlowsHashMap().containsKey(flow.getFlowName())) {
            currentPreviewDecodeFlow = flow;
            bFlag = true;
        }
        return bFlag;
    }

    /**
     * Returns true whenever the tag is a key in the map, which means the flow stored under that
     * key is passed on to setCurrentPreviewDecodeFlow.
     */
    public synchronized boolean setCurrentPreviewDecodeFlowByTag(String tag) {
        boolean bFlag = false;

        KakaLibAbsDecodeFlow flow = getDecodeFlowsHashMap().get(tag);

        if (flow != null) {
            this.setCurrentPreviewDecodeFlow(flow);
            bFlag = true;
        }

        return bFlag;
    }

    /**
     * Only one preview frame is decoded at a time. The flag is cleared here and set again in
     * handleDecodeFailed or handleDecodeSuccess, or at once when no preview decode flow is set,
     * and frames that arrive in between are dropped. If reading the parameters or starting the
     * decode throws, the flag is reset so the next frame is tried.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        KakaLibLog.Logd(TAG, "onPreviewFrame ..." + engineIsIdle);
        try {
            if (engineIsIdle) {
                engineIsIdle = false;
                // The preview size and format are read from the camera, so the wrapper can
                // interpret the raw frame bytes.
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                performDecodeDecode(new KakaLibImageWrapper(data, previewSize.width,
                        previewSize.height, camera.getParameters().getPreviewFormat()));
            }
        } catch (Exception ex) {
            engineIsIdle = true;
            KakaLibLog.Loge(TAG, "onPreviewFrame e:" + ex.getLocalizedMessage());
        }
    }

    private void performDecodeDecode(final KakaLibImageWrapper imageWrapper) {

        KakaLibLog.Logd(TAG, "performDecodeDecode ...");

        // With no current flow, the frame is dropped and the flag is reset at once, so the next
        // frame is tried.
        if (this.getCurrentPreviewDecodeFlow() == null) {
            KakaLibLog.Logd(TAG, "performDecodeDecode  getCurrentPreviewDecodeFlow() == null...");
            engineIsIdle = true;
        } else {

            KakaLibAbsDecodeResultProcesser decodeResultProcesser = this
                    .getCurrentPreviewDecodeFlow().getDecodeResultProcesser();

            if (decodeResultProcesser != null) {
                // decodePrepare runs on the calling thread before the task is queued.
                decodeResultProcesser.decodePrepare();
            }

            // The decode runs in doInBackground. Failures reach the main thread through
            // publishProgress and onProgressUpdate, and successes through onPostExecute.
            AsyncTask<Void, Exception, Object> decodingTask = new AsyncTask<Void, Exception, Object>() {

                @Override
                protected Object doInBackground(Void... params) {
                    Object result = null;
                    try {
                        KakaLibLog
                                .Logd(TAG,
                                        "performDecodeDecode   getCurrentPreviewDecodeFlow().decode(imageWrapper)...");
                        // getCurrentPreviewDecodeFlow is read again here and in each callback
                        // rather than captured. If the current flow changes while a decode runs,
                        // the outcome goes to the new flow's processer.
                        result = getCurrentPreviewDecodeFlow().decode(imageWrapper);
                    } catch (Exception e) {
                        KakaLibLog.Loge(TAG, "currentDecodeFlow:" + getCurrentPreviewDecodeFlow().getFlowName() + ",decode error:"
                                + e.getLocalizedMessage());
                        publishProgress(e);
                        return null;
                    }

                    // A null result is reported as a NullPointerException through publishProgress,
                    // so handleDecodeFailed still runs and resets the flag, and onPostExecute then
                    // skips the null.
                    if (result == null) {
                        publishProgress(new NullPointerException("decode result is null"));
                    }

                    return result;
                }

                @Override
                protected void onProgressUpdate(Exception... values) {
                    super.onProgressUpdate(values);
                    handleDecodeFailed(this, getCurrentPreviewDecodeFlow(), values);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        KakaLibLog.Logd(TAG, "onPostExecute ....");
                        handleDecodeSuccess(this, getCurrentPreviewDecodeFlow(), result,
                                imageWrapper);
                    }
                }
            };

            taskExec.execute(decodingTask);
        }
    }

    /**
     * 耗时操作
     * 
     * @param fileName
     */
    public void performDecodeDecode(final String fileName) {

        // Does nothing when no album flow is set. Unlike the preview path, this method neither
        // checks nor clears engineIsIdle before starting, but its completion handlers still set
        // the flag to true.
        KakaLibQRCodeFromAlbumDecodeFlow flow = this.getmAlbumDecodeFlow();

        if (flow != null) {
            KakaLibAbsDecodeResultProcesser decodeResultProcesser = flow.getDecodeResultProcesser();

            if (decodeResultProcesser != null) {
                decodeResultProcesser.decodePrepare();
            }

            AsyncTask<Void, Exception, Object> decodeTask = new AsyncTask<Void, Exception, Object>() {

                private KakaLibImageWrapper imageWrapper;

                @Override
                protected Object doInBackground(Void... params) {
                    Object result = null;
                    // The wrapper is built from the file name inside doInBackground, so its
                    // construction happens off the main thread. It is kept in a field so
                    // onPostExecute can pass it to handleDecodeSuccess.
                    imageWrapper = new KakaLibImageWrapper(fileName);
                    try {
                        result = getmAlbumDecodeFlow().decode(imageWrapper);
                    } catch (Exception e) {
                        KakaLibLog.Loge(TAG, "currentDecodeFlow:" + getmAlbumDecodeFlow().getFlowName() + ",decode error:"
                                + e.getLocalizedMessage());
                        publishProgress(e);
                        return null;
                    }

                    if (result == null) {
                        publishProgress(new NullPointerException("decode result is null"));
                    }

                    return result;
                }

                @Override
                protected void onProgressUpdate(Exception... values) {
                    super.onProgressUpdate(values);
                    handleDecodeFailed(this, getmAlbumDecodeFlow(), values);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);

                    if (result != null) {
                        handleDecodeSuccess(this, getmAlbumDecodeFlow(), result,
                                imageWrapper);
                    }

                }
            };

            taskExec.execute(decodeTask);
        }
    }

    private void handleDecodeFailed(AsyncTask<Void, Exception, Object> decodeTask,
            KakaLibAbsDecodeFlow decodeFlow, Exception... values) {

        // 有异常来了
        engineIsIdle = true;

        // Only the first published exception is passed to the processer. When none was published,
        // the processer receives null.
        Exception exception = values != null && values.length > 0 ? values[0] : null;

        // A cancelled task gets only the flag reset. When the processer's decodeFailed returns
        // true, no frame is requested. When it returns false, another camera frame is requested to
        // keep scanning. With no flow or no processer, nothing is requested.
        if (decodeTask != null && !decodeTask.isCancelled()) {
            if (decodeFlow != null && decodeFlow.getDecodeResultProcesser() != null) {
                if (!decodeFlow.getDecodeResultProcesser().decodeFailed(exception)) {
                    requestCameraFrame();
                }
            }
        }

    }

    private <T> void handleDecodeSuccess(AsyncTask<Void, Exception, Object> decodeTask,
            KakaLibAbsDecodeFlow decodeFlow, T result, KakaLibImageWrapper pIMG) {
        // 解码成功
        KakaLibLog.Logd(TAG, "handleDecodeSuccess....");
        // The flag is reset first, before the cancel, flow and result checks, the same way
        // handleDecodeFailed does it.
        engineIsIdle = true;

        if (decodeTask != null && !decodeTask.isCancelled() && decodeFlow != null && result != null) {

            // Frames are stopped before the processer runs, so no new preview decode starts while
            // the result is handled.
            stopCameraFrame();

            KakaLibAbsDecodeResultProcesser decodeResultProcesser = decodeFlow
                    .getDecodeResultProcesser();

            if (decodeResultProcesser != null) {

                if (decodeResultProcesser.needPlayDecodeSuccessSound()) {
                    playScanSuccessSound();
                }

                // The lock animation needs a DecodeResult, so other result types skip it even when
                // the processer asks for it.
                if (decodeResultProcesser.needShowDecodeSuccessAnimation()
                        && result instanceof DecodeResult) {
                    playLockAnim((DecodeResult) result);
                }

                // When handleDecodeResult returns true, preview mode is restarted. When it returns
                // false, frames stay stopped.
                if (decodeResultProcesser.handleDecodeResult(result, pIMG)) {
                    this.restartPreviewMode();
                }

            }

            // The tracking and the diagnostic toast below run whether or not the flow has a
            // processer.
            if (result instanceof DecodeResult) {
                DecodeResult decodeResult = (DecodeResult) result;
                // For results whose type is 0x01, the decoded text is sent as a tracked event.
                if (decodeResult.type == 0x01) {
                    // 二维码界面
                    UserTrackHelper.onButtonClick("huoyansdk_qr", "Text=", decodeResult.strCode);

                    try {
                        // When the decoded text equals this fixed marker, a long toast shows the
                        // app version name and a fixed decoder label. Any exception here is
                        // ignored, so it cannot break the success handling.
                        if ("[TELL_ME_HUOYAN_KAKA_GOGOGO_102]".equals(decodeResult.strCode)) {
                            StringBuilder buffer = new StringBuilder();

                            buffer.append("AppVersion=").append(KaKaLibUtils.getAppVersionName(fragmentActivity)).append(",\n");
                            buffer.append("SO=").append("tbdecode_1.0.1_0807");

                            ToastUtil.toastLongMsg(fragmentActivity, buffer.toString());

                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * This method and the ones after it forward to currentPreviewController. When that controller
     * is null, they return false, or null for getPreviewSize.
     */
    @Override
    public boolean invokeCameraPreviewMethod() {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.invokeCameraPreviewMethod();
        }
        return bFlag;
    }

    @Override
    public boolean restartPreviewMode() {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.restartPreviewMode();
        }
        return bFlag;
    }

    @Override
    public boolean restartPreviewModeAndRequestOneFrame() {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.restartPreviewModeAndRequestOneFrame();
        }
        return bFlag;
    }

    @Override
    public boolean requestCameraFrame() {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.requestCameraFrame();
        }
        return bFlag;
    }

    @Override
    public boolean stopCameraFrame() {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.stopCameraFrame();
        }
        return bFlag;
    }

    @Override
    public boolean playLockAnim(DecodeResult result) {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.playLockAnim(result);
        }
        return bFlag;
    }

    @Override
    public boolean playScanSuccessSound() {
        boolean bFlag = false;
        if (currentPreviewController != null) {
            bFlag = currentPreviewController.playScanSuccessSound();
        }
        return bFlag;
    }

    @Override
    public Point getPreviewSize() {
        Point size = null;
        if (currentPreviewController != null) {
            size = currentPreviewController.getPreviewSize();
        }
        return size;
    }

}
