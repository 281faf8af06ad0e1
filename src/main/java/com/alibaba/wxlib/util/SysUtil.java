/*
 * Holds process-wide state in static fields, such as the Application, app key, debug and
 * foreground flags, channel domain and cached process name, and offers helpers that read from it.
 * Most helpers use the stored Application and return false, null or empty, or do nothing, when
 * none is set, so setApplication belongs early in startup. Process checks compare the current
 * process name with the package name or a service suffix. Network checks read the active network.
 * isTired and notTired keep per-key counters in a private preferences file.
 */
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Process-wide facts of the app: the Application, its ids and keys, the process and the network.
 */
public class SysUtil {

    private static final String TAG = "SysUtil";
    private static final String PREFS = "wxlib_sysutil";
    private static final String TIRED_PREFIX = "tired_";

    /**
     * Read once when the class loads, so it reflects external storage as it was then; getLogPath
     * uses it only when no Application is set.
     */
    public static final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static Application sApp;
    public static int sAPPID;
    public static String sTTID;
    public static String sSignature;
    public static int sInetMode;
    public static boolean UPLOAD_ERROR_LOG;

    private static String sAppkey;
    /**
     * -1 means not yet known, in which case isDebug derives it from the app's debuggable flag; any
     * positive value means debug.
     */
    private static int sDebug = -1;
    private static boolean sForeground;
    private static boolean sShouldKeepForeground;
    private static int sShareChannelDomain;
    private static int sDataNetworkTypeOfTcp;
    /**
     * Set by getCurProcessName on its first successful lookup, so later calls return it without
     * asking the system again.
     */
    private static String sCurProcessName;

    public static void setApplication(Context context) {
        // Only the first non-null context takes effect, and it is reduced to its Application; the
        // Application overload below replaces any earlier value instead.
        if (context != null && sApp == null) {
            sApp = (Application) context.getApplicationContext();
        }
    }

    public static void setApplication(Application application) {
        if (application != null) {
            sApp = application;
        }
    }

    public static Application getApplication() {
        return sApp;
    }

    public static void setAppkey(String appkey) {
        sAppkey = appkey;
    }

    public static String getAppkey() {
        return sAppkey;
    }

    public static boolean isDebug() {
        // The flag is derived only once an Application exists. Until then the result is false and
        // the flag stays unknown, so a later call can still derive it. setDebug(-1) forces it to
        // be derived again.
        if (sDebug < 0 && sApp != null) {
            sDebug = (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
        }
        return sDebug > 0;
    }

    public static void setDebug(int debug) {
        sDebug = debug;
    }

    public static boolean isForeground() {
        return sForeground;
    }

    public static void setForeground(boolean foreground) {
        sForeground = foreground;
    }

    public static void setShouldKeepForeground(boolean keep) {
        sShouldKeepForeground = keep;
    }

    /**
     * 3 for a private channel, 2 for the public one.
     */
    public static void setShareChannelDomain(int domain) {
        sShareChannelDomain = domain;
    }

    public static String getPrivateChannelNo() {
        // Joins the package name and the domain with a colon, so package p with domain 3 gives
        // p:3; without an Application it gives only 3.
        return sApp == null ? String.valueOf(sShareChannelDomain) : sApp.getPackageName() + ":" + sShareChannelDomain;
    }

    public static void setDataNetworkTypeOfTcp(int type) {
        sDataNetworkTypeOfTcp = type;
    }

    public static String getCurProcessName(Context context) {
        if (sCurProcessName != null) {
            return sCurProcessName;
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list, or one with no entry for this pid, falls through to the package
        // name. That fallback is not cached, so the next call asks the system again.
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    sCurProcessName = info.processName;
                    return sCurProcessName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMainProcess() {
        // Without an Application this is false.
        return sApp != null && sApp.getPackageName().equals(getCurProcessName(sApp));
    }

    public static boolean isTCMSServiceProcess(Context context) {
        String name = getCurProcessName(context);
        return name != null && name.endsWith(":TcmsService");
    }

    public static boolean isCnTaobaoInit() {
        return sApp != null && "com.taobao.taobao".equals(sApp.getPackageName());
    }

    public static String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; with no task or no top activity the result is empty
        // text, not null.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getClassName();
        }
        return "";
    }

    public static void checkIsMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }

    public static boolean isNetworkAvailable() {
        return checkNetAvailable();
    }

    public static boolean checkNetAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Slow networks: 2G, or no network at all.
     */
    public static boolean isBadNetworkStatus() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return true;
        }
        // Any connected network other than mobile, such as Wi-Fi, counts as good.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Mobile subtypes not listed here count as good.
        switch (info.getSubtype()) {
            case 1: // GPRS
            case 2: // EDGE
            case 4: // CDMA
            case 7: // 1xRTT
            case 11: // IDEN
                return true;
            default:
                return false;
        }
    }

    private static NetworkInfo activeNetwork() {
        if (sApp == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNotificationEnabled() {
        if (sApp == null) {
            return false;
        }
        NotificationManager nm = (NotificationManager) sApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled exists only from API 24, so older systems count as enabled, and
        // so does a missing manager.
        return Build.VERSION.SDK_INT < 24 || nm == null || nm.areNotificationsEnabled();
    }

    public static void startServiceSafely(Intent intent) {
        if (sApp == null) {
            return;
        }
        try {
            // Runtime failures from startService, such as the system refusing a start, are logged
            // and dropped, so callers need no guard of their own.
            sApp.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "startService " + intent, e);
        }
    }

    public static String getLogPath() {
        // With an Application the folder is in app-private storage, otherwise on external storage.
        // The returned path ends with a separator so a file name can be appended directly.
        File dir = sApp == null ? new File(EXTERNAL_STORAGE_DIRECTORY, "wxlog") : new File(sApp.getFilesDir(), "wxlog");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String readMetaDataFromApplication(String key) {
        if (sApp == null) {
            return null;
        }
        try {
            ApplicationInfo info = sApp.getPackageManager().getApplicationInfo(sApp.getPackageName(), PackageManager.GET_META_DATA);
            // Values become text through String.valueOf, so a number or boolean in the meta-data
            // comes back in its text form; a missing key gives null.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    public static Intent getLauncherIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static void invokeVoidStaticMethod(String className, String methodName, Class[] types, Object... args) {
        try {
            // getMethod finds only public methods, and null is passed as the receiver because the
            // method is static. Any Exception, including one thrown by the method itself, is
            // logged, and the call returns normally.
            Method method = Class.forName(className).getMethod(methodName, types);
            method.invoke(null, args);
        } catch (Exception e) {
            Log.w(TAG, className + "." + methodName, e);
        }
    }

    /**
     * Adds "http:" to a scheme-relative URL ("//host/path").
     */
    public static String checkHttpUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("//")) {
            return "http:" + url;
        }
        return url;
    }

    public static String long2HexCatchException(int value) {
        return Integer.toHexString(value);
    }

    /**
     * The callers of the calling method, skipping frames whose class starts with skipPrefix.
     */
    public static String getCallStack(int skip, String skipPrefix) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Frame 0 is getCallStack itself, so with skip 0 the list starts at its caller, and each
        // extra skip drops one more frame; a null prefix filters nothing.
        for (int i = 1 + skip; i < stack.length; i++) {
            if (skipPrefix != null && stack[i].getClassName().startsWith(skipPrefix)) {
                continue;
            }
            sb.append("\n  at ").append(stack[i]);
        }
        return sb.toString();
    }

    /**
     * Counts the starts of key since the user was last seen; more than limit means tired.
     */
    public static boolean isTired(String key, int limit) {
        // Without an Application nothing is counted, and the answer is not tired.
        if (sApp == null) {
            return false;
        }
        SharedPreferences sp = sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each call adds one before comparing, so with limit 3 the first three calls give false
        // and the fourth gives true. The count keeps growing until notTired removes it.
        int count = sp.getInt(TIRED_PREFIX + key, 0) + 1;
        sp.edit().putInt(TIRED_PREFIX + key, count).apply();
        return count > limit;
    }

    public static void notTired(String key) {
        if (sApp != null) {
            sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(TIRED_PREFIX + key).apply();
        }
    }
}
