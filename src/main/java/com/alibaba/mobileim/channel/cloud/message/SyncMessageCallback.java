/*
 * Base class for loading cloud-stored messages over the TCP channel, with a 60-second deadline and
 * limited retries. request starts the timer on the main looper, then internalRequest lets the
 * subclass send either its fast sync or its verified sync. The reply JSON returns through
 * onSuccess to parseCloudResponse, which turns it into IMsg lists via convertMessages. Server
 * error codes go through reponseError, which may resend the query, clear a bad page key or ask for
 * the roaming state through openSyncState, whose reply lands in parseResult. Success and error
 * reports check isTimeOut first and cancel the timer, so a reply that arrives after the timeout is
 * dropped.
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.common.CloudRequestCallback;
import com.alibaba.mobileim.channel.cloud.common.CloudTcpChannelSocket;
import com.alibaba.mobileim.channel.cloud.itf.CloudGetQStatRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isNeedVerify 说明：
 * 1.isNeedVerify=false 时使用 syncFastMessages 加载消息
 * 2.isNeedVerify=true 时使用 syncMessages 加载消息
 * 3.如果收到漫游未开启，会重新开启漫游
 */
abstract class SyncMessageCallback extends CloudRequestCallback {
    /**
     * Set on the first 50006 or 51005 reply so that the state query is retried only once; a second
     * such reply ends with error 6.
     */
    private volatile boolean isParamErrorNotFirst;
    /**
     * 用于判断时间是否超时，在用户调用到itf时，也就是request方法，设置超时时间
     * 如果超时了，不能继续执行
     * 在onsuccess和onerror等回调中，也要先判断这个变量，如果超时，不能继续执行
     */
    protected volatile boolean isTimeOut;
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread whichever thread
     * called request.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Marks the load as timed out and reports error 9, after which later replies find isTimeOut
     * set and are ignored. It does not run if a success or error path has already removed it.
     */
    private Runnable mTimeOunt=new Runnable() {
        @Override
        public void run() {
            isTimeOut=true;
            if (mCallback!=null) {
                mCallback.onError(9/*超时*/,"");
            }
        }
    };

    /**
     * Receives the reply to the roaming-state query sent by openSyncState and passes the JSON text
     * to parseResult. Its errors go through the outer onError, so they also respect the timeout.
     */
    private IWxCallback mGetSyncStateCallback=new IWxCallback(){

        @Override
        public void onSuccess(Object... result) {
            if (result==null || result.length!=1) {
                onError(11,"");
                return;
            }
            String response = (String) result[0];

            if (response != null) {
                parseResult(response.getBytes());
            } else {
                onError(11,"");
            }
        }

        @Override
        public void onError(int code, String info) {
            SyncMessageCallback.this.onError(code, info);
        }

        @Override
        public void onProgress(int progress) {
            if (mCallback!=null) {
                mCallback.onProgress(progress);
            }
        }
    };
    /**是否需要校验密码**/
    private boolean mNeedVerify;
    /**
     * Both times are in seconds: validTimeZone multiplies mEndTime by 1000 to compare it with the
     * millisecond server time.
     */
    protected long mStartTime;
    protected long mEndTime;
    /**
     * Page size. A page with fewer messages than this and a non-empty next key triggers one extra
     * load.
     */
    protected int mCount;
    /**
     * Page key sent by the subclass. It is cleared after a 50025 reply and replaced by the
     * server's next key on the single extra load.
     */
    protected String mNextKey;
    /**
     * Limits the 50025 recovery to one retry.
     */
    private boolean retryForInvalidNextkey = false;
    /**
     * Limits the extra load for a short page to the first time; later short pages only raise a
     * monitor alarm.
     */
    private boolean isFirstRetryGetMoreMessage = true;

    SyncMessageCallback(EgoAccount account, int appId, IWxCallback callback, long startTime, long endTime,
                        int count, String key, boolean verifyEnable) {
        super(account, appId, callback);
        mStartTime = startTime;
        mEndTime = endTime;
        mNeedVerify = verifyEnable;
        mCount = count;
        mNextKey = key;
    }

    @Override
    public void onError(int code, String info) {
        // After a timeout the caller already has error 9, so later errors are dropped. Otherwise
        // the pending timer is cancelled so it cannot send a second report.
        if (!isTimeOut) {
            handler.removeCallbacks(mTimeOunt);
            if (mCallback!=null) {
                mCallback.onError(code, info);
            }
        }
    }
    /**
     * 异步发送请求，并开始超时计时
     */
    @Override
    public void request() {
        // The 60,000 ms timer is posted before the request starts. A failure reported
        // synchronously inside super.request therefore finds it pending and can cancel it.
        handler.postDelayed(mTimeOunt,60*1000);
        super.request();
    }
    @Override
    protected void internalRequest() {
        if (!isTimeOut) {
            if (!mNeedVerify) {
                syncFastMessages();
            } else {
                try {
                    // An exception here is only logged, and syncMessages still runs.
                    mSyncEnv.isCloudOpened();
                } catch (Exception e) {
                    WxLog.e("WxException", e.getMessage(), e);
                }
                syncMessages();
            }
        }
    }

    protected abstract List<IMsg> convertMessages(JSONObject result);

    protected abstract void syncMessages();

    protected abstract void syncFastMessages();

    private void openSyncState(boolean updateBtime) {
        if (!isTimeOut) {
            CloudGetQStatRequest request = new CloudGetQStatRequest();
            String actor = getActor();
            // Server time in seconds, used both for the now field and in the token hash.
            long now = mEgoAccount.getServerTime() / 1000;

            request.addActor(actor);
            request.addNow(now);
            try {
                request.addToken(mSyncEnv.getCloudToken(), now, actor);
                request.addKey(mSyncEnv.getCloudUniqKey());
            } catch (Exception e) {
                WxLog.e("WxException", e.getMessage(), e);
            }
            WxLog.e("CloudMessageLoadManager", "SyncMessageCallback openSyncState --" + request.getRequestParamForTcpChannel());
            // Sent as command 8194 with mGetSyncStateCallback, so the reply goes to parseResult
            // rather than to this object's onSuccess.
            CloudTcpChannelSocket.request(mEgoAccount, mGetSyncStateCallback, 8194, request.getRequestParamForTcpChannel());
        }
    }

    @Override
    public void onSuccess(Object... result) {
        // Expects exactly one element, the JSON reply text; any other shape is error 11.
        if (result == null || result.length != 1) {
            onError(11, "");
            return;
        }
        String response = (String) result[0];
        WxLog.v("CloudMessageLoadManager", "获取漫游消息成功，msgs = " + response);
        if (response != null) {
            parseCloudResponse(response);
        } else {
            WxLog.d("CloudRequestCallback", response);
            onError(11, "");
        }
    }

    private void parseResult(byte[] response) {
        // Decodes with the platform default charset, the same one getBytes used in
        // mGetSyncStateCallback.
        String responseText = new String(response);

        WxLog.v("CloudRequestCallback", "dev.alias " + responseText);

        if (responseText != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                if (jsonObject != null) {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String stat = result.getString("stat");
                        long btime = result.getLong("btime");

                        // A stat of "0" clears the open flag, and the caller gets error 4.
                        if ("0".equals(stat)) {
                            try {
                                mSyncEnv.setCloudIsOpened(false);
                            } catch (Exception e) {
                                WxLog.e("WxException", e.getMessage(), e);
                            }
                            onError(4, "漫游未开启，请开启漫游");
                            return;
                        }
                        if ("1".equals(stat)) {
                            try {
                                mSyncEnv.setCloudIsOpened(true);
                                mSyncEnv.setCloudGetQStatBTime(btime);
                            } catch (Exception e) {
                                WxLog.e("WxException", e.getMessage(), e);
                            }

                            // The server's btime becomes the end of the range. If that is not
                            // earlier than the start, there is nothing to load and the caller gets
                            // an empty list. For example, a start of 200 with btime 250 finishes
                            // empty, while btime 150 continues with syncMessages.
                            mEndTime = Long.valueOf(btime);

                            if (mEndTime >= mStartTime) {
                                if (!isTimeOut) {
                                    handler.removeCallbacks(mTimeOunt);
                                    if (mCallback!=null) {
                                        mCallback.onSuccess(new ArrayList<Object>());
                                    }
                                }
                                return;
                            }
                            syncMessages();
                            return;
                        }
                    } else {
                        // Codes that reponseError handles end here. Other codes are reported to
                        // monitoring when mAppId is 2 and then fall through to error 0.
                        if (reponseError(code)){
                            return;
                        }else{
                            if (mAppId == 2) {
                                TBS.Ext.commitEvent(24207, 0, responseText, "0");
                            }
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        // Reached for a stat other than "0" or "1", for an unhandled error code, or for unparsable
        // JSON, whose exception is swallowed above.
        onError(0, "");
    }

    /**
     * 不应被调用，DEBUG 模式下直接抛出异常
     */
    private void verifyPassword() {
        // Outside DEBUG this does nothing, and reponseError still returns true for 51002.
        if (IMChannel.DEBUG) {
            throw new WXRuntimeException("can't be called，如果调用到了，请联系@张三");
        }
    }

    /**
     * 处理错误码
     * @param code
     * @return true 处理了该异常，false未处理
     */
    private boolean reponseError(int code) {
        // A return of true means the code was dealt with by a retry, a state query or a report,
        // and the caller then stops. Only an unrecognised code, or a repeated 50025, returns
        // false.
        boolean ret = true;
        if (code == 51002) {//漫游密码失效
            verifyPassword();
        } else if (code == 51004) {//漫游未开启时，重新开启
            openSyncState(true);
        } else if (code == 51000) {//初次上线没有密码,当作加载完成
            if (!isTimeOut) {
                handler.removeCallbacks(mTimeOunt);
                if (mCallback!=null) {
                    // Delivered in the same two-argument shape as a normal page, with both the
                    // list and the next key null.
                    mCallback.onSuccess(null, null);
                }
            }
        } else {
            // On the first 50025, mNextKey is cleared so the reload starts without a page key; a
            // second 50025 returns false.
            if (code == 50025 && !retryForInvalidNextkey) {
                //nextKey 无效时清空后重新加载，只重试一次
                mNextKey = null;
                retryForInvalidNextkey = true;
                syncMessages();
            } else {
                ret = false;
            }
        }
        return ret;
    }

    protected void parseCloudResponse(String response) {
        if (response != null) {
            try {
                WxLog.v("CloudRequestCallback", "dev.alias BinaryLogResponse " + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null) {
                    int code = jsonObject.getInt("code");
                    WxLog.e("CloudMessageLoader", "response code " + code);
                    if (code == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            //下一页的key可能为 next_key 或 nextKey
                            String nextKey = null;
                            // next_key is used when both keys are present.
                            if (result.has("next_key")) {
                                nextKey = result.getString("next_key");
                            } else if (result.has("nextKey")) {
                                nextKey = result.getString("nextKey");
                            }
                            List<IMsg> messages = convertMessages(result);
                            // convertMessages runs even after the timer has fired; its result is
                            // then discarded without any report.
                            if (isTimeOut) {
                                return;
                            }
                            handler.removeCallbacks(mTimeOunt);
                            if (mCallback!=null) {
                                // The caller may receive onSuccess more than once: first for this
                                // page, and again if the short-page reload below succeeds.
                                mCallback.onSuccess(messages, nextKey);
                            }

                            // With mCount 20, a page of 12 messages with next key "k" is delivered
                            // first. mNextKey then becomes "k" and syncMessages runs once more. A
                            // null list or an empty key skips this step.
                            if (!TextUtils.isEmpty(nextKey) && messages != null && messages.size() < mCount) {
                                if (isFirstRetryGetMoreMessage) {
                                    WxLog.e("CloudMessageLoadManager", "reload message  next key is " + mNextKey);
                                    mNextKey = nextKey;
                                    syncMessages();
                                    isFirstRetryGetMoreMessage = false;
                                } else {
                                    AppMonitorWrapper.alarmCommitFail("MSsg", "重构漫游", "消息数量不够，重新加载", String.valueOf(2),
                                            mEgoAccount.getAccount() + " " + mEgoAccount.getID() + " " + nextKey);
                                }
                            }

                            return;
                        }
                    }else {
                        if (reponseError(code)) {
                            return;
                        } else if (code==50006 || code==51005) {
                            //参数错误/服务忙时，重新开启漫游，只重试一次
                            if(!isParamErrorNotFirst) {
                                isParamErrorNotFirst=true;
                                WxLog.e("CloudMessageLoadManager", "SyncMessageCallback retry openSyncState");
                                openSyncState(true);
                            }else{
                                onError(6, "");
                            }
                            return;
                        }
                        
                        // Any other error code is reported to monitoring when mAppId is 2 and then
                        // ends as error 254 below.
                        if (mAppId == 2) {
                            TBS.Ext.commitEvent(24207, 0, response, "0");
                        }
                    }
                }
            } catch (JSONException e) {
            	WxLog.e("WxException", e.getMessage(), e);
                if (!TextUtils.isEmpty(response) && mAppId == 2) {
                    TBS.Ext.commitEvent(24207, 0, response, "0");
                }
            } catch (Exception e) {
            	WxLog.e("WxException", e.getMessage(), e);
                if (!TextUtils.isEmpty(response) && mAppId == 2) {
                    TBS.Ext.commitEvent(24207, 0, response, "0");
                }
            }
        }

        // Reached for an unhandled nonzero code or for any exception while parsing or converting,
        // including a missing result object.
        onError(254, "");

    }

    /**
     * Clamps the end time to no more than 30 days (2,592,000 s) before server time, then returns
     * true when the end is earlier than the start. For example, with server time 5,000,000,000 ms
     * and mEndTime 1,000,000 s, the limit 2,408,000,000 ms exceeds 1,000,000,000 ms, so mEndTime
     * becomes 2,408,000. With mStartTime 3,000,000 the method then returns true.
     */
    protected boolean validTimeZone() {
        long serverTime = mEgoAccount.getServerTime();
        if (serverTime - 30 * 24 * 60 * 60 * 1000L > mEndTime * 1000L) {
            mEndTime = mEgoAccount.getServerTime() / 1000 - 30 * 24 * 60 * 60L;
        }
        return mEndTime < mStartTime;
    }
}
