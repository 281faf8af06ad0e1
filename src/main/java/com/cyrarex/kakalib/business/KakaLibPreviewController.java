package com.cyrarex.kakalib.business;

import android.graphics.Point;

import com.cyrarex.kaka.decode.DecodeResult;

/**
 * What the scan controller asks of the screen that shows the camera preview.
 */
public interface KakaLibPreviewController {

    boolean invokeCameraPreviewMethod();

    boolean restartPreviewMode();

    boolean restartPreviewModeAndRequestOneFrame();

    boolean requestCameraFrame();

    boolean stopCameraFrame();

    boolean playLockAnim(DecodeResult result);

    boolean playScanSuccessSound();

    Point getPreviewSize();
}
