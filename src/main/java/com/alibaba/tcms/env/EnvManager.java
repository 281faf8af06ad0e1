package com.alibaba.tcms.env;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The push servers of the current environment. Their address is a setting (system properties
 * tcms.server.ip and tcms.allot.url) that points at this machine unless changed.
 */
public class EnvManager {

    private static final String DEFAULT_IP = "127.0.0.1";
    private static final EnvManager sInstance = new EnvManager();

    private TcmsEnvType mEnvType = TcmsEnvType.ONLINE;

    /**
     * The servers of one environment.
     */
    public class Env {

        public String getIpList(Context context) {
            return getDefaultIp();
        }

        public String getDefaultIp() {
            String ip = System.getProperty("tcms.server.ip");
            return TextUtils.isEmpty(ip) ? DEFAULT_IP : ip;
        }

        public String getAllotUrl() {
            String url = System.getProperty("tcms.allot.url");
            return TextUtils.isEmpty(url) ? "http://" + getDefaultIp() + "/" + mEnvType.name().toLowerCase() + "/allot" : url;
        }
    }

    private final Env mEnv = new Env();

    public static EnvManager getInstance() {
        return sInstance;
    }

    public Env getEnv(Context context) {
        return mEnv;
    }

    public void setEnvType(TcmsEnvType type) {
        mEnvType = type;
    }

    /**
     * Switches and remembers the environment (read again by TCMSService in debug builds).
     */
    public void resetEnvType(Context context, TcmsEnvType type) {
        mEnvType = type;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("TCMS_ENV", type.ordinal()).commit();
    }
}
