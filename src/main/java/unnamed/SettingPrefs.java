/*
 * Static accessors for app settings kept through PrefsTools. Each setting is bound to one key, and
 * a default is returned when the key is missing. The mtop environment reads the same stored value
 * as the network type. The last account uses a key defined in PrefsTools rather than one declared
 * here.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.utility.PrefsTools;

/**
 * 应用设置项
 */
public class SettingPrefs {

    /**
     * Key names are the storage names, so changing one makes values saved under the old name
     * unreadable.
     */
    private static final String LAST_VERSION = "last_guide_version";
    private static final String LOGIN_FLAG = "login_flag";
    private static final String NETWORK_TYPE = "network_type";
    private static final String TAOBAO_ACCOUNT = "taobao_account";
    private static final String HIGH_PRIVACY = "high_privacy";
    private static final String LOGIN_SERVER = "login_server";

    /**
     * @return 上次看过引导页时记下的版本，没有时为0
     */
    public static int getLastVersion(Context context) {
        return PrefsTools.getIntPrefs(context, LAST_VERSION, 0);
    }

    public static void setLastVersion(Context context, int version) {
        PrefsTools.setIntPrefs(context, LAST_VERSION, version);
    }

    /**
     * Null-or-empty string check delegating to TextUtils. It reads no preference.
     */
    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static void setLoginFlag(Context context, boolean flag) {
        // Only a setter exists in this class for this flag.
        PrefsTools.setBooleanPrefs(context, LOGIN_FLAG, flag);
    }

    /**
     * @return 0外网，1内网，2预发
     */
    public static int getNetworkType(Context context) {
        return PrefsTools.getIntPrefs(context, NETWORK_TYPE, 0);
    }

    public static void setNetworkType(Context context, int type) {
        PrefsTools.setIntPrefs(context, NETWORK_TYPE, type);
    }

    /**
     * mtop环境跟随网络类型
     */
    public static int getMtopEnv(Context context) {
        // Reads the network type key, so setNetworkType changes both values; 0, 1 and 2 carry the
        // same meaning.
        return getNetworkType(context);
    }

    public static String getLastAccount(Context context) {
        // Returns an empty string, not null, when nothing is stored.
        return PrefsTools.getStringPrefs(context, PrefsTools.ACCOUNT, "");
    }

    public static void setLastAccount(Context context, String account) {
        PrefsTools.setStringPrefs(context, PrefsTools.ACCOUNT, account);
    }

    public static String getTaobaoAccount(Context context) {
        // Returns an empty string when nothing is stored. No setter for this key exists in this
        // class.
        return PrefsTools.getStringPrefs(context, TAOBAO_ACCOUNT, "");
    }

    /**
     * 高隐私模式：锁屏时断开连接
     */
    public static boolean isHighPrivacy(Context context) {
        // Defaults to false when the key was never written.
        return PrefsTools.getBooleanPrefs(context, HIGH_PRIVACY, false);
    }

    /**
     * @return 登录服务器地址，默认本机
     */
    public static String getLoginConfig(Context context) {
        return PrefsTools.getStringPrefs(context, LOGIN_SERVER, "127.0.0.1");
    }
}
