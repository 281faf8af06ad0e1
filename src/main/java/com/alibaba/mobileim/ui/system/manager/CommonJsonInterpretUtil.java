/*
 * Asks the server for an app update on a pool thread and reports the result through an
 * OnTargetVerUpdateListener. getPossibleTargetVersion decides whether to query. It builds a
 * TargetUpdateConfig from the returned UpdateInfo when the server version should be offered, and
 * otherwise reports that the app is up to date. getShortVersion trims versions to three parts for
 * that comparison.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.BuiltConfig;
import com.alibaba.mobileim.gingko.model.version.UpdateInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ApplicationBuildInfo;

public class CommonJsonInterpretUtil {


    /**
     * Returns true when the query was started and false when it was skipped. The listener is
     * called only after a true return, and it is called from the pool thread, not the caller's
     * thread.
     */
    public static boolean getPossibleTargetVersion(final Context context,
                                                   boolean fromuser,
                                                   final TargetVersionInterpret.OnTargetVerUpdateListener listener) {
        long checktime = PrefsTools.getLongPrefs(context, "LastTargetUpdateQueryTime");
        // The eight-hour limit applies only to user-triggered checks. When fromuser is false the
        // condition holds whatever the stored time, and debug builds always query.
        if (IMChannel.DEBUG || checktime == 0 || ((System.currentTimeMillis() - checktime) >= 8 * 60 * 60 * 1000 || !fromuser)) {
            WXThreadPoolMgr.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    int nettype = UpdateUitls.getCurrentNetworkType();
                    String ttid = BuiltConfig.getString(context, R.string.ttid);
                    String curVersion = ApplicationBuildInfo.getAppVersionName();
                    // A null result is handled the same as a response without an update.
                    UpdateInfo result = MtopServiceManager.getInstance().queryVersionUpdateInfo(Build.VERSION.SDK_INT, nettype, curVersion, "wangxin4android", ttid);

                    if (result == null || !result.hasUpdate) {
                        listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
                    } else {
                        String shortCurVersion = CommonJsonInterpretUtil.getShortVersion(curVersion);
                        String shortQueryVersion = CommonJsonInterpretUtil.getShortVersion(result.version);

                        boolean flag = shortCurVersion == null ||
                                (shortCurVersion != null &&
                                        (!shortCurVersion.equals(shortQueryVersion) ||
                                                (shortCurVersion.equals(shortQueryVersion) && shortCurVersion.equals(curVersion)))
                                );
                        if (flag) {
                            TargetUpdateConfig config = new TargetUpdateConfig();
                            config.setApkUrl(result.url);
                            config.setFileMD5(result.md5);
                            config.setFileSize(result.size);
                            config.setInfo(result.info);
                            String verName = result.version;
                            if (!TextUtils.isEmpty(verName)) {
                                // CheckNewVersion strips this suffix at the first underscore when
                                // it saves the latest version.
                                verName += "_ANDROID_WW";
                                config.setVerName(verName);
                            }
                            // A pri of 1 marks a forced update.
                            config.setForce(result.pri == 1);
                            listener.onCanUpdate(config);
                        } else {
                            listener.onCanNotUpdate(IMChannel.getApplication().getResources().getString(R.string.setting_version_new_text));
                        }
                    }
                }
            });
            if (fromuser) {
                // Only user-triggered checks record the time, so automatic checks never open the
                // eight-hour window.
                PrefsTools.setLongPrefs(context, "LastTargetUpdateQueryTime", System.currentTimeMillis());
            }
            return true;
        }
        return false;
    }

    public static void reportUserChoice(final Context context,
                                        final boolean isUpdate,
                                        FeedBackChoiceInterpret.OnFeedBackListener listener) {
    }

    /**
     * 将版本号截取到第三个点之前,例：1.2.3.4转换为1.2.3
     */
    private static String getShortVersion(String ver) {
        // Null or empty input is returned unchanged, and so is a version with fewer than three
        // dots, such as 1.2. A leading dot stops the search, because index1 must be greater than
        // 0.
        String shortver = ver;
        if (shortver != null && shortver.length() > 0) {
            int index1 = ver.indexOf(".");
            if (index1 > 0) {
                int index2 = ver.indexOf(".", index1 + 1);
                if (index2 > 0) {
                    int index3 = ver.indexOf(".", index2 + 1);
                    if (index3 > 0)
                        shortver = ver.substring(0, index3);
                }
            }
        }
        return shortver;
    }
}
