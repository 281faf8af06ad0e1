/*
 * Manages offline package files under the app's internal files directory. A package's zip bytes
 * are unzipped into a tmp folder for its appkey by unZipToTmp and copied into its version folder
 * by copyZipApp. An incremental package first gets a copy of its base version through
 * copyZipAppFromBase, and deleteHisZipApp drops the other versions. The read methods load config
 * files and resources as bytes or as text in the package encoding.
 */
package com.alibaba.mobileim.xblink.offlinepackage.zipapp;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.file.FileManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ZipAppConstants;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The folders of the offline packages: each package is unzipped into tmp/(appkey), then copied to
 * apps/(appkey)/(version), the folder the pages are served from.
 */
public class XBZipAppFileManager {

    private static final String TAG = "XBZipAppFileManager";
    /**
     * One shared instance, created when the class loads.
     */
    private static final XBZipAppFileManager sInstance = new XBZipAppFileManager();

    public static XBZipAppFileManager getInstance() {
        return sInstance;
    }

    private File root() {
        // Every path hangs off this, so GlobalConfig.context must be set before any call.
        return GlobalConfig.context.getFilesDir();
    }

    public String getRootPathApps() {
        return new File(root(), ZipAppConstants.ZIPAPP_ROOT_APPS_DIR).getAbsolutePath();
    }

    private File tmpDir() {
        return new File(root(), ZipAppConstants.ZIPAPP_ROOT_TMP_DIR);
    }

    public boolean createZipAppInitDir() {
        File apps = new File(getRootPathApps());
        File tmp = tmpDir();
        // True when both folders exist afterwards, whether they were already there or just made;
        // tmp is not tried if apps fails.
        return (apps.isDirectory() || apps.mkdirs()) && (tmp.isDirectory() || tmp.mkdirs());
    }

    /**
     * The package's folder: under tmp, or under apps (without its version).
     */
    public String getZipRootDir(AppInfo appInfo, boolean tmp) {
        File base = tmp ? tmpDir() : new File(getRootPathApps());
        // Gives the root plus "/" plus the appkey, one level above the version folders when tmp is
        // false.
        return new File(base, appInfo.getAppkey()).getAbsolutePath();
    }

    public boolean unZipToTmp(AppInfo appInfo, byte[] data) {
        if (appInfo == null || data == null) {
            return false;
        }
        // The appkey's tmp folder is emptied first, so files from an earlier unzip do not mix with
        // the new ones.
        clearTmpDir(appInfo.getAppkey(), true);
        return FileManager.unzip(new ByteArrayInputStream(data), getZipRootDir(appInfo, true));
    }

    public String readZipAppRes(AppInfo appInfo, String name, boolean tmp) {
        return readText(new File(getZipRootDir(appInfo, tmp), name).getAbsolutePath());
    }

    /**
     * Copies the unzipped package to its version folder.
     */
    public boolean copyZipApp(AppInfo appInfo) {
        File from = new File(getZipRootDir(appInfo, true));
        // The target comes from appRootPath, not from appkey and version, so appRootPath must
        // already point at the version folder.
        File to = new File(appInfo.getAppRootPath());
        return FileManager.copyDir(from, to);
    }

    /**
     * An incremental package holds only changed files: the base version is copied first.
     */
    public boolean copyZipAppFromBase(AppInfo baseInfo, String newVersion) {
        File from = new File(baseInfo.getAppRootPath());
        // The source is the base's appRootPath, while the target is built as
        // apps/appkey/newVersion.
        File to = new File(getZipRootDir(baseInfo, false), newVersion);
        return FileManager.copyDir(from, to);
    }

    /**
     * Removes the package's older version folders.
     */
    public boolean deleteHisZipApp(AppInfo appInfo) {
        File[] versions = new File(getZipRootDir(appInfo, false)).listFiles();
        // listFiles gives null when the package folder is missing or unreadable, which is reported
        // as false.
        if (versions == null) {
            return false;
        }
        for (File dir : versions) {
            // Only folders whose name differs from the current version are removed, and plain
            // files stay; with version 1.2 and folders 1.0, 1.1 and 1.2, the first two go.
            if (dir.isDirectory() && !dir.getName().equals(appInfo.getVersion())) {
                FileManager.deleteDir(dir, true);
            }
        }
        return true;
    }

    /**
     * A null appkey empties the whole tmp folder but keeps the folder itself; otherwise deleteSelf
     * decides whether the appkey folder goes too.
     */
    public void clearTmpDir(String appkey, boolean deleteSelf) {
        if (appkey == null) {
            FileManager.deleteDir(tmpDir(), false);
        } else {
            FileManager.deleteDir(new File(tmpDir(), appkey), deleteSelf);
        }
    }

    public void clearAppsDir() {
        // Empties apps but keeps the folder itself.
        FileManager.deleteDir(new File(getRootPathApps()), false);
    }

    /**
     * The preinstalled packages shipped in the app's assets.
     */
    public InputStream getPreloadInputStream(String assetPath) {
        try {
            // A missing asset gives null and a warning instead of an exception.
            return GlobalConfig.context.getAssets().open(assetPath);
        } catch (IOException e) {
            TaoLog.w(TAG, "no preload package " + assetPath);
            return null;
        }
    }

    public String readAppInfo(String appRootPath) {
        return readText(new File(appRootPath, ZipAppConstants.APP_CONFIG).getAbsolutePath());
    }

    public String readAppCacheRule(String appRootPath) {
        return readText(new File(appRootPath, ZipAppConstants.APP_CACHE_CONFIG).getAbsolutePath());
    }

    public String readAppManifest(String appRootPath) {
        return readText(new File(appRootPath, ZipAppConstants.APP_MANIFEST_CONFIG).getAbsolutePath());
    }

    /**
     * Where a page resource of the package is: host and path of the URL under the version folder.
     */
    public static String getAppResPathByAppRootPath(String appRootPath, String url) {
        if (TextUtils.isEmpty(appRootPath) || TextUtils.isEmpty(url)) {
            return null;
        }
        // A scheme-relative URL gets "http:" prepended so Uri can find its host.
        Uri uri = Uri.parse(url.startsWith("//") ? "http:" + url : url);
        if (uri.getHost() == null) {
            return null;
        }
        // Host and path are joined under the root, so root /r and //h.com/a/b.js give
        // /r/h.com/a/b.js, and query and fragment are dropped.
        return appRootPath + File.separator + uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
    }

    public byte[] readZipAppResByte(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The whole file is read into one buffer sized by the int cast of its length.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until the buffer is full;
            // an early end of stream gives null.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    // A close error is ignored because the bytes are already in the buffer.
                    in.close();
                } catch (IOException e) {
                    // read already
                }
            }
        }
    }

    private String readText(String path) {
        byte[] data = readZipAppResByte(path);
        if (data == null) {
            return null;
        }
        try {
            // Decoded in the package encoding, and in the platform default if that encoding is not
            // supported.
            return new String(data, ZipAppConstants.DEFAULT_ENCODING);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
