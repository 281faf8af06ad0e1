/*
 * Asks a server whether log tracing is active for this device and, when a trace task exists,
 * fetches that task and passes it to the command parser. setTaskStatus decides whether tracing is
 * enabled, and queryTraceStatus then starts one TraceStatusQueryTask. The result of that task is
 * parsed into traceInfo, and a new session starts a TaskInfoQueryTask. That task's result goes to
 * CommandParser, after which scheduleTaskQuery may post another task query on the main thread
 * while the mode is REALTIME. The singleton's traceInfo, handler and two flags carry state between
 * these steps, and queryStarted stays set until cleanTraceStatusFlag clears it.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.query.TaskStatusInfo;
import com.taobao.tao.log.query.TriggerManager;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 查询服务端的日志追踪状态，并按任务信息拉取和返回日志任务。
 */
public class TraceStatusManager {
    private final static String TAG = TraceStatusManager.class.getSimpleName();
    /**
     * Gates queryTraceStatus; it starts false and changes only in setTaskStatus.
     */
    private boolean traceEnabled = false;
    /**
     * Set by the first accepted query, so later calls start nothing until cleanTraceStatusFlag
     * resets it.
     */
    private boolean queryStarted = false;
    /**
     * Latest accepted status; its session is compared with each new status to skip repeated task
     * pulls.
     */
    private TaskStatusInfo traceInfo;
    /**
     * Created lazily on the main looper once a status parses, and nulled when a status query
     * returns null, which stops any further scheduling.
     */
    private Handler handler;

    /**
     * Holder idiom: the instance is built by class initialization on the first getInstance call.
     */
    private static class InstanceHolder {
        private final static TraceStatusManager INSTANCE = new TraceStatusManager();
    }

    private TraceStatusManager() {

    }

    public static TraceStatusManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * A stored "tlog_pull" preference overrides the argument, e.g. stored "true" with pullStatus
     * "false" enables tracing. Values other than exactly "true" or "false" leave the flag
     * unchanged, and an empty pullStatus or null context skips even the preference.
     */
    public void setTaskStatus(Context context,String pullStatus){
        if(!TextUtils.isEmpty(pullStatus) && null != context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if(sp.contains("tlog_pull")){
                String pullEnable = sp.getString("tlog_pull","false");
                if("true".equals(pullEnable)){
                    this.traceEnabled = true;
                }else if("false".equals(pullEnable)){
                    this.traceEnabled = false;
                }
            }else{
                if("true".equals(pullStatus)){
                    this.traceEnabled = true;
                }else if("false".equals(pullStatus)){
                    this.traceEnabled = false;
                }
            }
        }
    }

    /**
     * 查询服务端状态方法
     */
    public void queryTraceStatus(Context context){
        // queryStarted is set before the task runs, so calls made while the task is in flight
        // cannot start a second one.
        if(traceEnabled){
            if(!queryStarted){
                Log.i(TAG,"queryTraceStatus sucessed!");
                queryStarted = true;
                TraceStatusQueryTask task = new TraceStatusQueryTask(context);
                task.execute();
            }
        }else{
            Log.i(TAG,"queryTraceStatus failed!");
        }
    }


    /**
     * 清除查询标记，允许再次查询服务端状态
     */
    public void cleanTraceStatusFlag(){
        Log.i(TAG,"clean TraceStatusFlag");
        queryStarted = false;
    }

    /**
     * requestData is the JSON text with appKey, user, deviceId, taskId and session, passed as the
     * task's only parameter.
     */
    private void startTaskQuery(Context context,String requestData) {
        TaskInfoQueryTask task = new TaskInfoQueryTask(context);
        task.execute(requestData);
    }

    //通过mtop或accs通道返回任务结果
    public void sendResponse(Context context, String errorCode, String transchannel, JSONObject response, String from){
        // Only the exact string "mtop" uses TriggerManager; any other channel, null included, goes
        // through ACCSManager. Both branches call response.toString(), so response must not be
        // null.
        if(transchannel != null && transchannel.equals("mtop")) {
            TriggerManager triggerManager = TriggerManager.getInstance(context, TLogInitializer.getTTID());
            triggerManager.responseTask(TLogInitializer.getAppVersion(), TLogInitializer.getAppkey(), response.toString(), new TraceResponseListener());
        }else {
            ACCSManager.sendData(context, errorCode, transchannel, response.toString().getBytes(), from);
        }
    }


    private void scheduleTaskQuery(final Context context,final String requestData) {
        // Scheduling needs a current traceInfo, a live handler and REALTIME mode. The delay is
        // queryFrequency seconds turned into milliseconds, e.g. 30 becomes 30000 ms.
        if(null != this.traceInfo && null != handler && traceInfo.getTraceMode() == TaskStatusInfo.TraceMode.REALTIME ){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable fires, because traceInfo may have been
                    // cleared, replaced or stopped during the delay. A stopped info is dropped,
                    // which ends the polling loop.
                    if(null == traceInfo || traceInfo.isStop()){
                        traceInfo = null;
                    }else{
                        // This query's handleTaskInfo calls scheduleTaskQuery again, so polling
                        // repeats until one of the checks fails.
                        startTaskQuery(context,requestData);
                    }
                }
            }, traceInfo.getStrategy().queryFrequency * 1000);
        }
    }


    private TaskStatusInfo parseTaskStatusInfo(final String result) {
        if (TextUtils.isEmpty(result)) {
        }
        // A null parse result is returned as null, the same as a malformed status.
        JSONObject jsonResult = JSON.parseObject(result);
        if (jsonResult == null) {
            return null;
        }
        TaskStatusInfo status = parseTaskStatusInfo(jsonResult);
        return status;
    }

    /**
     * Any exception from makeInfo is swallowed and reported as null, so callers keep their
     * previous state. The handler is created only after a successful parse.
     */
    private TaskStatusInfo parseTaskStatusInfo(JSONObject jsonResult) {
        if (jsonResult == null) {
            return null;
        }
        try {
            TaskStatusInfo info = TaskStatusInfo.makeInfo(jsonResult);
            if(null != info){
                if(null == handler){
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 清除当前的追踪任务状态
     */
    public void removeTraceStatus(){
        // With traceInfo cleared, the next status result is accepted as new, and a pending delayed
        // run stops polling instead of querying.
        this.traceInfo = null;
    }

    /**
     * Most fields are wrapped as {"value": ..., "timestamp": now}. rom, network and carrier carry
     * no timestamp, and osVersion uses the keys "osVersion" and "extension" instead of "value".
     */
    private JSONObject buildRequestParams(Context context){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appKey", TLogInitializer.getAppkey());
        jsonObject.put("appVersion", TLogInitializer.getAppVersion());

        JSONObject userInfo = new JSONObject();
        userInfo.put("value",TLogInitializer.getUserNick());
        userInfo.put("timestamp",System.currentTimeMillis());
        jsonObject.put("userInfo", userInfo);

        //设备id
        JSONObject deviceId = new JSONObject();
        deviceId.put("value",TLogInitializer.getUTDID());
        deviceId.put("timestamp",System.currentTimeMillis());
        jsonObject.put("deviceId", deviceId);

        //model
        JSONObject model = new JSONObject();
        model.put("value",Build.MODEL);
        model.put("timestamp",System.currentTimeMillis());
        jsonObject.put("model",model);
        //brand
        JSONObject brand = new JSONObject();
        brand.put("value",Build.BRAND);
        brand.put("timestamp",System.currentTimeMillis());
        jsonObject.put("brand", brand);
        //rom
        JSONObject rom = new JSONObject();
        rom.put("value",Build.MANUFACTURER);
        jsonObject.put("rom", rom);
        //osVersion
        JSONObject osVersion = new JSONObject();
        osVersion.put("osVersion",Build.VERSION.RELEASE);
        osVersion.put("extension",false);
        jsonObject.put("osVersion",osVersion);
        //network
        JSONObject network = new JSONObject();
        network.put("value",LogLengthCalculator.getNetWorkType(context));
        jsonObject.put("network",network);
        //carrier
        JSONObject carrier = new JSONObject();
        carrier.put("value",LogLengthCalculator.getCarrier(context));
        jsonObject.put("carrier",carrier);

        //proxy
        JSONObject proxy = new JSONObject();
        if(TextUtils.isEmpty(System.getProperty("http.proxyHost"))){
            proxy.put("value",false);
        }else{
            proxy.put("value",true);
        }
        jsonObject.put("proxy",proxy);
        return jsonObject;
    }

    /**
     * Only logs the outcome of sending a result over mtop; nothing is fed back into the trace
     * state.
     */
    public class TraceResponseListener implements MtopCallback.MtopFinishListener {

        @Override
        public void onFinished(MtopFinishEvent mtopFinishEvent, Object o) {
            //判断请求是否成功
            MtopResponse mtopResponse = mtopFinishEvent.getMtopResponse();
            if (mtopResponse.isApiSuccess()) {
                String result = new String(mtopResponse.getBytedata());
                Log.i(TAG,result);
            } else if (mtopResponse.isSessionInvalid()) {
                Log.i(TAG,"session 失效");
            } else if (!mtopResponse.isSystemError()
                    && !mtopResponse.isNetworkError()
                    && !mtopResponse.isExpiredRequest()
                    && !mtopResponse.is41XResult()
                    && !mtopResponse.isApiLockedResult()
                    && !mtopResponse.isMtopSdkError()) {
                //接口返回失败
                Log.i(TAG,"muto-remote 服务出现错误");
            }
        }
    }
    /**
     * The network request runs in doInBackground, and handleTraceStatus runs in onPostExecute on
     * the main thread, where traceInfo and handler are updated.
     */
    public class TraceStatusQueryTask extends AsyncTask<Void, Void, String> {

        Context context;

        public TraceStatusQueryTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestTraceStatus(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleTraceStatus(result);
        }

        protected String requestTraceStatus(Void... params) {
            //begin post
            TriggerManager triggerManager = TriggerManager.getInstance(context,TLogInitializer.getTTID());
            String version = TLogInitializer.getAppVersion();
            String appKey = TLogInitializer.getAppkey();
            JSONObject jsonObject = buildRequestParams(context);
            return triggerManager.queryTraceStatusInfo(version,appKey,jsonObject.toString());
        }

        /**
         * A null result clears both traceInfo and handler, which stops REALTIME polling. An
         * unparseable result leaves the earlier state untouched.
         */
        protected void handleTraceStatus(String result) {
            if (null == result) {
                traceInfo = null;
                handler = null;
                return;
            } else {
                TaskStatusInfo info = parseTaskStatusInfo(result);
                if(null == info){
                    return;
                }
                if(null == traceInfo){
                    traceInfo = info;
                }else{
                    String old = traceInfo.getSession();
                    String newSession = info.getSession();
                    // A query is skipped only when both sessions are non-null and equal. A null on
                    // either side counts as a new session and replaces traceInfo.
                    if(null != old && null != newSession && old.equals(newSession)){
                        //会话未变化时不再重复拉取
                        return;

                    }else{
                        traceInfo = info;
                    }
                }
                // A strategy of type OTHERS keeps the new status but starts no task query.
                if(traceInfo.getStrategy().type != TaskStatusInfo.TraceMode.OTHERS){
                    String taskId = info.getTaskId();
                    String session = info.getSession();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appKey",TLogInitializer.getAppkey());
                    jsonObject.put("user",TLogInitializer.getUserNick());
                    jsonObject.put("deviceId",TLogInitializer.getUTDID());
                    jsonObject.put("taskId",taskId);
                    jsonObject.put("session",session);
                    startTaskQuery(context,jsonObject.toString());
                }
            }
        }
    }

    /**
     * Fetches the task named in requestData, hands it to CommandParser and then asks
     * scheduleTaskQuery to poll again.
     */
    public class TaskInfoQueryTask extends AsyncTask<String, Void, String> {
        Context context;

        @Override
        protected String doInBackground(String[] params) {
            return requestTaskInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleTaskInfo(result);
        }

        public TaskInfoQueryTask(Context context) {
            this.context = context;
        }

        protected String requestTaskInfo(String... requestData) {
            TriggerManager triggerUploadFileManager = TriggerManager.getInstance(context, TLogInitializer.getTTID());
            String version = TLogInitializer.getAppVersion();
            String appKey = TLogInitializer.getAppkey();
            // Only the first parameter is read; startTaskQuery always passes exactly one string.
            return triggerUploadFileManager.queryTaskInfo(version, appKey, requestData[0]);
        }

        /**
         * Builds the next poll's request from the current identity plus the taskId and session in
         * the result. A null result yields a request without taskId and session.
         */
        protected void handleTaskInfo(String result) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appKey", TLogInitializer.getAppkey());
                jsonObject.put("user", TLogInitializer.getUserNick());
                jsonObject.put("deviceId", TLogInitializer.getUTDID());
                if(null != result){
                    JSONObject result1 = JSON.parseObject(result);
                    String session = result1.getString("session");
                    // The raw result text goes to the parser with the channel "mtop", so any reply
                    // from the command would go through TriggerManager in sendResponse.
                    CommandParser.parseCommond(result,null,"mtop");
                    jsonObject.put("taskId",result1.getString("taskId"));
                    jsonObject.put("session",session);
                }
                // 判断是否为开始 REALTIME 的状态
                scheduleTaskQuery(context, jsonObject.toString());
            } catch (Exception e) {
                if(null != e){
                    e.printStackTrace();
                }
            }
        }

    }

}
