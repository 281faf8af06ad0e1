/*
 * Registers, looks up and removes files in the Android MediaStore, and supplies a storage folder
 * path, MIME types and timestamp strings for media files. addFileToMediaStore asks the media
 * scanner to index a path. deleteFileFromMediaStore picks the image or video table from the MIME
 * type that getMimeType derives from the extension, then the matching delete method finds the row
 * id by its DATA path and deletes that row through its id URI. Debug logging happens only when
 * DeviceUtils.isApkDebugable() returns true.
 */
package com.im.av.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.alibaba.wxlib.config.StorageConstant;
import com.taobao.av.util.DeviceUtils;

import java.io.File;

public class MediaUtil {
    public static String TAG = "MediaUtil@pub";

    /**
     * Scanning is asynchronous, so this returns before the listener runs. Passing null MIME types
     * lets the scanner infer the type from the file extension.
     */
    public static void addFileToMediaStore(Context context, String fileName) {
        MediaScannerConnection.scanFile(context, new String[] { fileName }, null, new MediaScannerConnection.OnScanCompletedListener() {
            /**
             * The callback method invoked once the media scanner has finished.
             *
             * @param path the path to the file that has been scanned.
             * @param uri  the Uri assigned to the file.
             */
            @Override
            public void onScanCompleted(String path, Uri uri) {

                if (DeviceUtils.isApkDebugable())
                    Log.d(TAG, "File " + path + " was scanned successfully: " + uri);
            }
        });
    }

    /**
     * 根据Uri查询文件的真实路径
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // Stays null when the query yields no cursor or the cursor has no rows. Only the DATA
        // column of the first row is read.
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (null != cursor) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result has
            // no DATA column, rather than returning -1.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                res = cursor.getString(column_index);
            cursor.close();
            if (DeviceUtils.isApkDebugable())
                Log.d(TAG, "Real path for file " + contentUri + " is " + res);
        }
        return res;
    }

    /**
     * 根据路径获取mimetype
     */
    public static String getMimeType(String filePath) {
        // The extension is taken from a URL-style string, so "/sdcard/a/clip.mp4" gives "mp4" and
        // then "video/mp4". A missing or unknown extension ends with a null result.
        String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mime = null;
        if (ext != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mime;
    }

    public static void deleteVideoFromMediaStore(Context context, String videoFile) {
        String[] columnId = { BaseColumns._ID };
        // Matches rows whose DATA column equals the given path exactly. Only the first matching
        // row's id is used.
        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columnId, MediaStore.Video.Media.DATA + "=?", new String[] { videoFile }, null);

        if (videoCursor.getCount() == 0) {
            if (DeviceUtils.isApkDebugable())
                Log.d(TAG, "Could not find video " + videoFile + ". Therefore can't delete file from MediaStore");
            videoCursor.close();
            return;
        }

        videoCursor.moveToFirst();
        int mediaStoreId = videoCursor.getInt(videoCursor.getColumnIndex(BaseColumns._ID));
        videoCursor.close();

        // The id is appended to the table URI, so id 42 becomes EXTERNAL_CONTENT_URI/42, and that
        // single row is deleted.
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStoreId);
        context.getContentResolver().delete(uri, null, null);

        if (DeviceUtils.isApkDebugable())
            Log.d(TAG, "Deleted video " + videoFile + " from MediaStore as " + uri);
    }

    public static void deleteImageFromMediaStore(Context context, String imageFile) {
        String[] columnId = { BaseColumns._ID };
        // Does the same lookup as the video variant, but against the images table.
        Cursor videoCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnId, MediaStore.Images.Media.DATA + "=?", new String[] { imageFile }, null);

        if (videoCursor.getCount() == 0) {
            if (DeviceUtils.isApkDebugable())
                Log.d(TAG, "Could not find image " + imageFile + ". Therefore can't delete file from MediaStore");
            videoCursor.close();
            return;
        }

        videoCursor.moveToFirst();
        int mediaStoreId = videoCursor.getInt(videoCursor.getColumnIndex(BaseColumns._ID));
        videoCursor.close();

        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId);
        context.getContentResolver().delete(uri, null, null);

        if (DeviceUtils.isApkDebugable())
            Log.d(TAG, "Deleted image " + imageFile + " from MediaStore as " + uri);
    }

    public static void deleteFileFromMediaStore(Context context, String filePath) {
        // Paths with a null MIME type, or one that starts with neither "image/" nor "video/",
        // leave the MediaStore untouched.
        String mimeType = getMimeType(filePath);
        if (mimeType == null)
            return;
        if (mimeType.startsWith("image/")) {
            deleteImageFromMediaStore(context, filePath); //对图片的删除
        } else if (mimeType.startsWith("video/")) {
            deleteVideoFromMediaStore(context, filePath); //对视频的删除
        }
    }

    /**
     * 获取保存旺信文件的路径
     */
    public static String getWxCacheMediaFileDirPath() {
        return StorageConstant.getFilePath();
    }

    /**
     * @return the path (String) of the video file directory on external storage, created if missing
     */
    public static String getVideoFileDirPath() {
        // Builds the folder path from the external storage root and creates any missing
        // directories before returning the path.
        String best = Environment.getExternalStorageDirectory().getAbsolutePath();
        String newFolder = "//wangxin_video";
        String fullPath = best + newFolder;
        File imageFileDir = new File(fullPath);
        if (!imageFileDir.exists()) {
            imageFileDir.mkdirs();
        }
        return fullPath;
    }

    /**
     * 获取当前时间，用于生成文件名
     */
    public static String getCurrentTime() {
        // Formats the current moment in the Asia/Hong_Kong zone, whatever the device zone is, as
        // 14 digits: year, month, day, hour, minute, second.
        Time t = new Time("Asia/Hong_Kong");
        t.setToNow();
        String str = t.format ("%Y%m%d%H%M%S");
        return str;
    }

}
