/*
 * Serves web view requests from installed offline packages. getResourceResponse first finds the
 * app by appkey and maps the URL through the app's cache rules, which may filter parameters. It
 * then checks that the manifest lists that URL, that status is 1 and that minsdk passes the
 * version check, and reads the file bytes into a WebResourceResponse. Any miss or exception gives
 * null, so the calling filter falls back to its default handling.
 */
package com.alibaba.mobileim.xblink.offlinepackage;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.alibaba.mobileim.xblink.offlinepackage.zipapp.ConfigManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.XBZipAppFileManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ZipAppConstants;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class XBPackageRuntime {
    public static final String TAG = "PackageApp-Runtime";
    /**
     * The shared rule manager is taken once, when the class loads.
     */
    private static PackageCachesRuleMgr packageCachesRuleMgr =  PackageCachesRuleMgr.getInstance();

    /**
     * Returns null for an empty appkey, when ConfigManager has no entry for the appkey, or when
     * the lookup throws. Exceptions are logged and not propagated.
     */
    public static AppInfo getAppInfoByAppkeyUrl(String appKey) {
        AppInfo appInfo = null;


        if (!TextUtils.isEmpty(appKey)) {
            try {
                appInfo = ConfigManager.getAppInfoByAppkey(appKey);
                if (appInfo == null) {
                    TaoLog.d(TAG, "该app未设置离线包，或者离线包设置为不可用(" + appKey + ")");
                }
            } catch (Exception e) {
                TaoLog.e(TAG, "getInstanceByAppName(" + appKey + ") fail: " + e.getMessage());
            }
        }
        return appInfo;
    }

    public static boolean isAvailable(String appKey, String url) {
        AppInfo appInfo = ConfigManager.getAppInfoByAppkey(appKey);
        // Every condition must hold: the app is known, its manifest exists and contains this exact
        // URL as a key, status equals 1, and compareVer of "0.2.0" against the package's minsdk is
        // not negative.
        boolean flag = (appInfo != null) && (appInfo.getManifestMap() != null) && (appInfo.getManifestMap().containsKey(url))
                && (appInfo.getStatus() == 1) && (CommonUtils.compareVer("0.2.0", appInfo.getMinsdk()) >= 0);

        return flag;

    }

    /**
     * 检查本地缓存规则，判断是否命中缓存
     * 
     * @param appName
     * @param url
     * @return
     */
    private static String getPackageCacheMatchUrl(String appName, String url) {
        // Falls back to the URL as requested whenever the manager returns null or "", so a URL
        // with no matching rule is checked against the manifest unchanged.
        if (packageCachesRuleMgr != null) {
            String matchedUrl = packageCachesRuleMgr.getPackageCacheMatchUrl(appName, url);
            if (!TextUtils.isEmpty(matchedUrl)) {
                return matchedUrl;
            }
        }

        return url;
    }

    @TargetApi(11)
    public static WebResourceResponse getResourceResponse(String appKey, String url) {
        WebResourceResponse webResourceResponse = null;

        AppInfo appInfo = XBPackageRuntime.getAppInfoByAppkeyUrl(appKey);
        if (appInfo == null) {
            return null;
        }

        //应用本地缓存规则,这里获取的URL是过滤参数以后的URL
        String newUrl = XBPackageRuntime.getPackageCacheMatchUrl(appKey, url);

        //判断manifest是否存在和是否配置status
        try {
            // isAvailable looks the app up again by appkey instead of reusing appInfo.
            if (XBPackageRuntime.isAvailable(appKey, newUrl)) {
                String pathname = XBZipAppFileManager.getAppResPathByAppRootPath(appInfo.getAppRootPath(), newUrl);
                // An empty resolved path counts as a miss, and no file read is attempted.
                if (!TextUtils.isEmpty(pathname)) {
                	
                    byte[] data = XBZipAppFileManager.getInstance().readZipAppResByte(pathname);
                    if (data != null) {
                        InputStream restream = new ByteArrayInputStream(data);
                        String mime = WVUrlUtil.getMimeType(newUrl);
                        // A zero-length file is logged as missing and still leaves the result
                        // null.
                        if (data != null && data.length > 0) {
                            //成功读取到资源数据
                            TaoLog.d(TAG, "入口:命中[" + newUrl + "]");
                            // The response uses the MIME type derived from the URL and the package
                            // default encoding. Its stream wraps bytes already read fully into
                            // memory.
                            webResourceResponse = new WebResourceResponse(mime, ZipAppConstants.DEFAULT_ENCODING, restream);

                        } else {
                            TaoLog.w(TAG, "入口:访问本地zip资源不存在 [" + newUrl + "]");
                        }
                    } else {
                        TaoLog.w(TAG, "入口:访问本地zip资源失败 [" + newUrl + "] because: data == null");
                    }	
	            }
            }
        } catch (Exception e) {
            // Any exception while checking or reading is logged here and ends as a miss, not as an
            // error for the caller.
            TaoLog.w(TAG, "入口:访问本地zip资源失败 [" + newUrl + "]资源不存在");
        }
        if (webResourceResponse == null) {
            TaoLog.d(TAG, "入口:未命中[" + newUrl + "]");
        }

        return webResourceResponse;
    }

}
