/*
 * Drives remote trace tasks for the logger through one shared instance. setTaskStatus decides
 * whether pulling is allowed, using a stored preference if one exists and the server value
 * otherwise. queryTraceStatus then sends app and device details in a background status query. Its
 * result is kept in mTraceStatusInfo and starts a background task-info query, whose response goes
 * to the command parser. In realtime mode each task-info result schedules the next query on a
 * main-looper handler until the status is stopped or removed. sendResponse routes replies either
 * through the remote-debug request or through the response handler registered with
 * TLogInitializer.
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
import com.taobao.tao.log.aop.AOPUtils;
import com.taobao.tao.log.query.RemoteDebugBusiness;
import com.taobao.tao.log.query.TaskStatusInfo;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 任务管理器
 * 
 */
public class TaskManager {

    private static final String TAG = TaskManager.class.getSimpleName();
    /**
     * Current trace status; null means no active trace. It is replaced when a new session arrives,
     * and cleared by removeTraceStatus, by a null status result, or by a poll that finds the
     * status stopped.
     */
    private TaskStatusInfo      mTraceStatusInfo;
    /**
     * Gate for queryTraceStatus; false until setTaskStatus sees "true".
     */
    private boolean             mTaskStatus      = false;
    /**
     * Ensures at most one status query per cycle: set when a query starts and reset only by
     * cleanTraceStatusFlag.
     */
    private boolean             mHasTraceStatus  = false;
    /**
     * Main-looper handler used for realtime polling. It is created lazily when a status parses and
     * set to null when a status query returns null, and polling is skipped while it is null.
     */
    private Handler             mHandler;

    private TaskManager() {

    }

    /**
     * Holder class, so the instance is built on the first getInstance call through class
     * initialization.
     */
    private static class SingletonHolder {

        private final static TaskManager INSTANCE = new TaskManager();
    }

    public static TaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置任务状态
     * 
     * @param applicationContext
     * @param value
     */
    public void setTaskStatus(Context applicationContext, String value) {
        // An empty value or null context leaves the previous status untouched.
        if (TextUtils.isEmpty(value) || applicationContext == null) {
            return;
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // A stored "tlog_pull" preference overrides the server value. Any stored string other than
        // "true" or "false" leaves mTaskStatus unchanged, e.g. "yes".
        if (preference.contains("tlog_pull")) { // 以客户设置为优先
            String s = preference.getString("tlog_pull", "false");
            if ("true".equals(s)) {
                mTaskStatus = true;
            } else if ("false".equals(s)) {
                mTaskStatus = false;
            }
        } else { // 以后台设置为准
            // The server value follows the same rule: only exact "true" or "false" changes the
            // status.
            if ("true".equals(value)) {
                mTaskStatus = true;
            } else if ("false".equals(value)) {
                mTaskStatus = false;
            }
        }

    }

    /**
     * 查询追踪状态
     * 
     * @param context
     */
    public void queryTraceStatus(Context context) {
        // A query runs only when pulling is enabled and no query has started since the last
        // cleanTraceStatusFlag call.
        if (mTaskStatus) {
            if (!mHasTraceStatus) {
                Log.i(TAG, "queryTraceStatus sucessed!");
                mHasTraceStatus = true;
                // Runs the network call on an AsyncTask; the result is handled in
                // QueryTraceStatus.onPostExecute.
                new QueryTraceStatus(context).execute();
            }
        } else {
            Log.i(TAG, "queryTraceStatus failed!");

        }
    }

    /**
     * 清除追踪状态标记
     */
    public void cleanTraceStatusFlag() {
        Log.i(TAG, "clean TraceStatusFlag");
        mHasTraceStatus = false;
    }

    /**
     * 查询任务信息
     * 
     * @param context
     * @param data
     */
    private void queryTaskInfo(Context context, String data) {
        // data is a JSON string with appKey, user, deviceId and, when known, taskId and session.
        new QueryTaskInfo(context).execute(data);
    }

    /**
     * 发送响应结果
     * 
     * @param appContext
     * @param taskId
     * @param type
     * @param data
     * @param session
     */
    public void sendResponse(Context appContext, String taskId, String type, JSONObject data, String session) {
        // Type "mtop" sends the serialized data through the remote-debug request, whose listener
        // only logs. Any other type goes to the registered response handler, and is dropped if
        // none is registered.
        if (type != null && type.equals("mtop")) {
            RemoteDebugBusiness business = RemoteDebugBusiness.getInstance(appContext, TLogInitializer.getTTID());
            business.responseTask(TLogInitializer.getAppVersion(), TLogInitializer.getAppkey(), data.toString(), new MtopResponseListener());
        } else {
            if (TLogInitializer.getTLogResponse() != null) {
                TLogInitializer.getTLogResponse().sendResponse(appContext, taskId, type, data, session);
            }
        }

    }

    /**
     * 开启轮询
     * 
     * @param context
     * @param data
     */
    private void pollGetTask(final Context context, final String data) {
        // Only realtime mode polls; other modes stop after one task-info query.
        if (mTraceStatusInfo != null && mTraceStatusInfo.getTraceMode() == TaskStatusInfo.TraceMode.REALTIME) {
            if (mHandler != null) {
                // The delay is the strategy's queryFrequency in seconds, e.g. 5 gives 5000 ms. The
                // status is checked again when the runnable fires, because it may have been
                // removed or stopped in the meantime; a stopped status is cleared, which ends the
                // loop.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mTraceStatusInfo != null && !mTraceStatusInfo.isStop()) {
                            // 轮询
                            queryTaskInfo(context, data);
                        } else {
                            mTraceStatusInfo = null;
                        }
                    }
                }, mTraceStatusInfo.getStrategy().queryFrequency * 1000);
            }

        }
    }

    /**
     * 轮询查询任务返回值转换为TaskStatusInfo
     * 
     * @param jsonData
     * @return
     */
    private TaskStatusInfo dealTraceStatus(String jsonData) {
        // An empty string or a JSON text that parses to null gives null.
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        JSONObject json = JSON.parseObject(jsonData);
        if (json == null) {
            return null;
        } else {
            return dealTraceStatus(json);
        }
    }

    /**
     * 轮询查询任务返回值转换为TaskStatusInfo
     * 
     * @param jsonObject
     * @return
     */
    private TaskStatusInfo dealTraceStatus(JSONObject jsonObject) {
        // Any exception from makeInfo yields null instead of propagating.
        if (jsonObject != null) {
            try {
                TaskStatusInfo info = TaskStatusInfo.makeInfo(jsonObject);
                if (info != null) {
                    // The polling handler is created here on the first successful parse, so
                    // polling can start only after a status has parsed.
                    if (mHandler == null) {
                        mHandler = new Handler(Looper.getMainLooper());
                    }
                    return info;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 删除追踪状态
     */
    public void removeTraceStatus() {
        // A pending poll then sees null and does not query again.
        mTraceStatusInfo = null;
    }

    /**
     * 获取追踪状态参数
     * 
     * @param context
     * @return
     */
    private JSONObject getTraceStatusData(Context context) {
        // Builds the status request. Most entries are wrapped as {"value": ..., "timestamp": now};
        // rom, network and carrier carry only a value. The osVersion entry holds the release
        // string and an extension flag from isSupportAOP, which may spawn a process, so this runs
        // on the background thread.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appKey", TLogInitializer.getAppkey());
        jsonObject.put("appVersion", TLogInitializer.getAppVersion());

        JSONObject data = new JSONObject();
        data.put("value", TLogInitializer.getUserNick());
        data.put("timestamp", System.currentTimeMillis());
        jsonObject.put("userInfo", data);

        JSONObject data01 = new JSONObject();
        data01.put("value", TLogInitializer.getUTDID());
        data01.put("timestamp", System.currentTimeMillis());
        jsonObject.put("deviceId", data01);

        JSONObject data02 = new JSONObject();
        data02.put("value", Build.MODEL);
        data02.put("timestamp", System.currentTimeMillis());
        jsonObject.put("model", data02);

        JSONObject data03 = new JSONObject();
        data03.put("value", Build.BRAND);
        data03.put("timestamp", System.currentTimeMillis());
        jsonObject.put("brand", data03);

        JSONObject data04 = new JSONObject();
        data04.put("value", Build.MANUFACTURER);
        jsonObject.put("rom", data04);

        JSONObject data05 = new JSONObject();
        data05.put("osVersion", Build.VERSION.RELEASE);
        data05.put("extension", AOPUtils.isSupportAOP());
        jsonObject.put("osVersion", data05);

        JSONObject data06 = new JSONObject();
        data06.put("value", TLogUtils.getNetWorkType(context));
        jsonObject.put("network", data06);

        JSONObject data07 = new JSONObject();
        data07.put("value", TLogUtils.getCarrier(context));
        jsonObject.put("carrier", data07);

        JSONObject data08 = new JSONObject();
        String http = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(http)) {
            data08.put("value", false);
        } else {
            data08.put("value", true);
        }
        return jsonObject;
    }

    /**
     * 查询任务信息
     */
    public class QueryTaskInfo extends AsyncTask<String, Void, String> {

        Context mContext;

        public QueryTaskInfo(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. params[0] is the payload built by the caller, and the
            // returned string may be null.
            return RemoteDebugBusiness.getInstance(mContext, TLogInitializer.getTTID()).queryTaskInfo(TLogInitializer.getAppVersion(),
                                                                                                      TLogInitializer.getAppkey(),
                                                                                                      params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Builds the next poll payload from the device identity. When a result exists, its
            // session and taskId are copied in and the result is dispatched to the command parser
            // as an "mtop" command. A null result still schedules a poll, but without taskId or
            // session. Any exception while parsing skips scheduling the next poll.
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("appKey", TLogInitializer.getAppkey());
                jObject.put("user", TLogInitializer.getUserNick());
                jObject.put("deviceId", TLogInitializer.getUTDID());

                String session = null;
                if (result != null) {
                    JSONObject jsonObjectR = JSON.parseObject(result);
                    session = jsonObjectR.getString("session");
                    TLogCommandPareser.parseCommond(result, null, "mtop");
                    jObject.put("taskId", jsonObjectR.getString("taskId"));
                    jObject.put("session", session);
                }
                pollGetTask(mContext, jObject.toString());
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查询追踪状态
     */
    public class QueryTraceStatus extends AsyncTask<Void, Void, String> {

        Context mContext;

        public QueryTraceStatus(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The status payload is assembled on this background thread.
            return RemoteDebugBusiness.getInstance(mContext, TLogInitializer.getTTID()).queryTraceStatusInfo(TLogInitializer.getAppVersion(),
                                                                                                             TLogInitializer.getAppkey(),
                                                                                                             getTraceStatusData(mContext).toString());
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result clears both the status and the handler, so realtime polling stays off
            // until a later status parses.
            if (result != null) {
                TaskStatusInfo info = dealTraceStatus(result);
                if (info != null) {
                    // If both sessions are non-null and equal, this returns early, so a repeated
                    // status for an ongoing session starts no second task query. A different or
                    // missing session replaces the stored status.
                    if (mTraceStatusInfo == null) {
                        mTraceStatusInfo = info;
                    } else {
                        // 需要判断session值，如果相同，则不重复执行
                        String session = mTraceStatusInfo.getSession();
                        String iSession = info.getSession();
                        if (session != null && iSession != null && session.equals(iSession)) {
                            return;
                        } else {
                            mTraceStatusInfo = info;
                        }
                    }
                    // OTHERS mode stores the status but queries no task; the other modes start a
                    // task-info query with the identity, taskId and session.
                    if (mTraceStatusInfo.getStrategy().type != TaskStatusInfo.TraceMode.OTHERS) {
                        // 返回值有效
                        if (info != null) {
                            // 调用查询任务信息
                            String taskId = info.getTaskId();
                            String session = info.getSession();
                            JSONObject jObject = new JSONObject();
                            jObject.put("appKey", TLogInitializer.getAppkey());
                            jObject.put("user", TLogInitializer.getUserNick());
                            jObject.put("deviceId", TLogInitializer.getUTDID());
                            jObject.put("taskId", taskId);
                            jObject.put("session", session);
                            queryTaskInfo(mContext, jObject.toString());
                        }
                    }
                }

            } else {
                mTraceStatusInfo = null;
                mHandler = null;
            }
        }
    }

    public class MtopResponseListener implements MtopCallback.MtopFinishListener {

        @Override
        public void onFinished(MtopFinishEvent finishEvent, Object arg1) {
            // Successful bodies are logged, decoded with the default charset. Session expiry is
            // logged. System, network, expiry, 41x, lock and SDK errors are ignored, and anything
            // else is logged as a service error.
            MtopResponse response = finishEvent.getMtopResponse();
            if (response.isApiSuccess()) {
                Log.i(TAG, new String(response.getBytedata()));
            } else if (response.isSessionInvalid()) {
                Log.i(TAG, "session 失效");
            } else if (response.isSystemError() || response.isNetworkError() || response.isExpiredRequest() || response.is41XResult()
                       || response.isApiLockedResult() || response.isMtopSdkError()) {

            } else {
                Log.i(TAG, "muto-remote 服务出现错误");
            }
        }
    }

}
