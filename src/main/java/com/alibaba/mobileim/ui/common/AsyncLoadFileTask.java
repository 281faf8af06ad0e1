/*
 * Loads the file behind one url on a background thread and turns it into a result of type T that
 * subclasses define. doInBackground first looks under Constants.imageRootPath when external
 * storage is mounted, and decodes a local copy there if one exists. Otherwise it downloads the
 * bytes through the channel and decodes those instead. Download progress comes back through
 * onProgress. The static inLoadPaths set is shared by every task: isPathInLoading adds a url to
 * it, and onPostExecute removes that url again.
 */
package com.alibaba.mobileim.ui.common;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Constants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 功能描述：  异步下载文件
 */
public abstract class AsyncLoadFileTask<T> extends AsyncTask<String, Integer, T> implements IWxCallback {
    private static final String TAG = "AsyncLoadFileTask";
    /**
     * 正在加载地址列表，就是加载同一个图片地址，只加载一次
     */
    protected static Set<String> inLoadPaths = new HashSet<String>(8);
    //实例化list时可以指定长度，这样可以尽量避免由于预先设置空间不足而出现内存频繁的copy拓展工作。
    protected static int progressStep = 10;
    // 进度条，每10%回调一次
    protected EgoAccount wxContext;
    protected int preProgress; //上次的进度
    protected String url;
    /**
     * Set in doInBackground before any decode runs. Subclasses use it as the file name when they
     * save downloaded bytes, so a later run can find that file through the MD5 fallback.
     */
    protected String md5Name;
    /**
     * Holds the url exactly as it was passed in, before any "http:" rewrite, so onPostExecute
     * removes the same string a caller registered.
     */
    private String loadPath;


    @Override
    public void onSuccess(Object... result) {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }

    @Override
    public void onProgress(int progress) {
        // Re-publishes the channel's progress so that onProgressUpdate runs on the UI thread.
        publishProgress(progress);
    }

    public AsyncLoadFileTask(EgoAccount wxContext) {
        this.wxContext = wxContext;
    }

    @Override
    protected T doInBackground(String... params) {
        if (params == null)
            return null;
        // Exactly one url is accepted. Any other count returns null, and url, loadPath and md5Name
        // stay unset.
        if (params.length != 1)
            return null;
        url = params[0];
        loadPath = url;
        if (IMChannel.DEBUG)
            WxLog.d(TAG, "doInBackground url=" + url);

        String endName = WXUtil.getFileName(url);
        md5Name = WXUtil.getMD5FileName(url);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 优先使用原文件名
            if (!new File(Constants.imageRootPath, endName).exists()) {
                endName = md5Name;
            }
            T data = decode(url, endName);
            // A null result, or Boolean.FALSE for a task whose T is Boolean, counts as a local
            // miss, and the code falls through to download.
            if (data != null && !data.equals(Boolean.FALSE)) {
                return data;
            }
        }

        // 支持文件地址既可以是http开头，也可以直接//开头
        if (!URLUtil.isValidUrl(url)) {
            if (URLUtil.isHttpUrl("http:" + url) || URLUtil.isHttpsUrl("https:" + url))
                url = "http:" + url;
            else
                return null;
        }

        // 不存在，先下载，再解码
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            byte[] buffer = HttpChannel.getInstance().downloadFile(wxContext, url, this);
            // A null or empty download skips decoding, and the task returns null.
            if (buffer != null && buffer.length > 0) {
                T data = decode(url, buffer);
                if (data != null)
                    return data;
            }
        }
        return null;
    }

    /**
     * 通过路径来解析,表明已经成功
     *
     * @param fileName
     * @return
     */
    abstract protected T decode(String url, String fileName);

    /**
     * 通过数据流解析，并保存
     *
     * @param url
     * @param data
     * @return
     */
    abstract protected T decode(String url, byte[] data);

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground, and frees the url so the next
        // isPathInLoading call for it returns false.
        inLoadPaths.remove(loadPath);
    }

    /**
     * 判断异步加载地址是否正在加载中,就是加载同一个图片地址，只加载一次
     *
     * @param url
     * @return
     */
    public static boolean isPathInLoading(String url) {
        // Checks and registers in one call: the first caller for a url gets false and the url is
        // recorded; later callers get true until that task's onPostExecute runs.
        if (inLoadPaths.contains(url)) {
            return true;
        } else {
            inLoadPaths.add(url);
            return false;
        }
    }

    // 判断该图片地址路径是否正在下载
    public static boolean isPathLoading(String url) {
        // Only reads the set and never registers the url, unlike isPathInLoading.
        return inLoadPaths.contains(url);
    }

}
