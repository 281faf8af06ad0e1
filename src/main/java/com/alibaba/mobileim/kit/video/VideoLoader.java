/*
 * Downloads short videos for callers that implement ILoadVideo, each keyed by a nonzero id and a
 * URL. bind queues a request, replacing any pending request with the same id, and flushRequests
 * starts VideoTask instances until three are active. Each task runs VideoRequest.execute off the
 * main thread, which downloads the URL through HttpChannel into a file named by the URL's MD5
 * under StorageConstant.getFilePath(). Progress is relayed to the caller on the main thread, and
 * onPostExecute delivers the file path or an error, then frees a slot and starts the next queued
 * request. recycle cancels the started tasks still tracked.
 */
package com.alibaba.mobileim.kit.video;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Loads short videos into local files with at most three downloads running at once. Pending
 * requests wait in mRequests with the newest first. mActiveTaskCount changes only in onPreExecute,
 * onPostExecute and onCancelled.
 */
public class VideoLoader {
    private String TAG = "VideoLoader";
    /**
     * Created lazily by the first getInstance call and returned by every later call.
     */
    private static VideoLoader sVideoLoader;
    /**
     * Tasks that have been started and have not finished; onPostExecute removes its own task, and
     * recycle cancels all of them and clears the list.
     */
    private List<AsyncTask<VideoRequest, VideoRequest, VideoRequest>> mVideoTaskList = new ArrayList();
    private final int mMaxTaskCount = 3;
    private int mActiveTaskCount = 0;
    private final ArrayList<VideoRequest> mRequests = new ArrayList();

    private VideoLoader() {
    }

    public static final VideoLoader getInstance() {
        if(sVideoLoader == null) {
            sVideoLoader = new VideoLoader();
        }

        return sVideoLoader;
    }

    private void flushRequests() {
        // Each execute runs onPreExecute synchronously on the calling thread, so the active count
        // rises before the next check and the loop stops once three tasks are running.
        while(this.mActiveTaskCount < 3 && !this.mRequests.isEmpty()) {
            VideoLoader.VideoRequest next = (VideoLoader.VideoRequest)this.mRequests.remove(0);
            try {
                AsyncTask e = (new VideoLoader.VideoTask()).executeOnThreadPool(new VideoLoader.VideoRequest[]{next});
                this.mVideoTaskList.add(e);
            } catch (Exception ex) {
                AsyncTask e = (new VideoLoader.VideoTask()).execute(new VideoLoader.VideoRequest[]{next});
                this.mVideoTaskList.add(e);
            }
        }

    }

    /**
     * Returns false and queues nothing when the callback is null, the id is zero, or the URL is
     * null or empty; otherwise the request goes to the front of the queue and may start at once.
     */
    public boolean bind(ILoadVideo videoImpl, long id, String url) {
        if(videoImpl != null && id != 0L && !TextUtils.isEmpty(url)) {
            VideoLoader.VideoRequest request = new VideoLoader.VideoRequest(videoImpl,id, url);
            this.insertRequestAtFrontOfQueue(request);
            return true;
        } else {
            return false;
        }
    }

    private void insertRequestAtFrontOfQueue(VideoLoader.VideoRequest request) {
        // Scans from the end of the list toward the front and removes only the first pending
        // request with the same id, so binding an id again moves it forward instead of queueing it
        // twice; with [id 1, id 2] pending, binding id 2 gives [new id 2, id 1]. Requests already
        // running are not in this list and are unaffected.
        int i = this.mRequests.isEmpty()?-1:this.mRequests.size() - 1;


        while(i >= 0) {
            VideoLoader.VideoRequest request1 = (VideoLoader.VideoRequest)this.mRequests.get(i);
            if(request1.id == request.id) {
                this.mRequests.remove(request1);
                break;
            }

            --i;
        }

        this.mRequests.add(0, request);
        this.flushRequests();
    }

    /**
     * Cancels every tracked task that is not already cancelled, interrupting it; each one then
     * ends in onCancelled, which frees its slot. Requests still waiting in mRequests are kept.
     */
    public void recycle() {
        if(!this.mVideoTaskList.isEmpty()) {
            Iterator iterator = this.mVideoTaskList.iterator();

            while(iterator.hasNext()) {
                AsyncTask task = (AsyncTask)iterator.next();
                if(!task.isCancelled()) {
                    task.cancel(true);
                }
            }
        }

        this.mVideoTaskList.clear();
    }

    /**
     * Holds one download's input, its result, and the status written by the download callback; the
     * background thread writes code, info and progress, and the main thread reads them in progress
     * updates and after the task ends.
     */
    private class VideoRequest {
        long id = 0L;
        ILoadVideo ILoadVideoImpl;
        String url = null;
        String cacheName;
        String videoPath = null;
        int progress = 0;
        String md5Name;
        int code;
        String info;

        public VideoRequest(ILoadVideo videoImpl, long id, String url) {
            this.id = id;
            this.ILoadVideoImpl = videoImpl;
            this.url = url;
        }

        /**
         * doInBackground ignores the boolean result; the outcome reaches the caller through
         * videoPath, which publishResult checks. An invalid URL returns false, and a missing SD
         * card returns true without downloading; in both cases videoPath is left null, so an error
         * is reported.
         */
        boolean execute(final IWxCallback callback) {
            boolean isSuc = true;
            WXUtil.getFileName(this.url);
            // The MD5 of the URL becomes the file name, so the same URL always maps to the same
            // local path.
            md5Name = WXUtil.getMD5Value(url);
            WxLog.d(TAG + "@ShortVideo", "md5Name = " + md5Name);
            logURL(url);
            if(!URLUtil.isValidUrl(this.url)) {
                isSuc = false;
            } else {
                if (WXFileTools.isSdCardAvailable()) {
                    File e = new File(StorageConstant.getFilePath());
                    if (!e.exists()) {
                        e.mkdirs();
                    }
                    String videoPath = new StringBuilder(StorageConstant.getFilePath()).append(File.separator).append(md5Name).toString();
                    try {
                        if(IMChannel.DEBUG) {
                            WxLog.d(TAG + "@ShortVideo", "［未命中］本地缓存,网络获取，访问URL： " + this.url);
                        }

                        // Runs on the task's background thread; the callback records code, info
                        // and progress during the call, and the returned boolean decides below
                        // whether videoPath is set.
                        isSuc = HttpChannel.getInstance().downloadBigFileForISV(null, this.url, videoPath, "ISV", callback);
                    } catch (OutOfMemoryError oom) {
                        System.gc();
                        this.videoPath = null;
                        isSuc = false;
                    }
                    try {
                        if(isSuc) {
                            WxLog.d(TAG + "@ShortVideo", "网络下载成功，URL:  " + this.url);
                            this.videoPath = videoPath;
                        } else {
                            WxLog.d(TAG + "@ShortVideo", "网络下载失败，URL:  " + this.url);
                            this.videoPath = null;
                        }
                        return isSuc;
                    } catch (OutOfMemoryError oom) {
                        System.gc();
                        this.videoPath = null;
                    }
                }
                isSuc = true;
            }
            return isSuc;
        }

        private void logURL(String url) {
            if(IMChannel.DEBUG) {
                WxLog.d(TAG + "@ShortVideo", "正在尝试载入［视频］，URL： " + url);
            }

        }

        /**
         * Forwards a progress value to the caller, and does nothing once publishResult has dropped
         * the callback.
         */
        public void notfiyProgress(int progress, String url) {
            if(this.ILoadVideoImpl != null) {
                this.ILoadVideoImpl.notfiyProgress(progress, url);
            }

        }

        /**
         * Calls the caller back at most once. A set videoPath goes to onLoadImage together with
         * cacheName; otherwise notifyError receives code and info as left by the download
         * callback: 200 after onSuccess, the error values after onError, and zero and null if
         * neither ran. The callback reference is then cleared, so later calls only log.
         */
        void publishResult(int code, String info) {
            if(this.ILoadVideoImpl != null ) {
                if(this.videoPath != null) {
                    this.ILoadVideoImpl.onLoadImage(this.videoPath, this.cacheName);
                    this.videoPath = null;
                    this.ILoadVideoImpl = null;
                } else {
                    this.ILoadVideoImpl.notifyError(code,info, this.url);
                    this.videoPath = null;
                    this.ILoadVideoImpl = null;
                }
            }else if (SysUtil.isDebug()) {
                WxLog.d(TAG + "@sv", "publishResult: ILoadVideoImpl == null");
            }

        }
    }

    private class VideoTask extends AsyncTask<VideoRequest, VideoRequest, VideoRequest> {
        private VideoTask() {
        }
        /**
         * From API 11, invokes executeOnExecutor with AsyncTask.THREAD_POOL_EXECUTOR through
         * reflection, so tasks can run in parallel instead of one at a time; older versions use
         * plain execute. A reflection failure is rethrown as a RuntimeException, which
         * flushRequests catches. Returns this task so the caller can track it.
         */
        public final AsyncTask<VideoRequest, VideoRequest, VideoRequest> executeOnThreadPool(VideoRequest... params) {
            if(Build.VERSION.SDK_INT < 4) {
                this.execute(params);
            } else if(Build.VERSION.SDK_INT < 11) {
                this.execute(params);
            } else {
                try {
                    Method e = AsyncTask.class.getMethod("executeOnExecutor", new Class[]{Executor.class, Object[].class});
                    Field f = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
                    Object pool = f.get(null);
                    e.invoke(this, new Object[]{pool, params});
                } catch (NoSuchMethodException ex) {
                    throw new RuntimeException("Unexpected NoSuchMethodException", ex);
                } catch (NoSuchFieldException ex) {
                    throw new RuntimeException("Unexpected NoSuchFieldException", ex);
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException("Unexpected IllegalAccessException", ex);
                } catch (InvocationTargetException ex) {
                    throw new RuntimeException("Unexpected InvocationTargetException", ex);
                }
            }

            return this;
        }

        protected VideoLoader.VideoRequest doInBackground(VideoLoader.VideoRequest... params) {
            VideoLoader.VideoRequest result = null;
            // Expects exactly one request; anything else returns null, and onPostExecute then only
            // logs.
            if(params != null && params.length == 1) {
                result = params[0];
                final VideoLoader.VideoRequest request = result;
                // The callback runs on the background thread during the download, and progress
                // reaches the main thread only through publishProgress.
                result.execute(new IWxCallback() {
                    public void onSuccess(Object... arg0) {
                        request.code = 200;

                    }

                    public void onProgress(int progress) {
                        request.progress = progress;
                        VideoLoader.VideoTask.this.publishProgress(new VideoLoader.VideoRequest[]{request});
                    }

                    public void onError(int code, String info) {
                        request.code = code;
                        request.info = info;
                    }
                });
            }

            return result;
        }

        protected void onPreExecute() {
            ++VideoLoader.this.mActiveTaskCount;
        }

        /**
         * Runs on the main thread after the download. It delivers the result, stops tracking this
         * task, frees its slot, and starts the next pending request.
         */
        protected void onPostExecute(VideoLoader.VideoRequest result) {
            if(result != null) {
                result.publishResult(result.code, result.info);
                VideoLoader.this.mVideoTaskList.remove(this);
                --VideoLoader.this.mActiveTaskCount;
                VideoLoader.this.flushRequests();
            } else if (SysUtil.isDebug()) {
                WxLog.d(TAG + "@sv", "onPostExecute: result == null");
            }

        }

        /**
         * Runs on the main thread once for each publishProgress call made by the download
         * callback.
         */
        protected void onProgressUpdate(VideoLoader.VideoRequest... values) {
            if(values != null && values.length == 1) {
                VideoLoader.VideoRequest request = values[0];
                request.notfiyProgress(request.progress, request.url);
            }

        }

        /**
         * A cancelled task skips onPostExecute, so its slot is freed and the queue is flushed
         * here; the request's caller gets no result.
         */
        protected void onCancelled() {
            super.onCancelled();
            --VideoLoader.this.mActiveTaskCount;
            VideoLoader.this.flushRequests();
        }
    }
}
