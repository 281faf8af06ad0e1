/*
 * Installs a downloaded offline package and returns a ZipAppResultCode instead of throwing. The
 * bytes are checked against an expected MD5, unzipped to a temp area, and validated through the
 * app.config they contain. The files are then copied into a directory for that version and
 * registered through ConfigManager, and older version directories are deleted. The first install
 * overload handles full packages. The second handles incremental ones: before the unzipped files
 * are copied, it has copyZipAppFromBase copy from an existing base version for the new version
 * number.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.ZipAppResultCode;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ConfigDataUtils;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.File;

/**
 * 普通的zipApp 的安装管理
 *
 */
public class XBZipAppManager {
    /**
     * Created lazily in getInstance, which holds the class lock, so only one instance is made.
     */
    private static XBZipAppManager zipAppManager = null;
    private XBZipAppFileManager zipAppFile;


    private String TAG = "PackageApp-ZipAppManager";
    /**
     * Stays false after a failed createZipAppInitDir, so the next init call tries again.
     */
    private boolean isInit = false;


    public static synchronized XBZipAppManager getInstance() {

        if (zipAppManager == null) {
            zipAppManager = new XBZipAppManager();
        }
        return zipAppManager;
    }

    public synchronized boolean init() {
        if (!isInit) {
            TaoLog.d(TAG, "init: zipapp init start .");
            zipAppFile = XBZipAppFileManager.getInstance();
            boolean isSuccess = zipAppFile.createZipAppInitDir();
            TaoLog.i(TAG, "init: zipapp init finished .isSuccess=" + isSuccess);
            isInit = isSuccess;
        }
        return isInit;
    }

    public int install(AppInfo appInfo, byte[] updateData) {
        int state = ZipAppResultCode.SECCUSS;

        if (appInfo == null || updateData == null) {
            TaoLog.w(TAG, "install: check fail :appInfo is null or data is null");
            return ZipAppResultCode.ERR_PARAM;
        }

        // The MD5 of the whole byte array must equal the one the caller put in appInfo; an empty
        // digest or a mismatch both return ERR_CHECK_ZIP before anything is written to disk.
        String zipMd5 = DigestUtils.md5ToHex(updateData);
        if (TextUtils.isEmpty(zipMd5)) {
            return ZipAppResultCode.ERR_CHECK_ZIP;
        }

        if (!zipMd5.equals(appInfo.getZipMd5())) {
            return ZipAppResultCode.ERR_CHECK_ZIP;
        }
        // install can run without init, so the file manager is fetched here; in that case
        // createZipAppInitDir is not called on this path.
        if (zipAppFile == null) {
            zipAppFile = XBZipAppFileManager.getInstance();
        }
        boolean isUnzipSuccess = zipAppFile.unZipToTmp(appInfo, updateData);
        TaoLog.i(TAG, "install: unZipToTmp :[" + appInfo.getAppkey() + ":" + isUnzipSuccess + "]");

        if (!isUnzipSuccess) {
            return ZipAppResultCode.ERR_FILE_UNZIP;
        }


        // A null base means a full install, so the base copy step is skipped.
        state = checkCopyUpdateDel(appInfo, null);

        return state;

    }

    public int install(AppInfo updateAppInfo, AppInfo BaseAppInfo, byte[] updateData) {
        int state = ZipAppResultCode.SECCUSS;

        if (updateAppInfo == null || updateData == null || BaseAppInfo == null) {
            TaoLog.w(TAG, "install: check fail :appInfo is null or data is null");
            return ZipAppResultCode.ERR_PARAM;
        }

        String zipMd5 = DigestUtils.md5ToHex(updateData);

        // For incremental installs the bytes are checked against the base record's MD5;
        // startUpdateApps puts the incremental package MD5 there, not the full one.
        if (!zipMd5.equals(BaseAppInfo.getZipMd5())) {
            return ZipAppResultCode.ERR_CHECK_ZIP;
        }

        if (zipAppFile == null) {
            zipAppFile = XBZipAppFileManager.getInstance();
        }
        // The unzip is keyed by the target app record, so the temp content belongs to the new
        // version.
        boolean isUnzipSuccess = zipAppFile.unZipToTmp(updateAppInfo, updateData);
        TaoLog.i(TAG, "install: unZipToTmp :[" + updateAppInfo.getAppkey() + ":" + isUnzipSuccess + "]");

        if (!isUnzipSuccess) {
            return ZipAppResultCode.ERR_FILE_UNZIP;
        }


        state = checkCopyUpdateDel(updateAppInfo, BaseAppInfo);

        return state;
    }


    /**
     * 合法性 校验、 文件复制、 配置更新、tmp 目录删除
     */
    private int checkCopyUpdateDel(AppInfo appInfo, AppInfo BaseAppInfo) {
        int state;
        try {
            // The appkey, version and minsdk used below come from the unzipped app.config, not
            // from the caller's record.
            AppInfo appInfoFromRes = getAppInfoFromRes(appInfo);
            if (appInfoFromRes == null) {
                return ZipAppResultCode.ERR_CHECK_ZIP;
            }

            // Returns ERR_CHECK_VERSION when compareVer of the built-in level 0.2.0 against the
            // package's minsdk is negative, that is, when the package asks for a level above
            // 0.2.0.
            if (CommonUtils.compareVer("0.2.0", appInfoFromRes.getMinsdk()) < 0) {
                return ZipAppResultCode.ERR_CHECK_VERSION;
            }

            if (BaseAppInfo != null) {
                // The base copy runs before copyZipApp, so a failure here stops the install before
                // any unzipped files are copied.
                if (!zipAppFile.copyZipAppFromBase(BaseAppInfo, appInfoFromRes.getVersion())) {
                    return ZipAppResultCode.ERR_FILE_COPY;
                }
            }

            //onlineversion 文件夹的文件复制到 有版本号的目录
            boolean isCopySucc = zipAppFile.copyZipApp(appInfoFromRes);
            if (!isCopySucc) {
                return ZipAppResultCode.ERR_FILE_COPY;
            }
            TaoLog.d(TAG, ": copyZipApp :[" + appInfoFromRes.getAppkey() + ":" + isCopySucc + "]");

            //存localConfig


            String appkeyStr = ConfigManager.saveAppConfig(appInfoFromRes);

            TaoLog.d(TAG, ": UpdateAppConfig :[" + appInfoFromRes.getAppkey() + ":" + appkeyStr + "]");

            // An empty appkey means nothing was stored; in that case cache rules are not saved,
            // old versions are kept, and ERR_FILE_SAVE is returned.
            if (!TextUtils.isEmpty(appkeyStr)) {
                //存cache config
                ConfigManager.saveAppCacheConfig(appkeyStr, appInfoFromRes.getAppRootPath());
                //删除本地 小于当前版本的应用目录
                boolean isDel = zipAppFile.deleteHisZipApp(appInfoFromRes);
                TaoLog.d(TAG, ": deleteHisZipApp :" + isDel);
                state = ZipAppResultCode.SECCUSS;
            } else {
                state = ZipAppResultCode.ERR_FILE_SAVE;
            }

        } catch (Exception e) {
            // Any exception from parsing or file work becomes ERR_SYSTEM; files already copied are
            // left in place.
            TaoLog.e(TAG, "checkCopyUpdateDel Exception:" + e.getMessage());
            state = ZipAppResultCode.ERR_SYSTEM;
        }

        return state;
    }

    /**
     * 从结压缩的appres中，获得app信息，和设置app根目录位置
     */
    private AppInfo getAppInfoFromRes(AppInfo appInfo) {

        AppInfo appInfoFromRes = null;

        String appConfigText = XBZipAppFileManager.getInstance().readZipAppRes(appInfo, "app.config", true);
        if (TextUtils.isEmpty(appConfigText)) {
            TaoLog.w(TAG, "validZipPackage fail. appres is empty.");
        } else {
            appInfoFromRes = ConfigDataUtils.parseAppConfig(appConfigText);
            if (appInfoFromRes != null) {
                // The root path is the app's zip root plus its version, for example root/1.2.0 for
                // version 1.2.0; ConfigManager stores it and reads the cache rule from there.
                String appRootPath = XBZipAppFileManager.getInstance().getZipRootDir(appInfoFromRes, false) +
                        File.separator + appInfoFromRes.getVersion();
                appInfoFromRes.setAppRootPath(appRootPath);
            }
        }
        return appInfoFromRes;
    }
}
