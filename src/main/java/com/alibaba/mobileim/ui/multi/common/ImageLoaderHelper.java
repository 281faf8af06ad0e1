/*
 * Loads thumbnails of local image files into ImageViews on a background thread pool and caches the
 * decoded bitmaps in an LruCache keyed by path. loadBitmap first inspects the view's current
 * drawable. An AsyncDrawable placeholder carries a weak link to the task bound to that view, so a
 * request for the same path is skipped and a request for another path cancels the old task. The
 * new task is bound by setting a fresh placeholder, and both doInBackground and onPostExecute
 * check that binding again. As a result, only the latest request per view is decoded and
 * displayed. A LoadListener, when given, hears onStart from the worker thread and onEnd from the
 * UI thread.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.sdk.android.R;

import java.lang.ref.WeakReference;

public class ImageLoaderHelper {
    private static final String TAG = "ImageLoaderHelper";

    /**
     * Volatile, together with the double-checked lock in getHelper, so other threads see the
     * lazily built singleton only once it is fully constructed.
     */
    private static volatile ImageLoaderHelper helper = null;
    /**
     * The application taken from YWChannel, used only for resources when decoding placeholders.
     */
    private Application context;

    public static ImageLoaderHelper getHelper() {
        if (helper == null) {
            synchronized (ImageLoaderHelper.class) {
                if (helper == null) {
                    helper = new ImageLoaderHelper((Application) YWChannel.getApplication());
                }
            }
        }
        return helper;
    }

    private ImageLoaderHelper(Application context) {
        this.context = context;
    }

    /**
     * Target size passed to ThumbnailUtils when a path is not in the cache.
     */
    private static final int DEFAULT_SIZE = 180;


    /**
     * Returns true when a new task must start: either the view has no bound task, or its task is
     * for another path and gets cancelled. A task still queued has a null url, because url is
     * assigned in doInBackground, so it counts as different and is cancelled even when the path is
     * the same.
     */
    private boolean cancelPotentialWork(String url, ImageView imageView) {
        //是否取消当前已存在的下载任务
        boolean isNeedCancelExist = true;
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            String url1 = bitmapWorkerTask.url;

            if ((url1 == null) || !url1.equals(url)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                isNeedCancelExist = false;
            }
        }

        return isNeedCancelExist;
    }

    //根据传入的ImageView获取对应的Task
    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void loadBitmap(String url, ImageView imageView, LruCache<String, Bitmap> mBitmapCache, int orientation,
            LoadListener listener) {
        // Uses the default photo drawable as the placeholder.
        loadBitmap(url, imageView, mBitmapCache, R.drawable.aliwx_default_photo, orientation, listener);
    }

    public void loadBitmap(String url, ImageView imageView, LruCache<String, Bitmap> mBitmapCache,
            @DrawableRes int warnignResId, final int orientation,
            LoadListener listener) {
        //控制只能下载最新的Task
        //是否取消当前已存在的下载任务
        boolean isNeedCancelExist = cancelPotentialWork(url, imageView);
        if (isNeedCancelExist) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, mBitmapCache, orientation, listener);
            // The placeholder is decoded from resources on the calling thread on every call that
            // starts a task.
            Bitmap warningBitmap = BitmapFactory.decodeResource(context.getResources(), warnignResId);

            // 此异步任务执行时应当展示的一个占位图
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), warningBitmap, task);
            // Setting the placeholder is what binds the task to the view; the task's checks find
            // this binding through the drawable.
            imageView.setImageDrawable(asyncDrawable);
            // THREAD_POOL_EXECUTOR runs loads in parallel instead of on AsyncTask's default serial
            // executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly, so a pending task does not keep a discarded view alive; a cleared reference
         * makes the binding check fail.
         */
        private WeakReference<ImageView> imageViewReference;
        private LruCache<String, Bitmap> mBitmapCache;
        private int orientation = 0;
        public String url;
        private LoadListener loadListener;

        private BitmapWorkerTask(ImageView imageView, LruCache<String, Bitmap> mBitmapCache, int orientation,
                LoadListener listener) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.mBitmapCache = mBitmapCache;
            this.orientation = orientation;
            loadListener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0]; // 传入的磁盘路径
            if (loadListener != null) {
                loadListener.onStart();
            }
            BitmapWorkerTask bitmapWorkerTask;
            // If the view was collected or has been rebound to another task, this returns null
            // without decoding.
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if ((this != bitmapWorkerTask) || (bitmapWorkerTask == null)) {
                    //当前Task不是绑定到Imageview的Task，那么取消当前的下载
                    WxLog.d("test", "url:" + url + " execute cancel1---------------");
                    return null;
                } else {
                    String url1 = bitmapWorkerTask.url;
                    if ((url1 == null) || !url1.equals(url)) {
                        WxLog.d("test", "url:" + url + "execute cancel2---------------");
                        return null;
                    }
                }
            }
            return decodeBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // AsyncTask calls onCancelled instead of this method for a cancelled task, so in that
            // case onEnd never follows onStart.
            if (!isCancelled()) {
                if ((imageViewReference != null) && (bitmap != null)) {
                    final ImageView imageView = imageViewReference.get();
                    final BitmapWorkerTask bitmapWorkerTask =
                            getBitmapWorkerTask(imageView);
                    // A stale result, whose view now holds another task, is neither cached nor
                    // shown, but onEnd still fires.
                    if (this == bitmapWorkerTask && imageView != null) {
                        mBitmapCache.put(url, bitmap);
                        if (IMChannel.DEBUG) {
                            WxLog.d("ImageLoaderHelper@OriginalPic", "［相册］［缩略图］存入缓存: " + url);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }
                if (loadListener != null) {
                    loadListener.onEnd();
                }
            }
        }

        /**
         * A cache hit skips decoding. A miss builds a thumbnail through ThumbnailUtils with the
         * stored orientation and DEFAULT_SIZE, and that result is cached only later, in
         * onPostExecute.
         */
        private Bitmap decodeBitmap(String localPath) {
            // Search in memory cache.
            Bitmap bmp = mBitmapCache.get(localPath);
            if (bmp != null) {
                return bmp;
            } else {
                return ThumbnailUtils.getThumnailBitmap(localPath, orientation,DEFAULT_SIZE);
            }
        }
    }

    public interface LoadListener {
        void onStart();

        void onEnd();
    }

    /**
     * Placeholder bitmap that also carries the task bound to its view; the task is held weakly, so
     * getBitmapWorkerTask can return null once the task is collected.
     */
    private class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> viewResizeTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            viewResizeTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return viewResizeTaskReference.get();
        }
    }

}
