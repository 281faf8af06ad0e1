/*
 * Writes the user, device model, OS and app version, time zone with the current epoch
 * milliseconds, and storage state into phone_info.txt. It never fails the run; low free internal
 * storage only attaches a tip to a successful result.
 */
package com.alibaba.mobileim.channel.flow.processor;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;

import java.util.TimeZone;

/**
 * Notes the phone (model, system, app version, free storage, time zone) for the report;
 * little free storage becomes a hint.
 */
public class PhoneInfoFetchProcessor extends FileLogProcessor {

    /**
     * 20 MiB: the free-space level below which the tip is returned.
     */
    private static final long LOW_STORAGE = 20L * 1024 * 1024;

    private final Context mContext;
    private final String mUserId;

    public PhoneInfoFetchProcessor(Context context, String logFileRoot, String userId) {
        super(logFileRoot);
        // Falls back to the given context when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUserId = userId;
    }

    @Override
    public ProcessResult process() {
        WXInfoStatus status = new WXInfoStatus(mContext);
        report("user: " + mUserId);
        report("phone: " + status.getPhoneModel());
        report("system: " + status.getOsVersion());
        report("app: " + mContext.getPackageName() + " " + status.getAppVersion());
        report("time zone: " + TimeZone.getDefault().getID() + " now " + System.currentTimeMillis());
        // -1 marks free space as unknown when StatFs throws, and the tip check below ignores it.
        long free = -1;
        try {
            StatFs fs = new StatFs(mContext.getFilesDir().getAbsolutePath());
            free = fs.getAvailableBytes();
        } catch (RuntimeException e) {
            report("storage: unknown " + e.getMessage());
        }
        report("free internal storage: " + free);
        report("external storage: " + Environment.getExternalStorageState());
        flushReport("phone_info.txt");
        if (free >= 0 && free < LOW_STORAGE) {
            // The size is shown in KB by integer division, e.g. 15,728,640 bytes gives 15360KB.
            return ProcessResult.ok(new TipInfo("手机存储空间不足", "可用空间只有" + free / 1024 + "KB，可能影响消息收发，请清理手机存储"));
        }
        return ProcessResult.ok(null);
    }

    @Override
    public String getTaskDesc() {
        return "手机信息";
    }
}
