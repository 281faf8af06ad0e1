/*
 * Records crashes and later uploads logs for them. tagCrashMaySaveCrashFile sets a persistent
 * "WX_CRASH_" preference. In debug builds it also writes a report of device fields, memory
 * statistics and stack traces to the crash directory, and dumps the heap for OutOfMemoryError.
 * checkAsyncUploadAnalyzLog, run later after a delay, uploads the IM log only while that
 * preference is set and clears it once an upload succeeds, so a recorded crash is retried until
 * one upload gets through. The singleton's isUploading flag stops a second upload from starting
 * while one is pending.
 */
package com.alibaba.mobileim.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.MemoryManager;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.ta.utdid2.device.UTDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class YWSCrashManager {

    private String TAG = "YWSCrashManager";
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set before an upload is scheduled and reset on every exit path: each early return, and both
     * the success and error callbacks.
     */
    private boolean isUploading = false;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile YWSCrashManager mInstance = null;

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static YWSCrashManager getInstance() {
        if (mInstance == null) {
            synchronized (YWSCrashManager.class) {
                if (mInstance == null) {
                    mInstance = new YWSCrashManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 标记发生了崩溃，并在调试模式下保存崩溃信息到文件
     *
     * @param context
     * @param e
     */
    public void tagCrashMaySaveCrashFile(Context context, Throwable e) {
        if (context != null) {
            // The flag is set before the report is saved, so the crash is marked for upload even
            // when saving returns early or writes nothing.
            IMPrefsTools.setBooleanPrefs(context, "WX_CRASH_", true);
            checkSaveCrashInfo2File(context, e);
        }
    }

    /**
     * 异步延时拉起LOG上报流程
     *
     * @param ctx
     * @param delay
     */
    public void checkAsyncUploadAnalyzLog(final Context ctx, int delay) {
        WxLog.d(TAG, "checkIfUploadLog IMPrefsTools.WX_CRASH: " + IMPrefsTools.getBooleanPrefs(ctx, "WX_CRASH_", false));
        // Only one pending upload at a time; later calls are dropped rather than queued.
        if(isUploading){
            return;
        }
        isUploading  = true;
        // Each early return clears isUploading again, since otherwise every later call would be
        // refused.
        if(ctx == null){
            isUploading = false;
            return ;
        }
        if(!IMPrefsTools.getBooleanPrefs(ctx, "WX_CRASH_", false)){
            isUploading = false;
            return ;
        }
        LogHelper.asyncRun(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delayed task runs, because a previous upload may have
                // cleared the flag during the delay.
                if(!IMPrefsTools.getBooleanPrefs(ctx, "WX_CRASH_", false)){
                    isUploading = false;
                    return ;
                }
                String longName = IMPrefsTools.getStringPrefs(ctx, "account");
                // The upload name joins the prefix, an extra underscore, the device id and the
                // stored account; e.g. device id "abc" with no account gives "WX_CRASH__abc_".
                WxLog.uploadIMLog("WX_CRASH_" + "_" + UTDevice.getUtdid(ctx) + "_" + (TextUtils.isEmpty(longName) ? "" : longName), new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {

                        // The flag is cleared only on success, so a failed upload is retried by
                        // the next call to checkAsyncUploadAnalyzLog.
                        IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "WX_CRASH_", false);
                        isUploading = false;
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int errCode, String desc) {
                        // The crash flag stays set here, which leaves the log queued for the next
                        // attempt.
                        isUploading = false;
                    }
                });


            }
        }, delay);

    }

    /**
     * 收集设备参数信息
     *
     * @param context
     * @param info
     */
    private void collectDeviceInfo(Context context, LinkedHashMap<String, String> info) {
        // Fills info in insertion order. It adds versionName (the IM SDK version, not the
        // package's) and versionCode from the package, then one entry per declared field of Build.
        // A missing package is logged, and field collection still goes ahead.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = IMChannel.getIMVersion();
                String versionCode = pi.versionCode + "";
                info.put("versionName", versionName);
                info.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            WxLog.e(TAG, "an error occured when collect package info", e);
        }
        // Each Build field is read statically with get(null). The three ABI arrays become
        // bracketed comma lists such as "[arm64-v8a,armeabi-v7a]", and every other value is stored
        // as its toString().
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (null != field && null != field.getName() && (field.getName().equals("SUPPORTED_ABIS") || field.getName().equals("SUPPORTED_32_BIT_ABIS") || field.getName().equals("SUPPORTED_64_BIT_ABIS"))) {
                    String[] macs = (String[]) field.get(null);
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    for (int j = 0; j < macs.length; j++) {
                        if (j != 0)
                            builder.append(",");
                        builder.append(macs[j]);
                    }
                    builder.append("]");
                    String value = builder.toString();
                    info.put(field.getName(), value);
                } else {
                    Object obj = field.get(null);
                    info.put(field.getName(), obj.toString());
                }
            } catch (Exception e) {
                // The catch is per field: a field whose read or toString throws, for example on a
                // null value, is logged and skipped while the remaining fields are still
                // collected.
                WxLog.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 崩溃信息文件，未写入时为null
     */
    private File checkSaveCrashInfo2File(Context context, Throwable ex) {
        // Returns the written report file or null. Outside debug builds nothing is written and the
        // result is always null.
        File file = null;
        if (SysUtil.isDebug()) {
            String fileName = getCrashFileName();
            String path = StorageConstant.getCrashPath();
            File dir = new File(path);
            if (!dir.exists()) {
                // If the crash directory cannot be created, no report is written and null is
                // returned.
                if (!dir.mkdirs()) {
                    return null;
                }
            }
            file = new File(path, fileName);
            // Names carry millisecond timestamps, so an existing non-empty file with the same name
            // is treated as already written and returned without rewriting.
            if (isSucFile(file)) {
                return file;
            }
            LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
            collectDeviceInfo(context, info);
            StringBuffer sb = new StringBuffer();
            // The report holds one key=value line per collected entry in insertion order, then the
            // memory line, then the stack traces.
            for (Map.Entry<String, String> entry : info.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key).append("=").append(value).append("\n");
            }

            sb.append("memory=").append(MemoryManager.getInstance().memStatisticsToString()).append("\n");
            // For OutOfMemoryError, a heap dump named heap_ plus the current millis goes into the
            // heap directory. Any failure there is only logged, so the text report is still
            // produced.
            if (ex instanceof OutOfMemoryError) {
                try {

                    File dirHeap = new File(StorageConstant.getHeapPath());
                    if (!dirHeap.exists()) {
                        if (!dirHeap.mkdirs()) {
                            throw new IOException("heap dir not created");
                        }
                    }
                    Debug.dumpHprofData(StorageConstant.getHeapPath()
                            + File.separator + "heap_" + System.currentTimeMillis());
                } catch (IOException e1) {
                    WxLog.w(TAG, e1);
                } catch (Throwable e) {
                    WxLog.w(TAG, e);
                }

            }

            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // After the main trace, each cause in the chain is printed in turn until getCause
            // returns null.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter.close();
            String result = writer.toString();
            sb.append(result);
            WxLog.d(TAG, result);

            // 仅在外部存储可用时返回文件
            file = null;
            try {
                // Writing is tried only when external storage is mounted; otherwise file stays
                // null.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    path = path + File.separator + fileName;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(
                                path);
                        // getBytes encodes with the platform default charset.
                        fos.write(sb.toString().getBytes());
                    } catch (Exception ep) {
                        WxLog.w(TAG, ep);
                    } finally {
                        // Closed in finally so the stream is released even when the write throws;
                        // a failure on close is only logged.
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                WxLog.w(TAG, e);
                            }
                        }
                    }
                    file = new File(path);
                }
            } catch (Exception e) {
                WxLog.e(TAG, "an error occured while writing file...", e);
            }
        } else {
            // Outside debug builds the trace is only logged. For OutOfMemoryError it is not
            // formatted at all, so no string building happens when memory is exhausted.
            if (!(ex instanceof OutOfMemoryError)) {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                ex.printStackTrace(printWriter);
                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }

                printWriter.close();
                String result = writer.toString();
                WxLog.d(TAG, result);
            }
        }
        return file;
    }

    private String getCrashFileName() {
        // The name is the IM version, an underscore, a timestamp down to the millisecond, then
        // ".log".
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // The code subtracts the default zone's raw offset and adds eight hours, and the formatter
        // then applies the default zone, so it prints UTC+8 wall-clock time. E.g. at raw offset
        // +2h: now − 2h + 8h, shown at +2h, reads as UTC + 8h.
        long added = calendar.getTimeInMillis()
                - TimeZone.getDefault().getRawOffset();
        Date curDate = new Date(added + 8 * 60 * 60 * 1000);// 将毫秒数换成日期
        String strDate = formatter.format(curDate);
        return IMChannel.getIMVersion() + "_" + strDate + ".log";
    }

    /**
     * 根据文件路径来判断是否有效
     *
     * @param path
     * @return
     */
    public boolean isSucFilePath(String path) {
        // True only for a non-empty path naming an existing regular file longer than zero bytes;
        // directories, empty files and missing files give false.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists() && file.isFile() && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件是否存在且非空
     *
     * @param file
     * @return
     */
    public boolean isSucFile(File file) {
        // Same test as isSucFilePath but for a File; null gives false.
        return file != null
                && (file != null && file.exists() && file.isFile() && file
                .length() > 0);
    }
}
