/*
 * Holds at most one open camera and runs the scan preview on it. openDriver opens it and binds it
 * to the surface, startPreviewRetry starts the preview, and requestPreviewFrame then asks for
 * frames one at a time. stopPreview and closeDriver undo these steps in reverse. Every public
 * method is synchronized on the instance, so the UI thread and decoding threads take turns. The
 * camera and previewing fields are the shared state that each method checks first.
 */
package com.cyrarex.kakalib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cyrarex.kakalib.util.KaKaLibConfig;

import java.io.IOException;

/**
 * Drives the phone's camera for the scan preview: opens the back (or front) camera, shows its
 * preview turned by KaKaLibConfig.cameraDisplayOrientation, hands preview frames to the scan
 * controller one at a time, and sets torch and zoom.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    /**
     * Null while closed; every method checks it before touching the hardware.
     */
    private Camera camera;
    /**
     * True from a successful startPreviewRetry until stopPreview or closeDriver; blocks a second
     * start and any frame requests made before the preview runs.
     */
    private boolean previewing;
    /**
     * True only when a front camera was asked for and one was found.
     */
    private boolean useFrontCamera;

    /**
     * The context is not kept.
     */
    public CameraManager(Context context) {
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder, boolean front) throws IOException {
        // A second open keeps the current camera and ignores the new holder and facing.
        if (camera != null) {
            return;
        }
        // Stays -1 when no camera has the wanted facing. For example, asking for the front camera
        // on a phone with only a back one falls through to Camera.open(), which opens the first
        // back-facing camera or returns null.
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (isFront == front) {
                id = i;
                break;
            }
        }
        camera = id >= 0 ? Camera.open(id) : Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        // In that fallback case the flag stays false even though the front camera was requested.
        useFrontCamera = front && id >= 0;
        camera.setDisplayOrientation(KaKaLibConfig.cameraDisplayOrientation);
        camera.setPreviewDisplay(holder);
    }

    public synchronized void updatePreviewDisplayHolder(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    /**
     * Starts the preview; a failure is tried once more after a short wait.
     */
    public synchronized void startPreviewRetry() {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
            camera.startPreview();
        }
        previewing = true;
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The callback is cleared before stopping, so no frame arrives after stopPreview.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // After release, camera is null, so isOpen is false and openDriver can open a camera
            // again.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized boolean isUseFrontCamera() {
        return useFrontCamera;
    }

    /**
     * Hands the next preview frame to callback.
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // A one-shot callback gets only the next frame, so the caller must ask again for each
            // frame it wants.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public synchronized Point getCameraPreviewSize() {
        if (camera == null) {
            return null;
        }
        // The size is as the camera reports it; setDisplayOrientation does not turn it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public synchronized void changeZoom(int zoom) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                // Clamped to 0..max; with a max of 30, 50 becomes 30 and -5 becomes 0.
                parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
                camera.setParameters(parameters);
            }
        }
    }
}
