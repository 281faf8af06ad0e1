/*
 * Acts on push commands addressed to the SDK's own default client. onPushData keeps only type-0
 * messages that carry a "data" string and parses that string with convert2NtfVO. Commands for
 * appkey "" or "1" are handled here, where only "uploadLog" acts, throttled to one per five
 * seconds through lastRecvTime. Commands for any other appkey go to TCMPushIO.dispatchToApp.
 */
package com.alibaba.tcms;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultClientManager {

    private final static String FUNCTION_KEY = "f";
    private final static String VERSION_KEY = "v";
    private final static String APPKEY = "appkey";
    private final static String PARAM1_KEY = "p1";
    private final static String PARAM2_KEY = "p2";
    private final static String PARAM3_KEY = "p3";
    private final static String TAG = "DefaultClientManager";
    private static DefaultClientManager instance = new DefaultClientManager();
    /**
     * Milliseconds of the last uploadLog request that passed the five-second check; it starts at
     * 0, so the first request gets through.
     */
    private long lastRecvTime;
    private Context context;

    public static DefaultClientManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Text that is not JSON, or that lacks an integer "type", is logged and the message is
     * dropped.
     */
    public void onPushData(long id, String appKey, String data, String extraInfo, boolean online) {
        int type = 0;
        String ntfData = null;
        try {
            JSONObject json = new JSONObject(data);
            type = json.getInt("type");
            if (json.has("data"))
                ntfData = json.getString("data");
        } catch (JSONException e) {
            PushLog.e(TAG, e);
            return;
        }

        if (TextUtils.isEmpty(ntfData) || type != 0)
            return;

        NtfCommandVO vo = convert2NtfVO(ntfData);
        if (vo == null) {
            return;
        }

        // Functions other than "uploadLog" for the default client are ignored.
        if (TextUtils.isEmpty(vo.appkey) || "1".equals(vo.appkey)) {
            if ("uploadLog".equals(vo.f)) {
                long c = System.currentTimeMillis();
                // ignore repeated upload requests within 5 seconds
                if (c - lastRecvTime > 5000) {
                    lastRecvTime = c;
                    // lastRecvTime is already set even when no default client id exists yet, so
                    // such a request still blocks others for five seconds.
                    if (!TextUtils.isEmpty(TCMPushIO.getInstance().mXpushCid)) {
                        LogHelper.asyncRun(new Runnable() {
                            @Override
                            public void run() {
                                String s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                LogUpload.writeFileOfDumpAndLog(SysUtil.getLogPath() + "log_" + s + ".txt");
                                LogUpload.checkUploadFile(TCMPushIO.getInstance().mXpushCid);
                            }
                        });
                    }
                }
            }
        } else {
            // Only the function field f is forwarded as the data; p1 to p3 are not passed on.
            TCMPushIO.getInstance().dispatchToApp(id, vo.appkey, vo.f, extraInfo, online);
        }
    }

    private void processNtfCommand(NtfCommandVO vo) {
    }

    /**
     * Returns null for invalid JSON or when the "v" key is absent (its value is never read); other
     * keys are copied only if present. Example: {"v":1,"appkey":"1","f":"uploadLog"} gives appkey
     * "1" and f "uploadLog", which onPushData handles locally.
     */
    public NtfCommandVO convert2NtfVO(String ntfData) {
        NtfCommandVO vo = new NtfCommandVO();
        try {
            JSONObject json = new JSONObject(ntfData);
            if (json.has(VERSION_KEY)) {
                if (json.has(APPKEY))
                    vo.appkey = json.getString(APPKEY);
                if (json.has(FUNCTION_KEY))
                    vo.f = json.getString(FUNCTION_KEY);
                if (json.has(PARAM1_KEY))
                    vo.p1 = json.getString(PARAM1_KEY);
                if (json.has(PARAM2_KEY))
                    vo.p2 = json.getString(PARAM2_KEY);
                if (json.has(PARAM3_KEY))
                    vo.p3 = json.getString(PARAM3_KEY);
            } else {
                return null;
            }
        } catch (JSONException e) {
            PushLog.e(TAG, e);
            return null;
        }
        return vo;
    }
}
