/*
 * Handles the answer to a hot-patch query. onSuccess first stamps the query time, then parses the
 * JSON answer. A patch version above the stored one, with a non-empty url, is downloaded to the
 * app's files folder and checked with its MD5. A patch that passes is recorded in shared
 * preferences and loaded. Every other way out of onSuccess, including a parse or I/O failure, ends
 * in onError, which starts the local patch only when the constructor flag is set.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SharedPreferencesCompat;
import com.taobao.updatecenter.util.UpdateCenterUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Reads the hot-patch server's answer ({"patchver", "url", "md5"}): a newer patch for this version
 * is downloaded, checked against its MD5, recorded and loaded; otherwise the patch already on the
 * device is loaded when the caller asks for it.
 */
class hotpatchInterpret implements IWxCallback {
    private static final String TAG = "hotpatch";
    private final Application mApp;
    private final String mVersionName;
    private final boolean mLoadLocal;

    hotpatchInterpret(Application app, String versionName, boolean isLocalPatchLoaded) {
        mApp = app;
        mVersionName = versionName;
        mLoadLocal = isLocalPatchLoaded;
    }

    @Override
    public void onSuccess(Object... result) {
        SharedPreferences sp = mApp.getSharedPreferences(WxHotPatchManager.HOTPATCH_FILEPATH_MD5_STORAGE, Context.MODE_PRIVATE);
        // The query time is stored before parsing, so even a failed or empty answer counts as a
        // query.
        SharedPreferencesCompat.apply(sp.edit().putLong(WxHotPatchManager.LAST_HOTPATCH_QUERYTIME, System.currentTimeMillis()));
        try {
            // A missing result parses as an empty object, whose optInt gives 0, which never passes
            // the version check.
            JSONObject answer = new JSONObject(result != null && result.length > 0 ? String.valueOf(result[0]) : "{}");
            int patchVersion = answer.optInt("patchver");
            String url = answer.optString("url");
            String md5 = answer.optString("md5");
            // The stored version defaults to 0. E.g. with 3 stored, an answer of 4 starts a
            // download and an answer of 3 does not.
            if (patchVersion > sp.getInt(WxHotPatchManager.HOTPATCH_ON_PATCH_VERSION, 0) && !TextUtils.isEmpty(url)) {
                byte[] content = HttpChannel.getInstance().syncRequestResource(url);
                if (content != null) {
                    // The file name carries the patch version, e.g. hotpatch_4.apk.
                    File file = new File(mApp.getFilesDir(), "hotpatch_" + patchVersion + ".apk");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(content);
                    } finally {
                        out.close();
                    }
                    // Only a file that passes the check replaces the old patch. The preferences
                    // then store the package path, map the file path to its MD5, and record the
                    // main and patch versions.
                    if (UpdateCenterUtils.isValidPatch(mApp, file.getAbsolutePath(), md5)) {
                        WxHotPatchManager.getInstance().deleteOldPatchFile();
                        SharedPreferencesCompat.apply(sp.edit().putString(WxHotPatchManager.HOTPATCH_PACKAGE_PATH, file.getAbsolutePath())
                                .putString(file.getAbsolutePath(), md5).putString(WxHotPatchManager.HOTPATCH_ON_MAIN_VERSION, mVersionName)
                                .putInt(WxHotPatchManager.HOTPATCH_ON_PATCH_VERSION, patchVersion));
                        WxHotPatchManager.getInstance().loadPatch(mApp, file.getAbsolutePath());
                        // This return is the only way to skip the onError fallback at the end.
                        return;
                    }
                    // A file that fails the check is removed, and the fallback below runs.
                    file.delete();
                }
            }
        } catch (Exception e) {
            WxLog.w(TAG, e);
        }
        onError(0, null);
    }

    @Override
    public void onError(int code, String info) {
        if (mLoadLocal) {
            WxHotPatchManager.getInstance().startLocalHotPatchNotInMain();
        }
    }

    @Override
    public void onProgress(int progress) {
    }
}
