/*
 * bindTribeIcon either shows a cached head at once, or shows the option's default bitmap and
 * queues a LoadTask. flushRequests starts every queued task on AsyncTask's thread pool. Each task
 * downloads through HttpChannel, decodes the data, and passes the bitmap to the option's
 * ImageHandler for shaping and caching. On the main thread it sets the result on the view, but
 * only if the view still exists and its tag still holds that url. This lets reused views in a list
 * ignore stale results.
 */
package com.alibaba.mobileim.widget.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.utility.imageload.ImageHandler;
import com.alibaba.mobileim.utility.UserContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads tribe heads into ImageViews. A cached head is shown at once; otherwise the default is
 * shown and the request waits until flushRequests, which downloads each one off the UI thread.
 */
public class ImageLazyLoader {

    /**
     * Queued tasks that have not been started yet; every access locks on the list.
     */
    private final List<LoadTask> mRequests = new ArrayList<LoadTask>();

    public ImageLazyLoader(Context context, UserContext userContext) {
    }

    public void bindTribeIcon(ImageView imageView, String url, ImageLoaderOption option, YWTribe tribe) {
        if (imageView == null || TextUtils.isEmpty(url) || option == null) {
            return;
        }
        // Set before any return, so a later result for an older url no longer matches this view.
        imageView.setTag(url);
        ImageHandler handler = option.getImageHandler();
        Bitmap bitmap = handler != null ? handler.getCacheBitmap(url) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageBitmap(option.getDefaultBitmap());
        synchronized (mRequests) {
            mRequests.add(new LoadTask(imageView, url, handler));
        }
    }

    public void flushRequests() {
        List<LoadTask> tasks;
        synchronized (mRequests) {
            // Copying and clearing under the lock means binds made while these tasks start go into
            // the next flush, so none are lost or run twice.
            tasks = new ArrayList<LoadTask>(mRequests);
            mRequests.clear();
        }
        for (LoadTask task : tasks) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final WeakReference<ImageView> mImageView;
        private final String mUrl;
        private final ImageHandler mHandler;

        LoadTask(ImageView imageView, String url, ImageHandler handler) {
            mImageView = new WeakReference<ImageView>(imageView);
            mUrl = url;
            mHandler = handler;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Null or empty data returns null, which leaves the default bitmap in place.
            byte[] data = HttpChannel.getInstance().syncRequestResource(mUrl);
            if (data == null || data.length == 0) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null && mHandler != null) {
                bitmap = mHandler.setCacheBitmap(mUrl, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageView.get();
            if (bitmap != null && imageView != null && mUrl.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
