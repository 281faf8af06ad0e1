/*
 * Fetches one URL synchronously on whatever thread runs it, then passes the body, headers, token
 * and attached object back to its DownLoadListener at most once. The attached object is either an
 * AppInfo or a map holding one under "newApp". That AppInfo's appkey is used only for a statistics
 * event: status "1" on success, or "0" with the URL on failure. On failure the listener is still
 * called, with a null body and an empty header map, so listeners must handle null data.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.xblink.connect.HttpConnector;
import com.alibaba.mobileim.xblink.connect.HttpResponse;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载指定url的数据，并通过DownLoadListener回调结果
 * 
 */
public class FileDownloader implements Runnable {
    private static final String TAG = "PackageApp-FileDownloader";

    private DownLoadListener listener; // 用于回调

    private String url;
    private int token;
    private Object obj;

    /**
     * token is returned unchanged in the callback, where the listener uses it to choose the
     * install path (TOKEN_ZIPAPP or TOKEN_INCREMENT_ZIPAPP).
     */
    public FileDownloader(String url, DownLoadListener listener, int token, Object obj) {
        super();
        this.listener = listener;
        this.token = token;
        this.url = url;
        this.obj = obj;
    }

    @Override
    public void run() {
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "url=" + url + ";" + "token" + this.token);
        }

        HttpResponse response = new HttpResponse();
        response = new HttpConnector().syncConnect(url);
        // 这里必须要做初始化，否则回调的时候responseHead为null
        byte[] responseBody = null;
        Map<String, String> responseHead = new HashMap<String, String>();
        
        AppInfo appInfo = null;
        if(obj != null && obj instanceof AppInfo) {
            appInfo = (AppInfo) obj;
        }
        
        // For an incremental download obj is the map keyed by BASE_APP_KEY and NEW_APP_KEY, and
        // the new version's AppInfo is the one reported.
        if(obj != null && obj instanceof Map)
        {
        	appInfo = (AppInfo) ((Map) obj).get("newApp");
        }
        // A null response is reported the same way as an unsuccessful one, and in both cases
        // responseBody stays null.
        if (response != null) {
            if (response.isSuccess()) {
                responseHead = response.getHeaders();
                responseBody = response.getData();
                if (appInfo != null) {
                    UTWrapper.commitTBSEvent(65140, "Page_xBlink", 1.0, appInfo.getAppkey(), "1", "", null, IMChannel.isWxAppId());
                }

            } else {
                if (appInfo != null) {
                    UTWrapper.commitTBSEvent(65140, "Page_xBlink", 1.0, appInfo.getAppkey(), "0", url, null, IMChannel.isWxAppId());
                }
            }
        }
        else {
            if (appInfo != null) {
                UTWrapper.commitTBSEvent(65140, "Page_xBlink", 1.0, appInfo.getAppkey(), "0", url, null, IMChannel.isWxAppId());
            }
        }

        // The callback runs on this downloader's thread while holding the lock on this instance.
        // When the listener is XBPackageManager, the zip install therefore also runs here.
        synchronized (this) {
            if (listener != null)
                listener.callback(url, responseBody, responseHead, token, obj);
        }

        // 回调完成后把对象置空
        listener = null;
    }
}
