/*
 * Java front end over the native TCMPush channel. Most operations follow one pattern: time the
 * native call, commit a tracking event with "10", the operation name, the result code and the
 * elapsed milliseconds, then return the code or a TCMResult holding it. Native callbacks reach
 * nativeEventHandler once setPushDataListener has installed it, and they are passed on to the
 * single dataListener. When the Xpush status reports 0, the handler registers the default client
 * id for appkey "1" and stores it in mXpushCid, which DefaultClientManager needs for log uploads.
 * startPush registers the device before starting the native channel, and dump serves DumpCenter
 * diagnostics.
 */
package com.alibaba.tcms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.tcms.client.SDKHelper;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.service.ITCMPushListener;
import com.alibaba.tcms.service.LocalHandlerManager;
import com.alibaba.tcms.service.TCMPush;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.jnilib.CallJNI;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.util.PhoneInfo;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlibst.util.ProtocolRecordUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * SDK支持的所有功能入口<br><br>
 * 主要功能：<br>
 * <ul>
 * <li>注册设备获取deviceId<br></li>
 * <li>启动云推送<br></li>
 * <li>获取长连接通道状态<br></li>
 * <li>上报<br></li>
 * <li>绑定别名<br></li>
 * <li>解除绑定别名<br></li>
 * <li>绑定标签<br></li>
 * <li>解除绑定标签<br></li>
 * <li>停止云推送<br></li>
 * </ul>
 */

public final class TCMPushIO implements DumpCenter.IDumpListener {
    private final static String TAG = "TCMPushIO";
    private static final String SPLIT_SIGN = "___";
    private static final int START_SEQ_ID = 1;
    /**
     * Built at class load; the private constructor adds it to DumpCenter, so dump requests reach
     * this one object.
     */
    private static final TCMPushIO instance = new TCMPushIO();
    /**
     * Native bridge used by every channel call here except setDebug.
     */
    private static TCMPush push = TCMPush.getInstance();
    /**
     * The one app listener; each setPushDataListener call replaces it. While it is null, native
     * events are only logged and dispatchToApp calls are dropped.
     */
    private PushDataListener dataListener;
    /**
     * Default client id for appkey "1", written only by regDefaultClientId. DefaultClientManager
     * skips log uploads while it is empty, and dump prints it.
     */
    public String mXpushCid;
    /**
     * Receives the native callbacks and forwards each to dataListener after logging it.
     */
    private ITCMPushListener nativeEventHandler = new ITCMPushListener() {
        @Override
        public void onPushData(long id, String appKey, String content, String extraInfo, boolean online) {
            PushLog.d(TAG, "onPushData----msgId:" + id + " appkey:" + appKey + " isOnline:" + online + " data:" + content);
            if (dataListener != null)
                dataListener.onPushData(id, appKey, content, extraInfo, online);
        }

        @Override
        public void onStatus(int status, String errorMessage) {
            PushLog.d(TAG, "TCMPushIO.onStatus, status:" + status + " data:" + errorMessage);
            if (dataListener != null)
                dataListener.onStatus(status, errorMessage);
        }

        @Override
        public void onXpushStatus(int status, String errorMessage) {
            PushLog.d(TAG, "TCMPushIO.onXpushStatus, status:" + status + " data:" + errorMessage);
            if (dataListener != null)
                dataListener.onXpushStatus(status, errorMessage);
            // status 0: register the default client id once the channel is up
            if (status == 0) {
                // Posting to the local handler runs regDefaultClientId, which may call the native
                // getClientId, outside this callback. Without a handler the registration is
                // skipped until the next status 0.
                Handler handler = LocalHandlerManager.getInstance().getHandler();
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            regDefaultClientId(SysUtil.sApp);
                        }
                    });
            }
        }
    };

    private TCMPushIO() {
        DumpCenter.addListener(this);
    }

    /**
     * 获取单例
     *
     * @return 单例"TCMPushIO"
     */
    public static TCMPushIO getInstance() {
        return instance;
    }

    /**
     * 获取对应appKey的设备clientId,标签,别名,敏感词的默认值,详情见SDK说明
     *
     * @param appKey                对应服务项的appKey
     * @param initialCustomizeValue 自定义值
     * @return 用于传送消息的唯一id。
     */
    public TCMResult<String> getClientId(String appKey, Map<Integer, String> initialCustomizeValue) {
        // Asks the native layer for appKey's client id, which it writes into bufferStr. On code 0
        // the result data is that text; otherwise data stays unset. appKey must not be null,
        // because Properties, a Hashtable, rejects null values. The success event is named
        // "getClientId" and the failure event "getClientIdV2".
        TCMResult<String> tcmResult = new TCMResult<String>();
        StringBuffer bufferStr = new StringBuffer();
        long time = System.currentTimeMillis();
        if (initialCustomizeValue == null)
            initialCustomizeValue = new HashMap<Integer, String>();
        String appName = SDKHelper.getAppName(SysUtil.sApp, appKey);
        PushLog.d(TAG, "getClientIdV2, appKey:" + appKey + " appName:" + appName);
        int r = push.java_getClientIdV2(appKey, appName, bufferStr);
        long time2 = System.currentTimeMillis();
        Properties attachs = new Properties();
        attachs.put("appKey", appKey);
        PushLog.d(TAG, "getClientIdV2 spent time:" + (time2 - time) + "ms code:" + r);
        tcmResult.setCode(r);
        if (r == 0) {
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "getClientId", "" + r, "" + (time2 - time), attachs, false);
            PushLog.d(TAG, "getclientIdV2:" + bufferStr);
            tcmResult.setData(bufferStr.toString());
        } else {
            // The RuntimeException is never thrown. Printing its stack trace records the caller's
            // path, which is attached to the failure event.
            StringWriter sw = null;
            try {
                sw = new StringWriter();
                RuntimeException crashe = new RuntimeException("getClientIdV2 error");
                crashe.printStackTrace(new PrintWriter(sw));
                String crashInfo = sw.toString();
                EventTrackManager.getEventTrack().commitLowEvent("10", null, "getClientIdV2", "" + r, "" + (time2 - time), attachs, crashInfo, false);
            } catch (Exception e2) {
                PushLog.e("crashHandler", e2);
            } finally {
                // Closing a StringWriter has no effect, so its IOException is ignored.
                try {
                    if (sw != null)
                        sw.close();
                } catch (IOException e) {
                }
            }
        }
        return tcmResult;
    }

    /**
     * Sends the tokens to the native layer, then attaches clientId and one "TokenType<type>"
     * property per token to the tracking event. Neither tokens, clientId nor any token value may
     * be null: the loop dereferences the list and Properties rejects null values, and these throw
     * after the native call has already run. Two tokens of the same type keep only the later value
     * in the event.
     */
    public TCMResult<String> updateDeviceToken(String clientId, List<DeviceToken> tokens) {
        TCMResult<String> tcmResult = new TCMResult<String>();
        long time = System.currentTimeMillis();

        PushLog.d(TAG, "updateDeviceToken, clientId:" + clientId + " tokens:" + tokens);

        int r = push.updateDevicetokenV2Wrapper(clientId, tokens);
        long time2 = System.currentTimeMillis();
        Properties attachs = new Properties();
        attachs.put("clientId", clientId);
        for (DeviceToken token : tokens) {
            attachs.put("TokenType" + token.getType(), token.getValue());
        }
        PushLog.d(TAG, "updateDeviceToken spent time:" + (time2 - time) + "ms code:"
                + r);
        tcmResult.setCode(r);
        if (r == 0) {
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "updateDeviceToken", "" + r, "" + (time2 - time), attachs, false);
        } else {
            StringWriter sw = null;
            try {
                sw = new StringWriter();
                RuntimeException crashe = new RuntimeException("updateDeviceToken error");
                crashe.printStackTrace(new PrintWriter(sw));
                String crashInfo = sw.toString();
                EventTrackManager.getEventTrack().commitLowEvent("10", null, "updateDeviceToken", "" + r, "" + (time2 - time), attachs, crashInfo, false);
            } catch (Exception e2) {
                PushLog.e("crashHandler", e2);
            } finally {
                try {
                    if (sw != null)
                        sw.close();
                } catch (IOException e) {
                }
            }
        }
        return tcmResult;
    }

    /**
     * 绑定别名。<br><br>
     *
     * @param clientId client id
     * @param alias    消息推送别名
     * @return 0:成功,否则失败
     */
    public int bindAlias(String clientId, String alias) {
        // Returns the native code unchanged, and the event has no attachments. unbindAlias,
        // setTag, unsetTag and unregClientId follow the same shape.
        long time = System.currentTimeMillis();

        int r = push.java_bindAlias(clientId, alias);
        long time2 = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "bindAlias", "" + r, "" + (time2 - time), null, false);
        PushLog.d(TAG, "bindAlias spent time:" + (time2 - time) + "ms");
        return r;
    }

    /**
     * 解除别名绑定。<br><br>
     *
     * @param clientId client id
     * @param alias    消息推送别名。
     * @return 0:成功,否则失败
     */
    public int unbindAlias(String clientId, String alias) {
        long time = System.currentTimeMillis();
        int r = push.java_unbindAlias(clientId, alias);
        long time2 = System.currentTimeMillis();

        EventTrackManager.getEventTrack().commitLowEvent("10", null, "unbindAlias", "" + r, "" + (time2 - time), null, false);
        PushLog.d(TAG, "unbindAlias spent time:" + (time2 - time) + "ms");
        return r;
    }

    /**
     * 绑定标签。<br><br>
     *
     * @param clientId client id
     * @param tag      用户自定义标签
     * @return 0表示成功，其它表示失败。
     */
    public int setTag(String clientId, String tag) {
        long time = System.currentTimeMillis();
        int r = push.java_setTag(clientId, tag);
        long time2 = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "setTag", "" + r, "" + (time2 - time), null, false);
        PushLog.d(TAG, "setTag spent time:" + (time2 - time) + "ms with code:" + r);
        return r;
    }

    /**
     * 解除标签绑定。<br><br>
     *
     * @param clientId client id
     * @param tag      用户自定义标签。
     * @return 0表示成功，其它表示失败。
     */
    public int unsetTag(String clientId, String tag) {
        long time = System.currentTimeMillis();
        int r = push.java_unsetTag(clientId, tag);
        long time2 = System.currentTimeMillis();
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "unsetTag", "" + r, "" + (time2 - time), null, false);
        PushLog.d(TAG, "unsetTag spent time:" + (time2 - time) + "ms with code:" + r);
        return r;
    }

    /**
     * 注销一个clientId
     *
     * @param clientId client id
     * @return 0:success, else failed.
     */
    public int unregClientId(String clientId) {
        long time = System.currentTimeMillis();
        int r = push.java_unregClientId(clientId);
        long time2 = System.currentTimeMillis();
        PushLog.d(TAG, "unregClient:" + clientId + "spent time:" + (time2 - time) + "ms with code:" + r);
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "unregClientId", "" + r, "" + (time2 - time), null, false);
        return r;
    }

    /**
     * 开启关闭消息推送<br>
     *
     * @param clientId client id
     * @param open     true表示开启推送，false是关闭推送
     * @return 0表示成功，其它表示失败。
     */
    public int enableMsgPush(String clientId, boolean open) {
        // The native call takes an int: 1 to open and 0 to close. The event name also follows
        // open, either "enableMsgPush" or "disableMsgPush".
        int status = 0;
        if (open)
            status = 1;
        else
            status = 0;
        long time = System.currentTimeMillis();
        int r = push.java_enableMsgPush(clientId, status);
        long time2 = System.currentTimeMillis();
        if (open)
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "enableMsgPush", "" + r, "" + (time2 - time), null, false);
        else
            EventTrackManager.getEventTrack().commitLowEvent("10", null, "disableMsgPush", "" + r, "" + (time2 - time), null, false);
        return r;
    }

    /**
     * 设置debug模式。<br><br>
     *
     * @param level 日志级别
     */
    public static void setDebug(int level) {
        // Static: it goes straight to CallJNI rather than through push.
        PushLog.d(TAG, "setDebug, value:" + level);
        CallJNI.java_setDebug(level);
    }

    /**
     * 注册设备获取唯一id--deviceId。<br><br>
     *
     * @return deviceId
     */
    public TCMResult<DeviceInfo> getDeviceId(Map<String, String> deviceInfo) {
        // Registers the device with the given fields and TCMS_VERSION; the native layer writes the
        // device id into buffer and the security key into skey. On code 0 both go into a
        // DeviceInfo, and the id is also handed to SdkBaseInfoHelper. On failure the data stays
        // unset. Each call commits a "getDeviceId" event.
        TCMResult<DeviceInfo> tcmResult = new TCMResult<DeviceInfo>();
        StringBuffer buffer = new StringBuffer();
        StringBuffer skey = new StringBuffer();
        long time = System.currentTimeMillis();
        int r = push.java_register(deviceInfo, "" + PushVersion.TCMS_VERSION, buffer, skey);
        long time2 = System.currentTimeMillis();
        PushLog.d(TAG, "register device with code:" + r + "spent time:" + (time2 - time) + "ms");
        EventTrackManager.getEventTrack().commitLowEvent("10", null, "getDeviceId", "" + r, "" + (time2 - time), null, false);
        tcmResult.setCode(r);
        if (r == 0) {
            PushLog.d(TAG, "deviceId:" + buffer);
            DeviceInfo deviceInfo2 = new DeviceInfo();
            deviceInfo2.deviceId = buffer.toString();
            deviceInfo2.deviceSecrityKey = skey.toString();
            SdkBaseInfoHelper.getInstance().setDeviceId(buffer.toString());
            tcmResult.setData(deviceInfo2);
        }
        return tcmResult;
    }

    /**
     * 注册设备获取唯一id--deviceId。
     *
     * @param context 用于获取IMEI等数据
     * @return 设备信息以及deviceId
     */
    public TCMResult<DeviceInfo> getDeviceId(Context context) {
        // Collects phone identifiers into the map for the other overload. A null imei, imsi or
        // serial number becomes "", and the remaining fields are stored as returned. "mac" and
        // "signature" are added only when non-empty, so a device without a MAC address sends no
        // "mac" key at all.
        PhoneInfo phoneInfo = new PhoneInfo();
        String imei = phoneInfo.getOriginalImei(context);
        String imsi = phoneInfo.getOriginalImsi(context);
        String macAddress = phoneInfo.getLocalMacAddress(context);
        String androidId = phoneInfo.getAndroidId(context);
        String model = phoneInfo.getPhoneModel();
        String brand = phoneInfo.getBrand();
        String cpuId = phoneInfo.getCPUInfo();
        String serialNumber = phoneInfo.getSerialNum();
        int osVersion = phoneInfo.getOsVersion();

        Map<String, String> deviceInfo = new HashMap<String, String>();
        if (imei == null)
            imei = "";
        deviceInfo.put("imei", imei);
        if (imsi == null)
            imsi = "";
        deviceInfo.put("imsi", imsi);
        if (serialNumber == null)
            serialNumber = "";
        deviceInfo.put("sn", serialNumber);
        deviceInfo.put("androidid", androidId);
        deviceInfo.put("model", model);
        deviceInfo.put("brand", brand);
        deviceInfo.put("cpuid", cpuId);
        deviceInfo.put("os", "android");
        deviceInfo.put("osver", osVersion + "");
        if (!TextUtils.isEmpty(macAddress))
            deviceInfo.put("mac", macAddress);
        if (!TextUtils.isEmpty(SysUtil.sSignature))
            deviceInfo.put("signature", SysUtil.sSignature);

        TCMResult<DeviceInfo> result = getDeviceId(deviceInfo);
        if (result.isSuccess()) {
            DeviceInfo deviceInfo1 = result.getData();
        }
        return result;
    }

    /**
     * 获取当前连接状态。<br><br>
     *
     * @return 长连接状态
     */
    public int getChannelStatus() {
        // Raw native status code, with no tracking event.
        return push.java_getTcmsStatus();
    }

    /**
     * Called by DefaultClientManager for commands aimed at an app's appkey; with no listener the
     * command is dropped.
     */
    public void dispatchToApp(long id, String appkey, String data, String extraInfo, boolean isOnline) {
        if (dataListener != null) {
            dataListener.onPushData(id, appkey, data, extraInfo, isOnline);
        }
    }

    /**
     * nativeEventHandler is installed on the native layer here, and again on every call, so it
     * sees native events once this has run.
     */
    public void setPushDataListener(PushDataListener dataListener) {
        this.dataListener = dataListener;
        push.java_setListener(nativeEventHandler);
    }

    /**
     * 启动云推送服务。
     *
     * @param activity
     */
    public void startPush(Context activity) {
        // Reads the server IP list, default IP and allot URL from the current environment,
        // registers the device, then starts the native channel. A failed registration does not
        // stop the start; deviceId is then passed as "". After starting, it broadcasts
        // "ChannelNoAction" with the package name and private channel number, and a failure to
        // send is logged and swallowed.
        String packageName = activity.getPackageName();
        long time = System.currentTimeMillis();
        String ips = EnvManager.getInstance().getEnv(activity).getIpList(activity);
        String defaultIp = EnvManager.getInstance().getEnv(activity).getDefaultIp();
        String allotUrl = EnvManager.getInstance().getEnv(activity).getAllotUrl();
        TCMResult<DeviceInfo> result = getDeviceId(activity);
        String deviceId = "";
        if (result.isSuccess())
            deviceId = result.getData().deviceId;

        String channelNo = SysUtil.getPrivateChannelNo();

        // Takes the login wake lock before the native start; it is not released in this method.
        WakeupAlarmManager.getInstance(SysUtil.sApp).acquireLoginWakeLock();
        push.java_start(allotUrl, ips, defaultIp, deviceId, "" + PushVersion.TCMS_VERSION, channelNo);
        Intent channelNoAction = new Intent("ChannelNoAction");
        // Limiting the intent to the app's own package keeps the broadcast inside the app.
        channelNoAction.setPackage(SysUtil.sApp.getPackageName());
        channelNoAction.putExtra("PackageName", SysUtil.sApp.getPackageName());
        channelNoAction.putExtra("ChannelNo", SysUtil.getPrivateChannelNo());
        try {
            activity.sendBroadcast(channelNoAction);
        } catch (Throwable e) {
            PushLog.e(TAG, e.getMessage());
        }
        PushLog.d(TAG, "start push:" + packageName + " spent time:" + (System.currentTimeMillis() - time) + "ms with ips:" + ips
                + ", allotUrl:" + allotUrl + ", defaultIp:" + defaultIp + ", channelNo:" + channelNo);
    }

    /**
     * 停止云推送服务。<br><br>
     */
    public void stopPush() {
        // Stops the native channel; dataListener and mXpushCid are left as they are.
        push.java_stop();
    }

    public void startMonitor(Context context) {
    }

    public void stopMonitor() {
    }

    /**
     * 设置通道心跳间隔。<br><br>
     *
     * @param interval 间隔时间
     */
    public void setHeartbeatInterval(String clientId, int interval) {
        // Passes straight through with no tracking event, and the third argument is fixed to true.
        push.java_setHeartbeatInterval(clientId, interval, true);
    }

    /**
     * 获取当前时间。<br><br>
     *
     * @return 本地当前时间，单位毫秒
     */
    public long getServiceTime() {
        // Returns the device's clock, not a time from the server.
        return System.currentTimeMillis();
    }

    /**
     * 上报内容。<br><br>
     *
     * @param content 上报内容
     */
    public int report(String clientId, String content) {
        // Public reports always go out under appkey 1.
        return report(clientId, 1, content);
    }

    private int report(String clientId, int appkey, String content) {
        return push.report(clientId, appkey, content);
    }

    /**
     * Reuses the client id persisted under "push_tcms_client_id_key" when it is non-empty;
     * otherwise it requests one for appkey "1" and persists it on success. A failed request leaves
     * mXpushCid as it was, so the next status 0 tries again.
     */
    public void regDefaultClientId(Context context) {
        String cid = PersistManager.getInstance().getString(context, "push_tcms_client_id_key", "");
        if (!TextUtils.isEmpty(cid)) {
            mXpushCid = cid;
            PushLog.i(TAG, "default client id is:" + cid + " appkey:1");
        } else {
            TCMResult<String> result = getClientId("1", null);
            if (result.isSuccess()) {
                PersistManager.getInstance().putString(context, "push_tcms_client_id_key", result.getData());
                mXpushCid = result.getData();
                PushLog.i(TAG, "default client id is:" + mXpushCid + "appkey:1");
            }
        }
    }

    /**
     * Only blanks the stored id: mXpushCid keeps its value and no native unregister call is made.
     * The next regDefaultClientId then requests a fresh id.
     */
    public void unRegDefaultClientId(Context context) {
        PersistManager.getInstance().putString(context, "push_tcms_client_id_key", "");
    }

    /**
     * args[1] picks the output, and args[0] is not read. "uploadLog" needs a third argument, which
     * names the upload: {"x","uploadLog","abc"} uploads as "uploadLog_abc". "traffic" prints
     * packet and byte counters. Anything else, including fewer than two arguments or "uploadLog"
     * without a third, prints the version and channel summary.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (args.length >= 3 && "uploadLog".equals(args[1])) {
            writer.println("uploadLog, fileName is uploadLog_" + args[2]);
            // Copied into a final local so the anonymous Runnable may read it.
            final String[] fargs = args;
            LogHelper.asyncRun(new Runnable() {

                @Override
                public void run() {
                    // The dump file name carries the local time to the second.
                    String s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    LogUpload.writeFileOfDumpAndLog(SysUtil.getLogPath() + "log_" + s + ".txt");
                    LogUpload.checkUploadFile("uploadLog_" + fargs[2]);
                }
            });
        } else if (args.length > 1 && "traffic".equals(args[1])) {
            writer.println("-------------------------------------------------------------");
            writer.println("|TCP Traffics:");
            writer.println("| sendPackageCount:" + ProtocolRecordUtil.sendPackageCount);
            writer.println("| receivePackageCount:" + ProtocolRecordUtil.receivePackageCount);
            writer.println("| sendBytes:" + TCMPush.getInstance().getNativeSendBytes());
            writer.println("| receiveBytes:" + TCMPush.getInstance().getNativeReceiveBytes());
            writer.println("| totalBytes:" + TCMPush.getInstance().getNativeTotalBytes());
            writer.println("-------------------------------------------------------------");
        } else {
            writer.println("TCMPush:");
            writer.println(" version:" + PushVersion.VERSION);
            writer.println(" tcms version:" + PushVersion.TCMS_VERSION);
            writer.println(" commit:" + PushVersion.GIT_COMMIT);
            writer.println(" branch:" + PushVersion.GIT_BRANCH);
            // Fetching the device id here runs a full native registration and commits a
            // "getDeviceId" event on every summary dump.
            DeviceInfo didInfo = getDeviceId(SysUtil.sApp).getData();
            writer.println(" did:" + (didInfo != null ? didInfo.deviceId : null));
            writer.println(" XpushCid:" + mXpushCid);
            writer.println(" Channel status:" + getChannelStatus());
            writer.println(" channel:" + SysUtil.getPrivateChannelNo());
        }
    }
}
