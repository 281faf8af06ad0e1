/*
 * Starts the system camera, the image picker and the short-video recorder, and reports failures
 * through logs or toasts. startCameraActivity records the target file in the static
 * CURRENT_CAMERA_TEMP_FILE_PATH before launching the camera. safeDeleteCameraTempFile later reads
 * that same field, so it always checks the file named by the most recent startCameraActivity call
 * that got as far as recording a path. When a camera launch fails, each launcher catches a fixed
 * set of exceptions and either logs it or shows a toast. hasIntentHandler can be checked
 * beforehand to see whether any activity resolves an intent.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.File;
import java.util.List;

public class IMMediaTools {
    private static final String TAG = "IMMediaTools";
    /**
     * Shared between startCameraActivity, which writes it, and safeDeleteCameraTempFile, which
     * reads it. It stays empty until a camera launch gets past the storage and null-file checks.
     */
    public static String CURRENT_CAMERA_TEMP_FILE_PATH = "";
    /**
     * 安全删除相机拍照后生成的临时文件
     * 在异步线程中执行：临时文件大小为0时，删除该文件及其在媒体库中的表项
     * */
    public static void safeDeleteCameraTempFile(){
        // The path is read when the task is scheduled, so a later camera launch does not change
        // which file is checked.
        final String path = CURRENT_CAMERA_TEMP_FILE_PATH;
        // The check and the deletion run on a pool thread, so callers return at once and the file
        // I/O and content-resolver call stay off the calling thread.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            public void run() {
        if(!TextUtils.isEmpty(path)){
            File tempFile = new File(path);
            // Only an empty file is removed, so a photo that the camera actually wrote is kept.
            // For example, a 0-byte file left by a cancelled capture is deleted, while a 2 MB
            // photo is left alone.
            if(tempFile != null && tempFile.exists() && tempFile.length() <= 0){
                try{
                    tempFile.delete();
                    // Removes the media-store row whose _data equals the path, which is the kind
                    // of row startCameraActivity inserts on newer SDKs. Without this step the
                    // gallery could keep a row that points at a deleted file.
                    IMChannel.getApplication().getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                            new String[] { path });
                }catch (Exception e) {
                    WxLog.e(TAG, "safeDeleteCameraTempFile path="+path+",e="+e.toString());
                }
            }
        }
     }
}, true);
    }


    /**
     * @param tempFile              临时文件
     */
    public static void startCameraActivity(Activity activity, Fragment fragment, File tempFile, int yw_intent_camera_code) {
        // A null activity returns silently with no toast, because every later branch needs it as a
        // context or launcher.
        if (activity == null) {
            return;
        }
        // Launches only when external storage is mounted and a target file is given. Otherwise the
        // else branch picks the toast: the start-error text for a null file, or the camera-fail
        // text for unmounted storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && tempFile != null) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri imageUri = null;
                //SDK 23以上版本先向媒体库插入一条记录，使用其content://格式的Uri
                if (Build.VERSION.SDK_INT > 23) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    imageUri = uri;
                } else {
                    //其他版本使用file://格式
                    imageUri = Uri.fromFile(tempFile);
                }
                //记录下相机生成的临时文件路径
                CURRENT_CAMERA_TEMP_FILE_PATH = tempFile.getAbsolutePath();
                // EXTRA_OUTPUT makes the camera write the full image into the recorded file rather
                // than return a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // With a fragment, the result is delivered to the fragment's host activity, not to
                // the fragment itself. If the fragment is detached, nothing launches and no toast
                // is shown, but the temp path has already been recorded.
                if (fragment != null) {
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().startActivityForResult(intent, yw_intent_camera_code);
                    }
                } else if (activity != null) {
                    activity.startActivityForResult(intent, yw_intent_camera_code);
                }
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, "startCameraActivity", e);
            } catch (IllegalStateException e) {
                WxLog.w(TAG, "startCameraActivity", e);
            } catch (IllegalArgumentException e) {
                // Only this exception is reported to the user, with a text about the SD card being
                // busy; the other caught exceptions are only logged.
                Toast.makeText(activity, "SD卡暂不可用,请检查手机是否在用USB连接电脑", Toast.LENGTH_SHORT)
                        .show();
            }catch(NullPointerException e){
                WxLog.w(TAG, "startCameraActivity", e);
            }
        } else {
            if (tempFile == null) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_start_camera_error, activity);
            } else {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_camera_fail, activity);
            }
        }
    }

    /**
     * Unlike startCameraActivity, a given fragment launches the picker itself, so the result
     * arrives in the fragment's onActivityResult.
     */
    public static void startAlbumActivity(Activity activity, Fragment fragment, int yw_intent_album_code) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                if (fragment != null) {
                    fragment.startActivityForResult(intent, yw_intent_album_code);
                } else {
                    activity.startActivityForResult(intent, yw_intent_album_code);
                }
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, "startAlbumActivity", e);
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_album, activity);
            } catch (java.lang.SecurityException e) {
                e.printStackTrace();
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_album, activity);
            }
        } else {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, activity);
        }
    }

    /**
     * Forwards every argument unchanged to ShortVideoKitProcesser. Only the mounted-storage check
     * and the exception-to-toast mapping are added here.
     */
    public static void startShortVideoActivity(Activity activity, Fragment fragment, int requestCode, int limitedTime, String tempAVFile, int mPostion, int mScense) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                ShortVideoKitProcesser.showRecordShortVideo(activity, fragment, requestCode, limitedTime, tempAVFile, mPostion, mScense);
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, e);
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_video, activity);
            } catch (java.lang.SecurityException e) {
                e.printStackTrace();
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_video, activity);
            }
        } else {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, activity);
        }
    }

    /**
     * True when at least one activity resolves the intent. Checking it before startActivity avoids
     * ActivityNotFoundException.
     */
    public static boolean hasIntentHandler(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        return infos.size() > 0;
    }
}
