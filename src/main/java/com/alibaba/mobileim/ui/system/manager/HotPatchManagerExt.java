/*
 * Runs the hot-patch lifecycle: it loads a stored patch at startup, asks the server for a newer
 * one, downloads and verifies it, and records it for the next launch. Its state lives in a private
 * SharedPreferences file holding the current patch path, the main version that patch was built
 * for, an MD5 keyed by each path, and the use_support switch. appendInit must run first, because
 * every other method reads mApp and the startup and query paths read mMainVersion.
 * queryNewHotPatch registers this object as HotPatchBusinessExt's listener. notifyToDownload then
 * either starts a download, whose listener verifies, loads and records the file on a pool thread,
 * or switches patching off and unhooks all methods.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.gingko.utility.HotPatchUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.hotpatch.patch.PatchMain;
import com.taobao.hotpatch.patch.PatchResult;
import com.taobao.hotpatch.util.HotPatchUtils;
import com.taobao.update.Downloader;
import com.taobao.updatecenter.util.UpdateCenterUtils;
import com.taobao.updatecenter.hotpatch.PatchStateListener;
import com.taobao.updatecenter.hotpatch.QueryBySelf;
import com.taobao.updatecenter.query.HotPatchInfo;
import com.taobao.updatecenter.query.QueryResultListener;

import java.io.File;
import java.util.HashMap;

/**
 * 热补丁管理器
 *
 */
public class HotPatchManagerExt implements QueryResultListener {
    public static final String HOTPATCH_FILEPATH_MD5_STORAGE = "hotpatch_filepath_md5_storage";//sp name
    private static final String HOTPATCH_ON_MAIN_VERSION = "main_version";                    //表明hotpatch依赖的底包版本
    /**
     * Key whose value is the current patch file path; that path string is then itself used as the
     * key for the file's MD5.
     */
    private static final String HOTPATCH_PACKAGE_NAME = "com.taobao.service.hotpatch";                //存放当前补丁文件路径的键
    private static final String TAG = "hotpatch";
    /**
     * Written false when the server switches patching off; startHotPatch then unhooks instead of
     * loading.
     */
    private static final String PATCHABLE = "use_support";                    //表明补丁是否开启，服务实时控制
    private static class SingletonHolder {
        private static final HotPatchManagerExt INSTANCE = new HotPatchManagerExt();
    }
    private Application mApp;
    /**
     * Passed to PatchMain.load on every load; appendInit swaps in the caller's own map.
     */
    private HashMap<String, Object> mContentMap = new HashMap<String, Object>();
    private String mMainVersion;
    private PatchStateListener mPatchStateListener;
    /**
     * Code of the last patch that loaded successfully; loadPatch skips any request carrying an
     * equal code.
     */
    private int mPatchSuccessedVersion = 0;
    /**
     * Path of the stored patch that passed the MD5 check; deleted once a newer download loads
     * successfully.
     */
    private String mExistHotPatchFilePath;


    private HotPatchManagerExt() {
    }

    public static HotPatchManagerExt getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public boolean isSupportPatch() {
        return UpdateCenterUtils.isSupportPatch(mApp);
    }

    //每个app 初始化装载到内存的接口
    public HotPatchManagerExt appendInit(Application app, String mMainVersion, HashMap<String, Object> contentMap) {
        // Must be called before any other method; returns the singleton so calls can be chained.
        this.mApp = app;
        this.mMainVersion = mMainVersion;
        this.mContentMap = contentMap;
        return SingletonHolder.INSTANCE;
    }


    public boolean startHotPatch() {

        boolean re = false;
        // On an unsupported device nothing is touched and the result stays false.
        if (UpdateCenterUtils.isSupportPatch(mApp)) {
            if (TextUtils.isEmpty(mMainVersion)) {
                mMainVersion = UpdateCenterUtils.getVersionName();
            }

            SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
            boolean usesupport = sharedPreferences.getBoolean(PATCHABLE, true);
            // The server switched patching off earlier, so existing hooks are removed and nothing
            // is loaded.
            if (usesupport == false) {
                XposedBridge.unhookAllMethods();
            } else {
                String mainVersion = sharedPreferences.getString(HOTPATCH_ON_MAIN_VERSION, "");
                // A main version change invalidates the stored patch: for example, stored "4.1.0"
                // against current "4.2.0" deletes the file and clears the preferences, and nothing
                // loads this launch.
                if (!mMainVersion.equals(mainVersion)) {
                    String oldFilePath = sharedPreferences.getString(HOTPATCH_PACKAGE_NAME, "");
                    deleteHotPatchFile(oldFilePath);
                } else {
                    // Non-null only when the stored file still matches its recorded MD5.
                    mExistHotPatchFilePath = getExistHotPatchFilePath();
                    if (!TextUtils.isEmpty(mExistHotPatchFilePath)) {
                        re = loadPatch(mExistHotPatchFilePath, UpdateCenterUtils.getHotPatchCode(mApp, mExistHotPatchFilePath));
                    }
                }

            }
        }
        return re;
    }

    /**
     * Returns HotPatchBusinessExt's result, so true means the query succeeded; any download is
     * started synchronously inside that call through notifyToDownload.
     */
    public boolean queryNewHotPatch(String group) {
        boolean re = false;
        if (UpdateCenterUtils.isSupportPatch(mApp)) {
            mExistHotPatchFilePath = getExistHotPatchFilePath();
            HotPatchBusinessExt.getInstance().setQueryResult(this);
            // The local patch code is sent as a string so the server can compare it with what it
            // offers.
            re = HotPatchBusinessExt.getInstance().queryHotPatchUpdateInfo(mApp, mMainVersion,
                    "" + UpdateCenterUtils.getHotPatchCode(mApp, mExistHotPatchFilePath), group);
        }
        return re;
    }

    /**
     * Same inputs as queryNewHotPatch, but the caller's QueryBySelf does the query and no listener
     * is registered here.
     */
    public void queryNewHotpatchSelf(QueryBySelf query2Self) {
        if (UpdateCenterUtils.isSupportPatch(mApp)) {
            mExistHotPatchFilePath = getExistHotPatchFilePath();
            query2Self.queryHotpatchSelf(mApp, mMainVersion,
                    "" + UpdateCenterUtils.getHotPatchCode(mApp, mExistHotPatchFilePath));
        }
    }

    /**
     * Loads a patch from an explicit path; a relative path such as "p.apk" resolves to
     * filesDir/p.apk.
     */
    public void backdoor(Application ctx, String backPath) {
        if (!TextUtils.isEmpty(backPath)) {
            if (ctx == null) {
                return;
            }
            if (!HotPatchUtils.isDeviceSupport(ctx)) {
                return;
            }
            File dir = ctx.getFilesDir();
            if (dir != null) {
                String objPath = new File(backPath).isAbsolute() ? backPath : dir.getAbsolutePath()
                        + File.separator + backPath;
                Log.d(TAG, objPath);
                if (!new File(objPath).exists()) {
                    Log.d(TAG, "backdoor file no exists");
                } else {
                    // Uses code -1, so after one successful backdoor load a repeat call with -1 is
                    // skipped by loadPatch.
                    Log.d(TAG, "backdoor" + loadPatch(objPath, -1));
                }

            }
        }
    }

    /**
     * Resolves an installed package's APK source path and loads it through backdoor; an unknown
     * package only logs and returns.
     */
    public void backdoorInstalledApp(Application application, String installedPackageName) {
        PackageManager pckMan = application.getPackageManager();
        String resAppPath=null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pckMan.getPackageInfo(installedPackageName, PackageManager.GET_SIGNATURES);
            resAppPath = packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        backdoor(application, resAppPath);
    }

    public void setPatchStateListener(PatchStateListener listener) {
        this.mPatchStateListener = listener;
    }

    /**
     * Synchronized because it runs both from startup and from the download pool thread, and it
     * reads and writes mPatchSuccessedVersion.
     */
    private synchronized boolean loadPatch(String patchFilePath, int hostPatchCode) {
        if (mPatchSuccessedVersion == hostPatchCode) {
            return false;
        }
        PatchResult result = PatchMain.load(mApp, patchFilePath, mContentMap);
        UpdateCenterUtils.logAndUsertrack(mApp,result.isSuccess(),result.getErrocode(),result.getErrorInfo(),result.getThrowbale());
        if (result.isSuccess()) {
            // The code is recorded only on success, so a failed load can be retried with the same
            // code.
            mPatchSuccessedVersion = hostPatchCode;
        }
        if (mPatchStateListener != null) {
            if (result.isSuccess()) {
                mPatchStateListener.onSuccess();
            } else {
                mPatchStateListener.onError(result.getErrocode(), result.getErrorInfo());
            }
        }
        // Runs after every load attempt, whether it succeeded or failed.
        HotPatchUtil.initNetHook();
        return result.isSuccess();
    }

    private String getExistHotPatchFilePath() {
        SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
        String oldFilePath = sharedPreferences.getString(HOTPATCH_PACKAGE_NAME, "");
        // An empty stored path looks up an empty key and yields an empty MD5; isValidPatch alone
        // decides validity.
        String md5 = sharedPreferences.getString(oldFilePath, "");
        if (UpdateCenterUtils.isValidPatch(mApp, oldFilePath, md5)) {
            return oldFilePath;
        }
        return null;
    }

    private void deleteHotPatchFile(String oldHotPatchPath) {
        if (!TextUtils.isEmpty(oldHotPatchPath)) {
            File file = new File(oldHotPatchPath);
            // Only an existing regular file triggers cleanup; the whole preferences file is then
            // cleared, keeping only is_enable_hotpatch.
            if (file.isFile() && file.exists()) {
                file.delete();
                Log.d(TAG, "deleteHotPatchFile " + oldHotPatchPath);
                SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
                boolean usesupport = sharedPreferences.getBoolean("is_enable_hotpatch", true);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.putBoolean("is_enable_hotpatch", usesupport);
                editor.apply();
            }
        }

    }

    @Override
    public void notifyToDownload(String group, boolean success, HotPatchInfo update) {
        // A success with info downloads into the app files directory, passing the size string
        // parsed as the expected length.
        if (success && update != null) {
            Log.d("hotPatch", "start download");
            com.taobao.update.HttpDownloader mDownloadManager = new com.taobao.update.HttpDownloader(
                    mApp);
            mDownloadManager
                    .setListener(new HotPatchDownloaderListener(update));
            // With no files directory, no download starts.
            if(mApp.getFilesDir() != null) {
                Log.d("hotPatch", "start download 1 path = " + mApp.getFilesDir().getAbsolutePath());

                mDownloadManager.download(update.getPackageUrl(), mApp
                                .getFilesDir().getAbsolutePath(),
                        Integer.parseInt(update.getSize()));
            }
        }
        else if(success == false)
        {
            // success=false saves use_support as false so the next startHotPatch unhooks, and also
            // unhooks right now; success=true with null info does nothing.
            Log.d("hotPatch", "not start download");
            SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PATCHABLE, success);
            editor.apply();
            XposedBridge.unhookAllMethods();
        }
    }

    @Override
    public void queryNextGroup(String group) {

    }

    /**
     * Holds the server's HotPatchInfo so the finished file can be checked against its version and
     * MD5.
     */
    private class HotPatchDownloaderListener implements Downloader.OnDownloaderListener
    {
        private HotPatchInfo hotpatchInfo;
        public HotPatchDownloaderListener(HotPatchInfo hotpatchInfo) {
            this.hotpatchInfo = hotpatchInfo;
        }
        @Override
        public void onDownloadProgress(int progress) {

        }

        @Override
        public void onDownloadError(int errorCode, String msg) {

        }

        @Override
        public void onDownloadFinsh(final String apkPath) {
            // Verification, loading and preference writes run on a pool thread instead of the
            // downloader's callback thread.
            WXThreadPoolMgr.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "onDownloadFinsh+" + apkPath);
                        int hotpatchCode = UpdateCenterUtils.getHotPatchCode(mApp, apkPath);
                        int hostPatchCode = Integer.parseInt(hotpatchInfo.getVersion());
                        // The downloaded file's own code must equal the advertised version: for
                        // example, "12" from the server against file code 11 discards it silently.
                        if (hotpatchCode != hostPatchCode) {
                            return;
                        }
                        String md5 = hotpatchInfo.getMd5();
                        if (UpdateCenterUtils.isValidPatch(mApp, apkPath, md5)) {
                            // The old file is deleted only after the new one loads; that deletion
                            // clears the preferences, so the new entries below are written
                            // afterwards.
                            if (loadPatch(apkPath, hostPatchCode)) {
                                Log.d(TAG, "deleteHotPatchFile1+" + mExistHotPatchFilePath);
                                deleteHotPatchFile(mExistHotPatchFilePath);
                            }
                            // The new path, main version and MD5 are recorded whenever the MD5
                            // check passes, even if loading failed or was skipped, so the next
                            // startup tries this file.
                            SharedPreferences sharedPreferences = mApp.getSharedPreferences(HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(HOTPATCH_PACKAGE_NAME, apkPath);
                            editor.putString(HOTPATCH_ON_MAIN_VERSION, mMainVersion);
                            editor.putString(apkPath, md5);
                            editor.apply();
                        } else {
                            Log.d(TAG, "download verify false");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "download verify false");
                    }
                }
            });
        }
    }
}
