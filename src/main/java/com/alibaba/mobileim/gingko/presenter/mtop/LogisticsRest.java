/*
 * Static entry points for logistics lookups. Most methods build an MTopBiz unit, wrap the UI
 * callback in an OnAsyncMtopDefaultCallback and hand both to the MtopServiceManager singleton.
 * syncGetLogisticsList instead returns its result directly. Only getPackageList caches anything:
 * it stores its first page per account in preferences and replays the stored page to a separate
 * cache callback on the main thread.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.GetLogisticsListBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsList;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetPackageDetailBiz;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.PackageDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics_cainiao.list.GetPackageListBiz;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageList;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;

public class LogisticsRest {
    private final static String TAG = "LogisticsRest";

    @Deprecated
    public static void getLogisticsDetail(long tradeId, OnAsyncMtopUICallback<LogisticsDetail> onAsyncMtopUICallback) {
        WxLog.d(TAG, "getLogisticsDetail: ");
        GetLogisticsDetail bizUnit = new GetLogisticsDetail(tradeId);
        // Both hooks here only log, so nothing about trade details is stored.
        OnAsyncMtopDefaultCallback defaultCallback = new OnAsyncMtopDefaultCallback<LogisticsDetail>(onAsyncMtopUICallback) {
            @Override
            public void onUpdateDB(LogisticsDetail result) {
                WxLog.d(TAG, "onUpdateDB: ");
            }

            @Override
            public void onPreExecute() {
                WxLog.d(TAG, "onPreExecute: ");
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(bizUnit, defaultCallback);
    }

    @Deprecated
    public static LogisticsList syncGetLogisticsList(long page, long pageSize) {
        GetLogisticsListBiz bizUnit = new GetLogisticsListBiz(page, pageSize);
        // Unlike the other methods, this one calls doMtopApi and returns its result straight to
        // the caller, with no callback and no cache.
        LogisticsList result = MtopServiceManager.getInstance().doMtopApi(bizUnit);
        return result;
    }

    /**
     * @param city 城市编号 可不填
     * @param type 快递类型 可不填
     * @param page 分页页码 必填 从1开始
     * @param pageSize 分页大小
     */
    public static void getPackageList(String city, boolean type, final long page, long pageSize, OnAsyncMtopUICallback<PackageList> onAsyncMtopUICallback, final OnAsyncCacheUICallback<PackageList> cacheUICallback) {
        WxLog.d(TAG, "getPackageList: ");
        GetPackageListBiz bizUnit = new GetPackageListBiz(city, type, page, pageSize);
        // The captured page decides caching: pages other than 1 neither read nor write the stored
        // list.
        OnAsyncMtopDefaultCallback defaultCallback = new OnAsyncMtopDefaultCallback<PackageList>(onAsyncMtopUICallback) {
            @Override
            public void onUpdateDB(final PackageList result) {
                // Each non-null first-page result overwrites the JSON under key "logisticisList"
                // in preferences named "logistics" plus the current account's lid, which keeps
                // different accounts' lists apart. Any exception while writing is only logged.
                try {
                    // only the first page is cached
                    if (page == 1 && result != null)
                        IMPrefsTools.getPreferences(IMChannel.getApplication(), "logistics" + WangXinApi.getInstance().getAccount().getLid()).edit().putString("logisticisList", JSONWrapper.toJson(result)).apply();
                }catch (Exception e){
                    WxLog.d(TAG,"getPackageList onUpdateDB: " + e);
                }
            }

            @Override
            public void onPreExecute() {
                try {
                    // Only page 1 replays the cache; a missing or empty entry sends nothing to
                    // cacheUICallback.
                    if (page == 1 ) {
                        String temp = IMPrefsTools.getPreferences(IMChannel.getApplication(), "logistics" + WangXinApi.getInstance().getAccount().getLid()).getString("logisticisList", null);
                        if (!TextUtils.isEmpty(temp)){
                            final PackageList value = JSONWrapper.fromJson(temp, PackageList.class);
                            // The cached list is posted to the main looper, so onCacheUpdateUI
                            // runs on the UI thread whichever thread calls onPreExecute.
                            // cacheUICallback must be non-null whenever page is 1 and a cache
                            // entry exists.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    cacheUICallback.onCacheUpdateUI(value);
                                }
                            });
                        }
                    }
                }catch (Exception e){
                    // A corrupt cache entry or a read error is logged here rather than thrown out
                    // of onPreExecute.
                    WxLog.d(TAG,"getPackageList onPreExecute: " + e);
                }
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(bizUnit, defaultCallback);
    }

    /**
     * @param wayBillNo 物流单号 必填
     */
    public static void getPackageDetail(String wayBillNo, String from, String cpType, OnAsyncMtopUICallback<PackageDetail> onAsyncMtopUICallback) {
        WxLog.d(TAG, "getPackageDetail: ");
        // The waybill number is required; from and cpType are handed to GetPackageDetailBiz as
        // given.
        GetPackageDetailBiz bizUnit = new GetPackageDetailBiz(wayBillNo, from, cpType);
        OnAsyncMtopDefaultCallback defaultCallback = new OnAsyncMtopDefaultCallback<PackageDetail>(onAsyncMtopUICallback) {
            @Override
            public void onUpdateDB(PackageDetail result) {
                WxLog.d(TAG, "onUpdateDB: ");
            }

            @Override
            public void onPreExecute() {
                WxLog.d(TAG, "onPreExecute: ");
            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(bizUnit, defaultCallback);
    }
}
