/*
 * Entry point for offline packages. init runs once on devices above API 11: it initialises the zip
 * app manager, installs the preload zip if needed, refreshes manifests and registers the web view
 * filter that serves package files. updateAppPackage starts downloads with this object as the
 * DownLoadListener, and callback routes each finished download by token to a full or incremental
 * install. Each successful install and each non-empty config update ends with
 * ConfigManager.initAppManifest, and each install clears the app's temp directory whether it
 * succeeded or not. init, updateAppPackage and updateAppPackageConfig do nothing at API 11 or
 * below.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.ConfigManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.XBZipAppFileManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.XBZipAppManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.XBZipAppUpdateManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppConfig;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.ZipAppResultCode;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.ZipAppUpdateInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.AppStorage;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ZipAppConstants;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ZipAppUtils;
import com.alibaba.mobileim.xblink.util.NetWork;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.webview.XBlinkFilterManager;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.List;
import java.util.Map;

/**
 * 包管理类，由该类对进行对外接口的提供，使用单例进行初始化
 * 
 */
public class XBPackageManager implements DownLoadListener {

    private static XBPackageManager appManager = null;
    private static String TAG = "PackageApp-PackageAppManager";

    private Application mContext;
    /**
     * Set only after mContext is assigned and the zip manager is initialised. preloadInstall
     * returns at once while it is false, so it must be set before preloadInstall is called.
     */
    private boolean isInit = false;


    private XBPackageManager() {

    }

    public synchronized static XBPackageManager getInstance() {
        if (appManager == null) {
            appManager = new XBPackageManager();
        }
        return appManager;
    }

    /**
     * 初始化方法。用于安装更新和应用内置包
     */
    public synchronized void init(Context context) {
        // Because the method is synchronized and checks isInit, repeated or concurrent calls
        // initialise only once. Below API 12 nothing happens and isInit stays false, so each later
        // call repeats the version check.
        if (isInit) {
            return;
        }
        if (Build.VERSION.SDK_INT > 11) {
            // Stores the application context rather than the caller's context, for example an
            // Activity.
            mContext = (Application) context.getApplicationContext();
            XBZipAppManager.getInstance().init();
            isInit = true;
            preloadInstall();

            // The filter is registered only after the preload install and the manifest refresh
            // have run.
            XBlinkFilterManager.getInstance().registerFilter(new PackageAppWebViewClientFilter());
        }
    }

    /**
     * 预装自动解压缩升级zip包，及其他任务
     */
    private void preloadInstall() {
        // Repeats init's guard because this method uses mContext, which only init sets.
        if (!isInit || Build.VERSION.SDK_INT <= 11) {
            return;
        }

        // The preload zip is unpacked only when ZipAppUtils reports that a pre-install is needed.
        // The manifest refresh below runs either way.
        if (ZipAppUtils.isNeedPreInstall(mContext)) {
            boolean flag = XBZipAppUpdateManager.preloadZipInstall(ZipAppConstants.PRELOAD_ZIP);
            WxLog.d(TAG, "预制包解压:" + flag);
        }

        //刷新应用manifest配置
        ConfigManager.initAppManifest();
    }

    /**
     * 批量安装APP，仅在WiFi下进行
     */
    public void updateAppPackage(List<ZipAppUpdateInfo> updateList) {
        // Off WiFi the whole list is dropped and nothing is queued for later.
        if (Build.VERSION.SDK_INT <= 11 || !NetWork.isWiFiActive()) {
            return;
        }

        // This manager is passed as the listener, so each finished download returns through
        // callback on the downloader's thread.
        XBZipAppUpdateManager.startUpdateApps(updateList, this);
    }

    @Override
    public void callback(String url, byte[] data, Map<String, String> headers, int token, Object obj) {
        // For TOKEN_ZIPAPP, obj must be an AppInfo. For TOKEN_INCREMENT_ZIPAPP, it must be a map
        // with BASE_APP_KEY and NEW_APP_KEY entries. Otherwise the download result is dropped, and
        // any other token is ignored.
        if (token == TOKEN_ZIPAPP) {
            if (obj == null || !(obj instanceof AppInfo)) {
                return;
            }
            AppInfo appInfo = (AppInfo) obj;

            //安装最新的应用
            installNewPackage(appInfo, data);
        } else if (token == TOKEN_INCREMENT_ZIPAPP) {
            if (obj == null || !(obj instanceof Map)) {
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, AppInfo> reqParams = (Map<String, AppInfo>) obj;
            AppInfo oldAppInfo = reqParams.get(BASE_APP_KEY);
            AppInfo newAppInfo = reqParams.get(NEW_APP_KEY);

            //安装基于老版的增量应用包
            installIncrementPackage(newAppInfo, oldAppInfo, data);
        }
    }

    /**
     * 安装增量包
     */
    private void installIncrementPackage(AppInfo newAppInfo, AppInfo oldAppInfo, byte[] zipFileAbsPath) {
        TaoLog.i(TAG, "基于老版本" + oldAppInfo.getVersion() + "开始安装【" + newAppInfo.getAppkey() + "|" + newAppInfo.getVersion() + "】");
        // The three-argument install receives the downloaded bytes together with the new and old
        // versions' info.
        int rstCode = XBZipAppManager.getInstance().install(newAppInfo, oldAppInfo, zipFileAbsPath);
        // Only SECCUSS counts as success. An incremental install reports status "3" on success and
        // "4" on failure, which keeps it apart from the "1" and "0" of a full install.
        if (rstCode == ZipAppResultCode.SECCUSS) {
            TaoLog.i(TAG, "基于老版本" + oldAppInfo.getVersion() + "开始升级/安装【" + newAppInfo.getAppkey() + "】成功");
            // 安装成功后刷新应用manifest配置
            ConfigManager.initAppManifest();
            UTWrapper.commitTBSEvent(65139, "Page_xBlink", 1.0, newAppInfo.getAppkey(), "3", newAppInfo.getVersion(), null, IMChannel.isWxAppId());
        } else {
            TaoLog.w(TAG, "基于老版本" + oldAppInfo.getVersion() + "开始升级/安装【" + newAppInfo.getAppkey() + "】失败(" + rstCode + ")");
            UTWrapper.commitTBSEvent(65139, "Page_xBlink", 1.0, newAppInfo.getAppkey(), "4", newAppInfo.getVersion(), null, IMChannel.isWxAppId());
        }

        //删除临时文件
        XBZipAppFileManager.getInstance().clearTmpDir(newAppInfo.getAppkey(), true);
    }

    /**
     * 安装新的/全量zip包
     */
    private void installNewPackage(AppInfo appInfo, byte[] zipFileAbsPath) {
        TaoLog.i(TAG, "开始安装【" + appInfo.getAppkey() + "|" + appInfo.getVersion() + "】");
        // The two-argument install takes only the new AppInfo and the downloaded bytes.
        int rstCode = XBZipAppManager.getInstance().install(appInfo, zipFileAbsPath);
        // A full install reports status "1" on success and "0" on failure, and the event carries
        // the installed version.
        if (rstCode == ZipAppResultCode.SECCUSS) {
            TaoLog.i(TAG, "开始升级/安装【" + appInfo.getAppkey() + "】成功");
            // 安装成功后刷新应用manifest配置
            ConfigManager.initAppManifest();
            UTWrapper.commitTBSEvent(65139, "Page_xBlink", 1.0, appInfo.getAppkey(), "1", appInfo.getVersion(), null, IMChannel.isWxAppId());
        } else {
            TaoLog.w(TAG, "开始升级/安装【" + appInfo.getAppkey() + "】失败(" + rstCode + ")");
            UTWrapper.commitTBSEvent(65139, "Page_xBlink", 1.0, appInfo.getAppkey(), "0", appInfo.getVersion(), null, IMChannel.isWxAppId());
        }

        //删除临时文件
        XBZipAppFileManager.getInstance().clearTmpDir(appInfo.getAppkey(), true);
    }

    /**
     * 更新离线包配置项
     * 
     * @param configList
     */
    public void updateAppPackageConfig( List<AppConfig> configList) {
        if (Build.VERSION.SDK_INT <= 11) {
            return;
        }
        // A null or empty list returns before the manifest refresh. Otherwise every config is
        // stored first and the manifests are refreshed once at the end.
        if (configList == null || configList.isEmpty())
            return;
        for (AppConfig config : configList) {
            AppStorage.updateAppConfig(config);
        }
        // 配置更新后刷新应用manifest配置
        ConfigManager.initAppManifest();
    }
}
