// Stand-in for the Taobao short-video SDK's camera helpers, on android.hardware.Camera.
package com.taobao.av.util;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {

    /**
     * The first camera facing that way, or null when there is none or it cannot be opened.
     */
    public static Camera openCamera(int facing) {
        int id = findCamera(facing);
        if (id < 0) {
            return null;
        }
        try {
            return Camera.open(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void setFocusArea(Camera.Parameters parameters, Rect area) {
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            areas.add(new Camera.Area(area, 1000));
            parameters.setFocusAreas(areas);
        }
    }

    /**
     * Picks the supported frame-rate range that holds fps and is the narrowest.
     */
    public static void setPreviewFrameRate(Camera.Parameters parameters, int fps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return;
        }
        int target = fps * 1000;
        int[] best = null;
        for (int[] range : ranges) {
            int min = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (min <= target && target <= max && (best == null
                    || max - min < best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = range;
            }
        }
        if (best != null) {
            parameters.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    public static void setFocusMode(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    public static void setCameraDisplayOrientation(Activity activity, int facing, Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(activity, facing));
    }

    /**
     * The supported preview sizes that are at least width x height, smallest first.
     */
    public static Camera.Size[] choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> fit = new ArrayList<Camera.Size>();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (Math.max(size.width, size.height) >= Math.max(width, height)
                        && Math.min(size.width, size.height) >= Math.min(width, height)) {
                    fit.add(size);
                }
            }
        }
        Collections.sort(fit, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return a.width * a.height - b.width * b.height;
            }
        });
        return fit.toArray(new Camera.Size[fit.size()]);
    }

    public static boolean getFlashlightOn(Camera.Parameters parameters) {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
    }

    public static void setFlashlightMode(Camera.Parameters parameters, boolean on) {
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * How far the camera image must turn to stand upright on the screen as it is now held.
     */
    public static int getDisplayOrientation(Activity activity, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = findCamera(facing);
        if (id < 0) {
            return 0;
        }
        Camera.getCameraInfo(id, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
