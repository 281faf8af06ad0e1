/*
 * Decodes a local image file off the main thread through FileTools, then hands the Bitmap, or
 * null, to a callback on the main thread.
 */
package com.alibaba.mobileim.ui.common;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.utility.FileTools;

import java.io.File;

/**
 * @decription 异步获取图片bitmap
 */
public class GetLocalImageTask extends AsyncTask<String, Void, Bitmap> {

    GetLocalImageCallback callback;

    public GetLocalImageTask(GetLocalImageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        Bitmap bitmap = null;
        // Only the first path argument is used; an empty path or a missing file yields null
        // without any decoding.
        String fileName = strings[0];
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                bitmap = FileTools.decodeBitmap(fileName);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The callback is also called with null, so implementations must handle a failed load.
        if (callback != null) {
            callback.setBitmap(bitmap);
        }
    }

    public interface GetLocalImageCallback {
        void setBitmap(Bitmap bitmap);
    }
}
