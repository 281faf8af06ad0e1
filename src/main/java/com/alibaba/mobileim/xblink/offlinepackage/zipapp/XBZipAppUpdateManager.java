/*
 * Brings packages in two ways. preloadZipInstall empties the apps root, unzips a bundled archive
 * into it, and registers each app directory it finds through ConfigManager. startUpdateApps
 * compares a server list with the apps ConfigManager loaded and queues one FileDownloader per app
 * needing an update on WVFixedThreadPool. A full download gets mode 4 and one AppInfo. An
 * incremental download gets mode 5 and a map holding both the target and the base record.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xblink.file.FileManager;
import com.alibaba.mobileim.xblink.offlinepackage.DownLoadListener;
import com.alibaba.mobileim.xblink.offlinepackage.FileDownloader;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.ZipAppUpdateInfo;
import com.alibaba.mobileim.xblink.thread.WVFixedThreadPool;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * zipapp更新器
 *
 */
public class XBZipAppUpdateManager {
    private static String TAG = "PackageApp-ZipAppUpdateManager";


    /**
     * 更新内置应用
     */
    public static boolean preloadZipInstall(String packagePath) {
        InputStream stream = null;
        //清理tmp目录
        XBZipAppFileManager.getInstance().clearTmpDir(null, false);
        try {

            stream = XBZipAppFileManager.getInstance().getPreloadInputStream(packagePath);
            if (stream == null) {
                WxLog.e(TAG, "\u83b7\u53d6\u9884\u88c5\u5305\u5931\u8d25\u6216\u8005\u4e0d\u5b58\u5728\u9884\u88c5\u5305");
                return false;
            }

            //清理~/app里面的内容
            XBZipAppFileManager.getInstance().clearAppsDir();

            boolean b = FileManager.unzip(stream, XBZipAppFileManager.getInstance().getRootPathApps());
            if (!b) {
                WxLog.e(TAG, "\u9884\u88c5\u89e3\u538b\u7f29\u5931\u8d25");
                return false;
            }

            List<File> appDirs = FileManager.getAppDirs(XBZipAppFileManager.getInstance().getRootPathApps());
            if (appDirs.isEmpty()) {
                WxLog.e(TAG, "\u9884\u88c5\u5305\u4e2d\u6ca1\u6709app");
                return false;
            }
            for (File f : appDirs) {
                // Each app directory is unpacked on its own; a failed one is logged and skipped,
                // and the method still returns true.
                String appRootPath = FileManager.unzipAppByDir(f);
                if (!TextUtils.isEmpty(appRootPath)) {
                    String appkey = ConfigManager.saveAppConfig(appRootPath);
                    if (!TextUtils.isEmpty(appkey)) {
                        ConfigManager.saveAppCacheConfig(appkey, appRootPath);
                        // The event is sent only for apps whose config yielded an appkey.
                        UTWrapper.commitTBSEvent(65139, "Page_xBlink", 1d, appkey, "1", "1", null, IMChannel.isWxAppId());
                    }
                } else {
                    WxLog.e(TAG, f.getName() + " \u89e3\u538b\u7f29\u5931\u8d25");
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception returns false, and the finally block still closes the stream, logging
            // rather than throwing any close error.
            WxLog.e(TAG, "" + e);
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    WxLog.e(TAG, "" + e);
                }
            }
        }
    }

    /**
     * 升级app集合
     */
    public static void startUpdateApps(List<ZipAppUpdateInfo> appList, DownLoadListener listener) {
        // Nothing is queued without a listener, because every task is built with it.
        if (appList == null || appList.isEmpty() || listener == null) {
            return;
        }
        for (ZipAppUpdateInfo zipAppUpdateInfo : appList) {

            // The lookup only sees apps loaded by ConfigManager.initAppManifest, so an appkey not
            // loaded there leads to a full download.
            AppInfo localAppInfo = ConfigManager.getAppInfoByAppkey(zipAppUpdateInfo.getAppkey());

            // Each entry takes one of three paths. With no local app, the full package is
            // downloaded. If the local version equals the incremental base, the incremental
            // package is downloaded. Otherwise the full package is downloaded only when the
            // current version is newer, and nothing is queued when it is equal or older. For
            // example, with base 1.0.0 and current 1.2.0, a local 1.0.0 goes incremental and a
            // local 1.1.0 goes full.
            if (localAppInfo == null) {
                AppInfo updateAppInfo = new AppInfo();
                updateAppInfo.setAppkey(zipAppUpdateInfo.getAppkey());
                // This is the MD5 the full archive must hash to when installed.
                updateAppInfo.setZipMd5(zipAppUpdateInfo.getFullPackageMd5());
                updateAppInfo.setVersion(zipAppUpdateInfo.getCurrentVersion());
                String downLoadUrl = zipAppUpdateInfo.getFullPackageDownloadUrl();
                FileDownloader task = new FileDownloader(downLoadUrl, listener, 4, updateAppInfo);
                WVFixedThreadPool.getInstance().execute(task);
            } else if (CommonUtils.compareVer(localAppInfo.getVersion(), zipAppUpdateInfo.getIncrPackageBaseVersion()) == 0) {

                //1、初始化底包appinfo 、是增量的更新落版本appinfo

                AppInfo updateAppInfo = new AppInfo();
                updateAppInfo.setAppkey(zipAppUpdateInfo.getAppkey());
                updateAppInfo.setVersion(zipAppUpdateInfo.getCurrentVersion());
                updateAppInfo.setZipMd5(zipAppUpdateInfo.getFullPackageMd5());

                // The base record carries the incremental package MD5, the one the incremental
                // install checks the downloaded bytes against, while the target record keeps the
                // full package MD5.
                AppInfo incrBaseAppInfo = new AppInfo();
                incrBaseAppInfo.setAppkey(zipAppUpdateInfo.getAppkey());
                incrBaseAppInfo.setVersion(zipAppUpdateInfo.getIncrPackageBaseVersion());
                incrBaseAppInfo.setZipMd5(zipAppUpdateInfo.getIncrPackageMd5());

                //2、初始化下载 加升级包地址
                String downLoadUrl = zipAppUpdateInfo.getIncrPackageDownloadUrl();
                // Both records reach the task in one map under the fixed keys newApp and baseApp.
                Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
                appInfos.put("newApp", updateAppInfo);
                appInfos.put("baseApp", incrBaseAppInfo);
                FileDownloader task = new FileDownloader(downLoadUrl, listener, 5, appInfos);
                WVFixedThreadPool.getInstance().execute(task);

            } else if (CommonUtils.compareVer(zipAppUpdateInfo.getCurrentVersion(), localAppInfo.getVersion()) > 0) {
                // Reached only when the local version differs from the incremental base and the
                // current version is strictly newer.
                AppInfo updateAppInfo = new AppInfo();
                updateAppInfo.setAppkey(zipAppUpdateInfo.getAppkey());
                updateAppInfo.setVersion(zipAppUpdateInfo.getCurrentVersion());
                updateAppInfo.setZipMd5(zipAppUpdateInfo.getFullPackageMd5());
                String downLoadUrl = zipAppUpdateInfo.getFullPackageDownloadUrl();
                FileDownloader task = new FileDownloader(downLoadUrl, listener, 4, updateAppInfo);
                WVFixedThreadPool.getInstance().execute(task);
            }
        }
    }
}
