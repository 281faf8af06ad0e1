/*
 * Process-wide singleton that links the app to TCMSService. init runs in the main process only: it
 * starts the service, registers the caller's listeners, fetches the private channel number in the
 * background and listens for "ChannelNoAction" broadcasts. Commands go to TCMSService as an intent
 * whose "command" extra is cmdName + "?" + param. In the synchronous form the caller blocks for up
 * to 20 seconds until a ServiceReceiver reply arrives; the asynchronous form hands the reply to an
 * IWxCallback; the fire-and-forget form sends no receiver at all. In-flight requests are tracked
 * in fetchSet by param+cmdName, and the cached channel number is written by fetch replies and by
 * the internal receiver. Heartbeat, status and XPush-enable notices are broadcast only to the
 * app's own package.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.client.LocalReceiver;
import com.alibaba.tcms.client.ResultMessage;
import com.alibaba.tcms.client.SDKHelper;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.alibaba.tcms.client.ServiceReceiver;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.parser.TCMResultParser;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.utils.ProcessUtil;
import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.utils.TcmsTimeUtils;
import com.alibaba.tcms.vconn.AppInstallListener;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.tcms.vconn.IVConnManager;
import com.alibaba.tcms.vconn.VConnListenerManager;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticDataManager;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VConnManager implements IVConnManager, DumpCenter.IDumpListener{

    private static final String TAG = "VConnManager";

    //tcms网络状态指示广播
    public static String TCMS_NETWORK_ACTION = "com.alibaba.mobileim.TCMSNETWORKACTION";
    /**
     * Extra keys carried by the TCMS_NETWORK_ACTION broadcast that sendTcmsStatus builds.
     */
    public static String TCMS_NETSTATUS = "tcms_netstatus";
    public static String TCMS_NETSTATUS_CHECK_ID = "tcms_netstatus_id";
    public static String TCMS_NETSTATUS_FROM = "tcms_netstatus_from";
    public static String TCMS_ACTION_FROM = "tcms_action_from";
    /**
     * Extra key and action used by notifyXPushEnable; the action is delivered only inside the
     * app's package.
     */
    public static final String XPUSH_ENABLE_STATUS = "xpush_enable_status";
    public static final String TCMS_NOTIFY_XPUSH_ENABLE_ACTION = "com.alibaba.mobileim.TCMS_NOTIFY_XPUSH_ENABLE_ACTION";
    /**
     * Created lazily under executorLock on the first callPushService call and never replaced
     * afterwards; sized at availableProcessors()+1, so 4 cores give 5 threads.
     */
    private ExecutorService executorService ;
    private final Object executorLock = new Object();
    /**
     * Main-looper handler given to every ServiceReceiver, so reply callbacks are tied to the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created in getInstance, which is synchronized so at most one instance is built.
     */
    private static VConnManager instance;

    /**
     * Cached channel number, written by both fetch paths of _getPrivateChannelNo and by
     * InternalBroadcastReceiver, and read by the dump output.
     */
    private String privateChanneNo;
    /**
     * Static and overwritten on every init call.
     */
    public static String appKey;

    private Random random;

    private TCMSStateChangeBroadcastReceiver tcmsStateChangeReceiver;

    /**
     * Registering with DumpCenter is what makes dump(FileDescriptor, PrintWriter, String[])
     * reachable.
     */
    private VConnManager(){
        DumpCenter.addListener(this);
    }

    public synchronized static VConnManager getInstance(){
        if(instance == null){
            instance = new VConnManager();
        }
        return instance;
    }

    @Override
    public void init(final Context context, final String appKey, final ChannelConnectionListener listener, final AppInstallListener appInstallListener) {
        // The app key and the state receiver are set up in every process; everything after the
        // main-process check runs only in the main process.
        VConnManager.appKey =appKey;
        tcmsStateChangeReceiver = new TCMSStateChangeBroadcastReceiver();
        SysUtil.sApp.registerReceiver(tcmsStateChangeReceiver, new IntentFilter("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER"));
        final String curProcessName = ProcessUtil.getCurProcessName(context);
        final String mainProcessName = ProcessUtil.getMainProcessName(context);

        Log.i(TAG, "curProcessName:" + curProcessName + "---main Process:" + mainProcessName);

        // An unknown (empty) current process name is treated as not being the main process.
        if (TextUtils.isEmpty(curProcessName) || !curProcessName.equals(mainProcessName)) {
            PushLog.d(TAG, curProcessName + " is not main process, don't init tcms.");
            return;
        }

        EventTrackManager.init(context);
        ServiceChooseHelper.checkServiceAndReg(SysUtil.sApp,appKey);
        // The listener's class name serves as the service name and, later, as the channel key that
        // the install wrapper passes to startService; with no listener it is null.
        String serviceName = listener == null ? null : listener.getClass().getName();
        ServiceChooseHelper.startService(context, serviceName,true);
        PushLog.i(TAG, "start service---");
        if (listener != null) {
            VConnListenerManager.getInstance().addChannelConnectionListener(listener);
        }
        if (appInstallListener != null) {
            final String channelKey = serviceName;
            // The wrapper acts only when SDKHelper knows a client for the affected app. A replaced
            // app causes re-registration and a service restart; a removed app is unregistered
            // first and the service is then restarted. Only after that is the caller's own
            // listener notified.
            VConnListenerManager.getInstance().addAppInstallListener(new AppInstallListener() {

                @Override
                public void replaceApp(Context context, String replaceAppName) {
                    ClientRegInfo rInfo = SDKHelper.getClient(context, replaceAppName);
                    if (rInfo != null) {
                        ServiceChooseHelper.checkServiceAndReg(context,appKey);
                        ServiceChooseHelper.startService(context, channelKey);
                        if (appInstallListener != null) {
                            appInstallListener.replaceApp(context, replaceAppName);
                        }
                    }
                }

                @Override
                public void removeApp(Context context, String removedAppName) {
                    ClientRegInfo rInfo = SDKHelper.getClient(context, removedAppName);
                    if (rInfo != null) {
                        SDKHelper.unRegClient(context, removedAppName);
                        ServiceChooseHelper.startService(context, channelKey);
                        if (appInstallListener != null) {
                            appInstallListener.removeApp(context, removedAppName);
                        }
                    }
                }
            });
        }
        // Runs on a pool thread because _getPrivateChannelNo throws on the main thread; force=true
        // skips any cached value.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                _getPrivateChannelNo(true);
            }
        });
        //注册一个内部广播接收
        InternalBroadcastReceiver r = new InternalBroadcastReceiver();
        // On API 33 and above the receiver is registered as not exported, so other apps cannot
        // deliver "ChannelNoAction" to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(r, new IntentFilter("ChannelNoAction"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(r, new IntentFilter("ChannelNoAction"));
        }
    }

    public void startService(){
        ServiceChooseHelper.startService(SysUtil.sApp,null);
    }

    public void stopService(){
        ServiceChooseHelper.stopService(SysUtil.sApp);
    }

    public void switchEnv(final TcmsEnvType t){
        final String curProcessName = ProcessUtil.getCurProcessName(SysUtil.sApp);
        final String mainProcessName = ProcessUtil.getMainProcessName(SysUtil.sApp);
        if (TextUtils.isEmpty(curProcessName) || !curProcessName.equals(mainProcessName)) {
            PushLog.d(TAG, curProcessName + " is not main process, don't init tcms.");
            return;
        }
        final int value = t.ordinal();
        new Thread(new Runnable() {
            @Override
            public void run() {
               callPushService(value+"", "xpushnative://xpush/switchEnv");
            }
        }).start();
        // Clears every entry in the app's default SharedPreferences, not only TCMS ones; commit
        // writes synchronously.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(SysUtil.sApp);
        SharedPreferences.Editor spe = sp.edit();
        spe.clear();
        spe.commit();
    }

    public void requireTcmsStatus(){
        // Fire-and-forget: the intent carries no receiver, so no reply comes back to this call.
        asyncCallPushService("", "xpushnative://xpush/getConnectStatus");
    }
    public synchronized String refreshPrivateChannelNo() {
        return _getPrivateChannelNo(true);
    }

    public synchronized String getPrivateChannelNo() {
        return _getPrivateChannelNo(false);
    }

    /**
     * Must run off the main thread, because the blocking branch waits up to 20 seconds. Without
     * force, a non-empty cached value is returned at once. When SysUtil.sAPPID is 1 the request is
     * asynchronous, "" is returned immediately and the cache is filled later. Otherwise the call
     * blocks and returns the parsed number, or "" when there is no reply, the reply is empty or
     * its code is non-zero.
     */
    public synchronized String _getPrivateChannelNo(boolean force) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("VConnManager must be invoked not in the main thread.");
        }
        PushLog.d(TAG,"_getPrivateChannelNo:" + privateChanneNo + ",force:" + force);
        if (!force && !TextUtils.isEmpty(privateChanneNo)) {
            return privateChanneNo;
        }

        if (SysUtil.sAPPID == 1) {
                callPushService("", "xpushnative://xpush/getChannelNo", new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        final TCMResult<String> tcmsResult = new TCMResult<String>();
                        // A null result array or a first element that is not a ResultMessage
                        // leaves the cache untouched.
                        if (result == null || !(result[0] instanceof ResultMessage)) {
                            return;
                        }

                        String receiverResult = ((ResultMessage) result[0]).getResult();
                        if (TextUtils.isEmpty(receiverResult)) {
                            // An empty reply clears the cached value before parsing.
                            privateChanneNo = "";
                        }
                        TCMResultParser<String> parser = new TCMResultParser<String>() {
                            @Override
                            protected String convertData(Object result) {
                                if (result != null) {
                                    return (String) result;
                                }
                                return null;
                            }
                        };
                        TCMResult<String> result2 = parser.unPackData(receiverResult);

                        // Only result code 0 updates the cache; any other code keeps the previous
                        // value.
                        if (result2.getCode() == 0) {
                            String channelNo = result2.getData();
                            PushLog.i(TAG, "getPrivateChannelNo:" + channelNo);
                            privateChanneNo = channelNo;
                        }

                    }

                    @Override
                    public void onError(int code, String info) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
                return "";
        } else {
            TCMResult<String> tcmsResult = new TCMResult<String>();
            String channelNo = "";
            // null here means an identical request was already in flight, the wait was
            // interrupted, or no reply came within 20 seconds.
            ResultMessage receiverResult = callPushService("", "xpushnative://xpush/getChannelNo");
            if (receiverResult == null) {// 如果获取返回结果为null，则返回
                return channelNo;
            }
            String result = receiverResult.getResult();
            if (TextUtils.isEmpty(result)) {
                return channelNo;
            }
            TCMResultParser<String> parser = new TCMResultParser<String>() {
                @Override
                protected String convertData(Object data) {
                    if (data != null) {
                        return (String) data;
                    }
                    return null;
                }
            };
            tcmsResult = parser.unPackData(result);
            if (tcmsResult.getCode() == 0) {
                channelNo = tcmsResult.getData();
                PushLog.i(TAG, "getPrivateChannelNo:" + channelNo);
                this.privateChanneNo = channelNo;
            }

            return channelNo;
        }
    }

    /**
     * Synchronous so it waits for the service to handle the dump; the reply itself is discarded.
     */
    public synchronized void dump(String uid) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("VConnManager must be invoked not in the main thread.");
        }
            //使用同步的方式，调用dump
        callPushService(uid, "xpushnative://xpush/dump");

    }
    /**
     * 清除活着检测
     */
    public void clearWearyCheck(){
        // Fire-and-forget, with no reply returned to the caller.
        asyncCallPushService("", "xpushnative://xpush/clearWearyCheck");
    }


    /**
     * 发送同步命令
     */
    public ResultMessage callPushService(String param, String cmdName) {
        synchronized (executorLock) {
            if(executorService == null){
                executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()+1);
            }
        }
        // Requests are deduplicated on the string param+cmdName; a synchronous duplicate of one
        // still in flight returns null without contacting the service.
        if(fetchSet.contains(param+cmdName)){
            PushLog.d(TAG,"callPushService request exist in set: params:"+param + ",command:" + cmdName);
            return null;
        }
        ResultMessage result = new DataFetcher().syncFetch(param, cmdName);
		return result;
    }

    /**
     * 发送异步命令
     */
    private void callPushService(String param, String cmdName, @NonNull final IWxCallback callback) {
        synchronized (executorLock) {
            if(executorService == null){
                executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()+1);
            }
        }
        // The asynchronous path only logs a duplicate and still sends the request.
        if(fetchSet.contains(param+cmdName)){
            PushLog.d(TAG,"callPushService request exist in set: params:"+param + ",command:" + cmdName);
        }
        new DataFetcher().asyncFetch(param, cmdName, callback);
    }
    //去重请求
    CopyOnWriteArraySet<String> fetchSet = new CopyOnWriteArraySet<String>();
    //统一封装请求数据的方法
    class DataFetcher{
        /**
         * A zero-length array used only as a monitor for wait/notify.
         */
        private final byte[] lock = new byte[0];
        private ResultMessage result = null;
        private IWxCallback callback = null;
        ResultMessage syncFetch(final String params,final String command){
            return fetch(params, command,true);
        }

        ResultMessage asyncFetch(final String params,final String command,@NonNull final IWxCallback callback){
            this.callback = callback;
            return fetch(params,command,false);
        }

        /**
         * The task is submitted while holding lock, and the reply handler must take lock to
         * notify. So a notify cannot run before the synchronous caller has entered wait and
         * released the monitor, and no early reply is lost.
         */
        ResultMessage fetch(final String params,final String command,final boolean isSync){
            fetchSet.add(params+command);
            // In debug builds an asynchronous call with no callback fails fast instead of losing
            // the reply.
            if(!isSync && callback == null && SysUtil.isDebug()){
                throw new WXRuntimeException("异步调用时，callback不应该为null!");
            }
            synchronized (lock) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        callPushService(params, command, new LocalReceiver() {
                            @Override
                            public void onReceiveResult(int resultCode, Bundle resultData) {
                                fetchSet.remove(params+command);
                                // A null Bundle gives a ResultMessage with null data; otherwise
                                // the Bundle's "data" string is wrapped together with the result
                                // code.
                                if (resultData == null) {
                                    result = new ResultMessage(resultCode, null);
                                    if(isSync) {
                                        synchronized (lock) {
                                            lock.notify();
                                        }
                                    }else{
                                        callback.onSuccess(result);
                                    }
                                } else {
                                    String receiverData = resultData.getString("data");
                                    result = new ResultMessage(resultCode, receiverData);
                                    if(isSync) {
                                        synchronized (lock) {
                                            lock.notify();
                                        }
                                    }else{
                                        callback.onSuccess(result);
                                    }
                                }
                            }

                        });
                    }
                });
                if(isSync) {
                    try {
                        // Waits at most 20000 ms; on timeout result is still null, so the caller
                        // gets null.
                        lock.wait(20000);
                        fetchSet.remove(params+command);
                    } catch (InterruptedException e) {
                        fetchSet.remove(params+command);
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // For asynchronous calls this normally returns null, because the reply arrives later
            // through the callback.
            return result;
        }
    }
    /**
     * 执行命令，回调
     */
    private void callPushService(String param, String cmdName,
                                 LocalReceiver localReceiver) {
        // The reply path is a ServiceReceiver bound to the main-thread handler and forwarding to
        // localReceiver. The target is TCMSService in the package chosen by ServiceChooseHelper,
        // or in this app's package when none has an app name. If startService throws, only device
        // and command details are logged and no reply arrives, so a synchronous caller waits out
        // the full 20 seconds.
        ServiceReceiver serviceReceiver = new ServiceReceiver(handler);
        serviceReceiver.setReceiver(localReceiver);

        Intent intent = new Intent();
        intent.putExtra("receiver", serviceReceiver);
        intent.putExtra("command", cmdName+ "?" + param);
        String packageName = null;
        ClientRegInfo cr = ServiceChooseHelper.chooseService(SysUtil.sApp,true);
        if(cr!=null && !TextUtils.isEmpty(cr.appname)){
            packageName = cr.appname;
        }else{
            packageName = SysUtil.sApp.getPackageName();
        }
        intent.setComponent(new ComponentName(packageName,
                TCMSService.class.getName()));
        try {
            SysUtil.sApp.startService(intent);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("phoneBrand:").append(Build.BRAND).append(Build.MODEL).append(", OSVer:").append(Build.VERSION.SDK_INT).append("\n")
                    .append("cmd_para").append(cmdName).append("?").append(param).append("\n")
                    .append(e.getMessage());
            PushLog.d(TAG, sb.toString());
        }
    }

    /**
     * 执行命令，不回调
     */

    private static void asyncCallPushService(String param, String cmdName) {
        // Same targeting as the reply-carrying variant, but the intent has no "receiver" extra, so
        // the service has nothing to answer through.
        Intent intent = new Intent();
        intent.putExtra("command", cmdName+ "?" + param);
        String packageName = null;
        ClientRegInfo cr = ServiceChooseHelper.chooseService(SysUtil.sApp,true,true);
        if(cr!=null && !TextUtils.isEmpty(cr.appname)){
            packageName = cr.appname;
        }else{
            packageName = SysUtil.sApp.getPackageName();
        }
        intent.setComponent(new ComponentName(packageName,
                TCMSService.class.getName()));
        try {
            SysUtil.sApp.startService(intent);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("phoneBrand:").append(Build.BRAND).append(Build.MODEL).append(", OSVer:").append(Build.VERSION.SDK_INT).append("\n")
                    .append("cmd_para").append(cmdName).append("?").append(param).append("\n")
                    .append( e.getMessage());
            PushLog.d(TAG, sb.toString());
        }
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(TAG + ":");
        writer.println("  version:20170901");
        writer.println("  tcms version:1556104884");
        writer.println("  commit:6fac0f5321fa48fb90cb37f274e75c2e63495eca");
        writer.println("  branch:dev-wx-upgrade-cloudmessage-20170901");
        writer.println("  channel:" + privateChanneNo);
    }

    class InternalBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only "ChannelNoAction" intents are handled; an intent with no action throws
                // inside the try and is only logged.
                if (intent != null && intent.getAction().equals("ChannelNoAction")) {
                    String channelNo = intent.getStringExtra("ChannelNo");
                    String pkgName = intent.getStringExtra("PackageName");
                    // The channel number is accepted only when its "PackageName" extra equals this
                    // app's package; a matching intent without "ChannelNo" sets the cache to null.
                    if (context.getPackageName().equals(pkgName)) {
                        PushLog.d(TAG,"receive ChannelNo in InternalBroadcastReceiver:" + channelNo + ", from:" + pkgName);
                        privateChanneNo = channelNo;
                    }
                }
            }catch(Throwable t){
                PushLog.d(TAG, t.getMessage());
            }
        }
    }

    public void sendHeartbeat() {
        Intent intent = new Intent("com.alibaba.tcms.TCMSHEARTBEATACTION");
        // The broadcast is limited to this app's own package.
        intent.setPackage(SysUtil.sApp.getPackageName());
        if(SysUtil.sApp == null) {
            PushLog.d(TAG, "sendHeartbeat, ctx == null, return.");
        } else {
            SysUtil.sApp.sendBroadcast(intent);
            PushLog.d(TAG, "sendHeartbeat ok.");
        }
    }

    /**
     * 给各个进程发送tcms状态变更的通知
     */
    public void sendTcmsStatus(int status) {
        // Status 0 is recorded as disconnected and any other value as connected, stamped with the
        // server time in seconds.
        if (status == 0) {
            XPushMsgStatisticDataManager.getInstance().updateTcmsStatusChanged(TcmsTimeUtils.getServerTimeInSec(), false);
        } else {
            XPushMsgStatisticDataManager.getInstance().updateTcmsStatusChanged(TcmsTimeUtils.getServerTimeInSec(), true);
        }

        if (random == null) {
            // Seeded with the fixed value 17, so check ids follow the same sequence in every
            // process; they tell successive broadcasts apart rather than being unpredictable.
            random = new Random(17);
        }

        Intent intent = new Intent(TCMS_NETWORK_ACTION);
        intent.setPackage(SysUtil.sApp.getPackageName());
        intent.putExtra(TCMS_NETSTATUS, status);
        int check_id = random.nextInt();
        intent.putExtra(TCMS_NETSTATUS_CHECK_ID, check_id);
        PushLog.i(TAG, "sendTcmsStauts:" + status + ", check_id:" + check_id);
        intent.putExtra(TCMS_NETSTATUS_FROM, SysUtil.sApp.getPackageName());

        if(SysUtil.sApp == null) {
            PushLog.d(TAG, "sendTcmsStatus, ctx == null, return.");
        } else {
            // Send failures are swallowed, and the "ok" line is logged either way.
            try{
                SysUtil.sApp.sendBroadcast(intent);
            }catch(Throwable t){}
            PushLog.d(TAG, "sendTcmsStatus ok. stauts:" + status);
        }

    }

    /**
     *
     * @param status xpush启动状态
     */
    public void notifyXPushEnable(int status) {
        // Tells receivers in this app's package the XPush enable status, along with the sending
        // package name.
        Intent intent = new Intent(TCMS_NOTIFY_XPUSH_ENABLE_ACTION);
        intent.putExtra(TCMS_ACTION_FROM, SysUtil.sApp.getPackageName());
        intent.putExtra(XPUSH_ENABLE_STATUS, status);
        intent.setPackage(SysUtil.sApp.getPackageName());

        if(SysUtil.sApp == null) {
            return;
        } else {
            SysUtil.sApp.sendBroadcast(intent);
        }
    }
}
