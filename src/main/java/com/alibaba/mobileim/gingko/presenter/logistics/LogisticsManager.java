/*
 * Static entry points that build mtop biz requests and run them through MtopServiceManager. Most
 * calls are asynchronous and report through OnAsyncMtopDefaultCallback wrappers around the
 * caller's callback; syncGetLogisticsList instead returns the result directly. Only getPackageList
 * uses the hooks for more than logging. For page 1, onPreExecute posts the saved list from
 * LogisticsCacheManager to cacheUICallback on the main thread, and onUpdateDB saves a non-null
 * page-1 response. Later pages are neither read from nor written to the cache.
 */
package com.alibaba.mobileim.gingko.presenter.logistics;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.PackageDetail;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetLogisticsDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetPackageDetailBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetPackageListBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.GetLogisticsListBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsList;

public class LogisticsManager {
    private static final String TAG = "LogisticsManager";

    @Deprecated
    public static void getLogisticsDetail(long logisticsId, OnAsyncMtopUICallback<LogisticsDetail> callback) {
        WxLog.d(TAG,"getLogisticsDetail: ");
        // The hooks below only log, so this request neither reads nor fills any cache.
        GetLogisticsDetail biz = new GetLogisticsDetail(logisticsId);
        OnAsyncMtopDefaultCallback defaultCallback = new OnAsyncMtopDefaultCallback<LogisticsDetail>(callback) {
            @Override
            public void onUpdateDB(LogisticsDetail body) {
                WxLog.d(TAG,"onUpdateDB: ");
            }

            @Override
            public void onPreExecute() {
                WxLog.d(TAG,"onPreExecute: ");
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz, defaultCallback);
    }

    @Deprecated
    public static LogisticsList syncGetLogisticsList(long page, long count) {
        GetLogisticsListBiz biz = new GetLogisticsListBiz(page, count);
        // Returns doMtopApi's result directly to the caller instead of through a callback.
        return MtopServiceManager.getInstance().doMtopApi(biz);
    }

    public static void getPackageList(String app, boolean temporality, long page, long count, OnAsyncMtopUICallback<PackageList> callback, OnAsyncCacheUICallback<PackageList> cacheUICallback) {
        WxLog.d(TAG,"getPackageList() called with: appName = [" + app + "], needTemporality = [" + temporality + "], page = [" + page + "], pageSize = [" + count + "], callback = [" + callback + "], cacheUICallback = [" + cacheUICallback + "]");
        GetPackageListBiz biz = new GetPackageListBiz(app, temporality, page, count);
        // Wraps the caller's callback; the two overrides add the page-1 cache read and write
        // around the request.
        OnAsyncMtopDefaultCallback<PackageList> defaultCallback = new OnAsyncMtopDefaultCallback<PackageList>(callback) {
            @Override
            public void onUpdateDB(PackageList body) {
                // A failure while saving is caught and only logged, so the response handling goes
                // on without a cached copy.
                try {
                    // Only the first page is stored, so the cache always holds page 1 from the
                    // latest response with a body.
                    if (page == 1 && body != null) {
                        LogisticsCacheManager.saveLogistics(body);
                    }
                } catch (Exception e) {
                    WxLog.d(TAG,"getPackageList onUpdateDB: " + e);
                }
            }

            @Override
            public void onPreExecute() {
                try {
                    // Shows the cached first page before the network result, so a stored list can
                    // be displayed at once.
                    if (page == 1) {
                        final PackageList packageList = LogisticsCacheManager.loadLogistics();
                        if (packageList != null) {
                            // cacheUICallback must be non-null when page is 1 and a list is
                            // cached. It is called later on the main thread, outside this try
                            // block, so an exception there is not caught here.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    cacheUICallback.onCacheUpdateUI(packageList);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    WxLog.d(TAG,"getPackageList onPreExecute: " + e);
                }
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz, defaultCallback);
    }

    public static void getPackageDetail(String app, String logisticsCode, String cpCode, OnAsyncMtopUICallback<PackageDetail> callback) {
        WxLog.d(TAG,"getPackageDetail: ");
        GetPackageDetailBiz biz = new GetPackageDetailBiz(app, logisticsCode, cpCode);
        // Like getLogisticsDetail, the hooks only log, so package details are never cached.
        OnAsyncMtopDefaultCallback defaultCallback = new OnAsyncMtopDefaultCallback<PackageDetail>(callback) {
            @Override
            public void onUpdateDB(PackageDetail body) {
                WxLog.d(TAG,"onUpdateDB: ");
            }

            @Override
            public void onPreExecute() {
                WxLog.d(TAG,"onPreExecute: ");
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(biz, defaultCallback);
    }
}
