/*
 * Keeps plugins' offline web packages up to date at most once an hour. startCheckPackageUpdate
 * queues CheckPackageUpdateTask on the thread pool. The task first pushes an AppConfig built from
 * each package-capable plugin's settings to XBPackageManager, which also sets each plugin's
 * disable-cache flag. It then posts the ids of the plugins still enabled to the server and waits
 * for the reply. PackageUpdateInfoJson parses the reply into ZipAppUpdateInfo entries, and a
 * non-empty list is handed to XBPackageManager.updateAppPackage. lastUpdateTime advances only when
 * a reply is parsed completely, and isRunning keeps tasks from overlapping.
 */
package com.alibaba.mobileim.gingko.presenter.autologin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.xblink.offlinepackage.XBPackageManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppConfig;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.ZipAppUpdateInfo;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageUpdateMgr {
    private static final String TAG = "PackageUpdateMgr";
    private WangXinAccount mAccount;
    private Context mContext;
    /**
     * Held in memory only, so a new instance starts at 0 and checks on its first run; it is set
     * only in PackageUpdateInfoJson.onSuccess.
     */
    private long lastUpdateTime = 0;
    /**
     * Set when a task is queued and cleared at the end of CheckPackageUpdateTask.run.
     */
    private boolean isRunning = false;
    /**
     * Status codes stored in PackageUpdateInfoJson's mJsonStatusCode.
     */
    public static final int SUCCESS = 1;
    public static final int FAILTURE = 2;
    IPluginItemManager pluginItemMgr;

    public PackageUpdateMgr(WangXinAccount account) {
        WxLog.d(TAG, "PackageUpdateMgr onCreate");
        this.mAccount = account;
        mContext = WangXinApi.getApplication();
        pluginItemMgr = mAccount.getPluginItemManager();
    }

    /**
     * @description 检测距离上次更新是否已超过1小时
     */
    public boolean isUpdateOverTime() {
        // 60 * 60 * 1000 is 3,600,000 ms: an update 3,599,999 ms ago blocks a new fetch, while one
        // 3,600,000 ms ago allows it.
        if (lastUpdateTime == 0) {
            return true;
        } else if (System.currentTimeMillis() - lastUpdateTime >= 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测离线包是否需要更新
     *
     */
    public void startCheckPackageUpdate() {
        WxLog.d(TAG, "startCheckPackageUpdate is running:" + isRunning);
        if (!isRunning) {
            isRunning = true;
            // On SDK levels up to HONEYCOMB the task is not queued.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                WXThreadPoolMgr.getInstance().execute(new CheckPackageUpdateTask());
            }
        }
    }

    /**
     * 检测package 更新
     */
    public class CheckPackageUpdateTask implements Runnable {
        @Override
        public void run() {
            // When the hour has not passed, the task does nothing except clear isRunning.
            if (isUpdateOverTime()) {
                WxLog.d(TAG, "CheckPackageUpdateTask start");
                List<IWXPluginItem> supportZipAppPlugins = pluginItemMgr.getWXSupportPackagePluginItemList();
                //将配置同步到sdk
                updatePackagePluginConfig(supportZipAppPlugins);
                //从服务器中获取最新的配置信息
                getPluginPackageInfoFromWeb(supportZipAppPlugins);
            }
            isRunning = false;
        }
    }


    /**
     * 同步 xb 配置信息
     */
    private void updatePackagePluginConfig(List<IWXPluginItem> supportZipAppPlugins) {
        if (supportZipAppPlugins == null || supportZipAppPlugins.isEmpty()) {
            return;
        }
        List<AppConfig> configList = new ArrayList<AppConfig>();
        for (IWXPluginItem pluginItem : supportZipAppPlugins) {
            // The appKey is the MD5 hex of the plugin's click parameter, the same derivation used
            // in PackageUpdateInfoJson, so configs and update entries for one plugin share a key.
            String appKey = DigestUtils.md5ToHex(pluginItem.getPluginClickParam());  //获取appkey
            AppConfig config = parseAppConfig(pluginItem.getPluginSettings());
            // parseAppConfig always returns an object, so in practice a plugin is skipped only
            // when its appKey is empty.
            if (config != null && !TextUtils.isEmpty(appKey)) {
                config.setAppkey(appKey);
                pluginItem.setDisbaleCache(config.isDisableGlobalCache());
                configList.add(config);
            }
        }
        // Called even when every plugin was skipped, passing an empty list.
        XBPackageManager.getInstance().updateAppPackageConfig(configList);
    }

    /**
     * @param pluginSetting 解析成为xb info
     */
    private AppConfig parseAppConfig(String pluginSetting) {
        AppConfig config = new AppConfig();
        try {
            // optInt yields 0 when a key is missing or not numeric, and only exactly 1 disables a
            // cache. For example, {"disableCache":1} disables the global cache and leaves the
            // package cache enabled.
            JSONObject settingObj = new JSONObject(pluginSetting);
            int disableCache = settingObj.optInt("disableCache");
            config.setDisableGlobalCache(disableCache == 1);

            int disablePackage = settingObj.optInt("disablePackage");
            config.setDisablePackageCache(disablePackage == 1);

        } catch (JSONException e) {
        }
        return config;
    }

    /**
     * 向服务器端获取插件最新的资源信息
     */
    private void getPluginPackageInfoFromWeb(List<IWXPluginItem> supportZipAppPlugins) {

        if (supportZipAppPlugins == null || supportZipAppPlugins.isEmpty()) {
            return;
        }

        // The request URL is the plugin domain followed by the path stored in the
        // http_for_plugin_package string resource.
        String pluginPackageInfoUrl = new StringBuilder().append(HttpChannel.getPluginImDomain())
                .append(mContext.getResources().getString(R.string.http_for_plugin_package)).toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", mAccount.getWXContext().getID()); //UserId
        params.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mAccount.getWXContext()));
        params.put("xbversion", "0.2.0");
        // Builds a comma-separated id list of the enabled plugins. With ids 11, 12 and 13, where
        // 12 is disabled, i counts only the appended ids, giving "11,13" with no leading comma.
        StringBuilder pluginIds = new StringBuilder();
        int i = 0;
        for (IWXPluginItem pluginItem : supportZipAppPlugins) {
            // 禁用掉的包不要去请求
            if (!pluginItem.isDisbaleCache()) {
                if (i > 0) {
                    pluginIds.append(",");
                }
                i++;
                pluginIds.append(pluginItem.getPluginId()).append("");
            }
        }
        // When every plugin is disabled no request is made, and lastUpdateTime stays unchanged.
        if (!TextUtils.isEmpty(pluginIds.toString())) {
            params.put("pluginids", pluginIds.toString());
            PackageUpdateInfoJson listener = new PackageUpdateInfoJson();
            syncGetInfoFromWeb(pluginPackageInfoUrl, params, listener);
        }
    }

    /**
     * @description 同步从服务器端获取插件资源信息，然后刷新包资源
     * @param url
     * @param params
     * @param listener
     */
    private void syncGetInfoFromWeb(final String url, Map<String, String> params, PackageUpdateInfoJson listener) {

        // Each early return skips the request and leaves lastUpdateTime unchanged, so the next
        // task run tries again.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            return;
        }

        // The listener's list is read right after this call returns, so the code relies on the
        // callback having run by then.
        HttpChannel.getInstance().syncPostRequest(url, params, null, new HttpPostWebTokenCallback(mAccount.getWXContext(), url, params, listener));
        List<ZipAppUpdateInfo> updateInfoList = listener.getZipUpdateInfoList();
        //发布通知刷新包资源
        if (!updateInfoList.isEmpty()) {
            XBPackageManager.getInstance().updateAppPackage(updateInfoList);
        }
    }

    /**
     * 目前使用 http
     */
    private class PackageUpdateInfoJson implements IWxCallback {
        /**
         * Starts at 0 and is set to FAILTURE on each failure path; getStatusCode exposes it.
         */
        private int mJsonStatusCode = 0;
        private static final String RETCODE = "retCode";
        private static final String PLUGIN_RESOURCE_LIST = "plugin_resource_list";
        private static final String PLUGINID = "pluginId";
        private static final String CURRENTVERSION = "currentVersion";
        private static final String FULLPACKAGEDOWNLOADURL = "fullPackageDownloadUrl";
        private static final String FULLPACKAGEMD5 = "fullPackageMd5";
        private static final String INCRPACKAGEBASEVERSION = "incrPackageBaseVersion";
        private static final String INCRPACKAGEDOWNLOADURL = "incrPackageDownloadUrl";
        private static final String INCRPACKAGEMD5 = "incrPackageMd5";
        private List<ZipAppUpdateInfo > zipUpdateInfoList = new ArrayList<ZipAppUpdateInfo>();

        public List<ZipAppUpdateInfo> getZipUpdateInfoList() {
            return zipUpdateInfoList;
        }

        public int getStatusCode() {
            return mJsonStatusCode;
        }

        @Override
        public void onSuccess(Object... response) {
            // The reply must be exactly one element, a JSON string; any other shape counts as
            // failure.
            if (response != null && response.length == 1) {
                try {
                    WxLog.d(TAG, "PackageUpdateInfoJson " + response[0]);
                    JSONObject orginalObject = new JSONObject((String) response[0]);
                    // A non-zero retCode stops parsing before any entry is added and leaves
                    // lastUpdateTime unchanged.
                    if (orginalObject.getInt(RETCODE) != 0) {
                        mJsonStatusCode = FAILTURE;
                        return;
                    }
                    JSONArray jsonArray = orginalObject.getJSONArray(PLUGIN_RESOURCE_LIST);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        ZipAppUpdateInfo updateInfo = new ZipAppUpdateInfo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        long pluginId = jsonObject.getLong(PLUGINID);
                        IWXPluginItem pluginItem = pluginItemMgr.getWXPluginItem(pluginId);
                        // Entries for plugin ids the item manager does not know are skipped, so
                        // the list can hold fewer entries than the reply.
                        if (pluginItem != null) {
                            String appKey = DigestUtils.md5ToHex(pluginItem.getPluginClickParam());
                            updateInfo.setAppkey(appKey);
                            // optString yields an empty string for any missing field.
                            updateInfo.setCurrentVersion(jsonObject.optString(CURRENTVERSION));
                            updateInfo.setFullPackageDownloadUrl(jsonObject.optString(FULLPACKAGEDOWNLOADURL));
                            updateInfo.setFullPackageMd5(jsonObject.optString(FULLPACKAGEMD5));
                            updateInfo.setIncrPackageBaseVersion(jsonObject.optString(INCRPACKAGEBASEVERSION));
                            updateInfo.setIncrPackageDownloadUrl(jsonObject.optString(INCRPACKAGEDOWNLOADURL));
                            updateInfo.setIncrPackageMd5(jsonObject.optString(INCRPACKAGEMD5));
                            zipUpdateInfoList.add(updateInfo);
                        }
                    }
                } catch (JSONException e) {
                    mJsonStatusCode = FAILTURE;
                    return;
                }
                // Reached only after the whole array is parsed, even if no entry matched a known
                // plugin; this starts the next one-hour wait.
                lastUpdateTime = System.currentTimeMillis();
            } else {
                mJsonStatusCode = FAILTURE;
            }
        }

        @Override
        public void onError(int i, String s) {
            // A transport error marks failure and leaves lastUpdateTime unchanged, so the next
            // task run fetches again.
            mJsonStatusCode = FAILTURE;
        }

        @Override
        public void onProgress(int i) {

        }
    }
}
