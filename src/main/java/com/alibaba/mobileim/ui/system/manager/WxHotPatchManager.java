/*
 * Loads a locally stored hot patch and asks an HTTP endpoint for a newer one, throttled by a query
 * interval. It uses the same preferences file name as HotPatchManagerExt, but stores the path
 * under "package_path" together with a patch version and the last query time. The singleton takes
 * its application and main version from IMChannel. getNewHotPatch either reloads the local patch
 * when inside the interval, or sends an asynchronous GET whose response goes to hotpatchInterpret.
 * Each successful load is reported as a statistics event.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.HotPatchUtil;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SharedPreferencesCompat;
import com.taobao.hotpatch.patch.PatchMain;
import com.taobao.hotpatch.patch.PatchResult;
import com.taobao.hotpatch.util.HotPatchUtils;
import com.taobao.statistic.TBS;
import com.taobao.updatecenter.util.UpdateCenterUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Properties;

public class WxHotPatchManager {
    public static final String HOTPATCH_FILEPATH_MD5_STORAGE = "hotpatch_filepath_md5_storage";
    public static final String HOTPATCH_ON_MAIN_VERSION = "main_version";
    public static final String HOTPATCH_PACKAGE_PATH = "package_path";
    private static final String TAG = "hotpatch";
    public static final String PATCHABLE = "use_support";
    public static final String HOTPATCH_ON_PATCH_VERSION = "patch_version";
    public static final String LAST_HOTPATCH_QUERYTIME = "last_hotpatch_querytime";
    private Context mApp;
    private String mMainVersion;

    /**
     * The holder class creates the instance on the first call.
     */
    public static WxHotPatchManager getInstance() {
        return WxHotPatchManager.SingletonHolder.INSTANCE;
    }

    public WxHotPatchManager() {
        mApp = IMChannel.getApplication();
        mMainVersion = IMChannel.getIMVersion();
    }
    
    /**
     * From the main thread, loading is posted to the pool; from any other thread it runs inline.
     */
    public void startLocalHotPatchNotInMain(){
    	if(Util.isMainThread())
        {
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    startLocalHotPatch();
                }
            });
        }
        else {
            startLocalHotPatch();
        }
    }

    /*
    同步执行，建议在非主线程中调用
     */
    private void startLocalHotPatch() {
        WxLog.d(TAG, "startLocalHotPatch!");
        if (HotPatchUtils.isDeviceSupport(mApp)) {
            SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
            boolean usesupport = sharedPreferences.getBoolean(PATCHABLE, true);
            if (usesupport) {
                String mainVersion = sharedPreferences.getString(HOTPATCH_ON_MAIN_VERSION, "");
                // A different main version deletes the stored file and returns without loading;
                // the deletion keeps only the last query time.
                if (!mMainVersion.equals(mainVersion)) {
                    String oldFilePath = sharedPreferences.getString(HOTPATCH_PACKAGE_PATH, "");
                    deleteHotPatchFile(oldFilePath);
                    return;
                }

                String hotPathFilePath = getExistHotPatchFilePath();
                if (TextUtils.isEmpty(hotPathFilePath)) {
                    WxLog.d(TAG, "not find LocalHotPatch!");
                } else {
                    // The load result is saved as use_support, so one failed load stops later
                    // local loads until that flag is cleared or set true again.
                    boolean result = loadPatch(mApp, hotPathFilePath);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(PATCHABLE, result);
                    SharedPreferencesCompat.apply(editor);
                }
            }
        }
    }

    public boolean loadPatch(Context context, String patchFilePath) {
        WxLog.d(TAG,"loadPatch+" + patchFilePath);
        // A null content map is passed, unlike HotPatchManagerExt.
        PatchResult result = PatchMain.load(context, patchFilePath, null);

        if(result.isSuccess())
        {
            WxLog.d(TAG,"patch success!");
            //热补丁加载成功数据收集
            String userId = "";
            // userId stays empty when no account is logged in.
            IWangXinAccount iwxAccount = WangXinApi.getInstance().getAccount();
            if (iwxAccount != null) {
                userId = iwxAccount.getLid();
            }
            SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);

            // Reports 0 when no patch version has been stored.
            int patchVersion = sharedPreferences.getInt(HOTPATCH_ON_PATCH_VERSION, 0);

            Properties dimensions = new Properties();
            dimensions.setProperty("userId", userId);
            dimensions.setProperty("mainVersion", mMainVersion);
            dimensions.setProperty("patchVersion", String.valueOf(patchVersion));
            dimensions.setProperty("time", String.valueOf(System.currentTimeMillis()));
            TBS.Ext.commitEvent("WXLocalHotpatch", dimensions);

        }else{
            WxLog.d(TAG,"patch error is " + result.getErrorInfo());
        }

        // Runs after every load attempt, successful or not.
        HotPatchUtil.initNetHook();
        return result.isSuccess();
    }

    public  void deleteHotPatchFile(String oldHotPatchPath) {
        if (!TextUtils.isEmpty(oldHotPatchPath)) {
            File file = new File(oldHotPatchPath);
            if (file.isFile() && file.exists()) {
                file.delete();
                WxLog.d(TAG, "deleteHotPatchFile " + oldHotPatchPath);
                SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
                // Only the last query time survives the clear, so throttling still holds after a
                // patch is deleted.
                long oldHotpatchScanTime = sharedPreferences.getLong(LAST_HOTPATCH_QUERYTIME, 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.putLong(LAST_HOTPATCH_QUERYTIME, oldHotpatchScanTime);
                SharedPreferencesCompat.apply(editor);
            }
        }

    }

    /**
     * Deletes whatever patch the stored path names, without any version check.
     */
    public void deleteOldPatchFile(){
        SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
        String oldFilePath = sharedPreferences.getString(HOTPATCH_PACKAGE_PATH, "");
        deleteHotPatchFile(oldFilePath);
    }

    private String getExistHotPatchFilePath() {
        SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
        String oldFilePath = sharedPreferences.getString(HOTPATCH_PACKAGE_PATH, "");
        String md5 = sharedPreferences.getString(oldFilePath, "");
        // Validation needs an Application, so any other context reports no patch.
        if (!(mApp instanceof android.app.Application)) {
            return null;
        }
        boolean valide = UpdateCenterUtils.isValidPatch((android.app.Application) mApp, oldFilePath, md5);
        if (valide) {
            return oldFilePath;
        }
        return null;
    }

    /**
     * Returns true unless the query is throttled or an exception occurs.
     */
    public boolean getNewHotPatch(boolean isLocalPatchLoaded) {
        boolean queryNet =true;
        try {
            Context context =IMChannel.getApplication();
            SharedPreferences sharedPreferences = context.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
            
            String userId=null;
            // 3600 seconds applies without an account; with one, the account's
            // "HotpatchRequestInterval" config replaces it.
            long interval=3600;
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            if (account != null) {
                userId=account.getLid();
                interval = account.getInternalConfig().getCommonLongPrefs(context, "HotpatchRequestInterval");
            }

            WxLog.d("hotpatch", "interval:"+interval);
            long lastScanTime = sharedPreferences.getLong(LAST_HOTPATCH_QUERYTIME, 0);
            // A stored time of 0 always queries; for example, with interval 3600 and a query 30
            // minutes ago, 1,800,000 ms is below 3,600,000 ms, so the network is skipped.
            if ( lastScanTime!= 0 && System.currentTimeMillis()-lastScanTime < (interval*1000)) {
                queryNet = false;
                // Inside the interval, the local patch is reloaded only when the caller passes
                // true.
                if (isLocalPatchLoaded) {
                    startLocalHotPatchNotInMain();
                }
                return false;
            }
            int hotpatchver = sharedPreferences.getInt(HOTPATCH_ON_PATCH_VERSION, 0);
            WxLog.d("hotpatch", "local patchVersion:" + hotpatchver);
            WxLog.d("hotpatch", "firstLoad:" + isLocalPatchLoaded);
            StringBuilder urlStr = new StringBuilder();
            urlStr.append(HttpChannel.getHotpatchUrl());
            String versionname = UpdateUitls.getVerName(context);
            // Parameters are appended straight after the base URL: app version name, stored patch
            // version and Android release.
            urlStr.append("version=").append(versionname).append("&patchver=").append(hotpatchver).append("&platform=").append(Build.VERSION.RELEASE);
            // The uid is UTF-8 URL-encoded and left out when there is no account.
            if(userId!=null){
                urlStr.append("&uid=").append(URLEncoder.encode(userId, "UTF-8"));
            }

            WxLog.d("hotpatch", "hotpatch url:" + urlStr);
            // The request is only sent when the context is an Application; hotpatchInterpret gets
            // the version name and the caller's flag.
            if (context instanceof android.app.Application) {
                HttpChannel.getInstance().asyncGetRequest(urlStr.toString(), new hotpatchInterpret((android.app.Application) context, versionname, isLocalPatchLoaded));
            }

        } catch (Exception e) {
            // Failures are only logged, and the method reports that no query went out.
            WxLog.w(TAG, e);
            queryNet = false;
        }
        return queryNet;
    }

    private static class SingletonHolder {
        private static final WxHotPatchManager INSTANCE = new WxHotPatchManager();
    }
}
