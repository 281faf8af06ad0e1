/*
 * Handles the SPDY events of a single request: session connect and failure, response headers, body
 * chunks, data completion and stream close. Events arrive directly from the SPDY library or
 * through onSessionCallback, and each is checked against the current requestId so that stale
 * streams are ignored. Per attempt it records statistics, collects and un-gzips the body, and on
 * errors chooses to finish, retry or ask the RequestCallback to degrade. The shared finished flag
 * makes later events no-ops, and sendOnFinishCallback delivers onFinish at most once under lock.
 * start must run with a requestId before any event matches; retry and redirect clear that id, and
 * subclasses supply the five abstract hooks.
 */
package anetwork.channel.anet;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.entity.RequestCallback;
import anetwork.channel.entity.RequestEntity;
import anetwork.channel.task.CheckTask;
import anetwork.channel.task.TaskScheduler;
import anetwork.channel.http.NetworkStatusHelper;
import anetwork.channel.http.NetworkStatusHelper.NetworkStatus;
import anetwork.channel.ssl.ICertificationValidate;
import anetwork.channel.statist.RequestStatistic;
import anetwork.channel.statist.StatistArgs;
import anetwork.channel.statist.StatisticsReporter;
import anetwork.channel.cache.DefaultPortCache;
import anetwork.channel.degrade.policy.DegradePolicy;
import anetwork.channel.util.ByteArrayData;
import anetwork.channel.util.HttpUtils;
import anetwork.channel.util.SpdyByteArrayData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.util.TBSdkLog.LogEnable;
import mtopsdk.common.ut.commit.UtCommitter;

import org.android.spdy.SpdyByteArray;
import org.android.spdy.SpdySession;
import org.android.spdy.Spdycb;
import org.android.spdy.SuperviseConnectInfo;
import org.android.spdy.SuperviseData;

/**
 * Spdy回调监听
 */
public abstract class ACallback implements ISessionCallback, ICertificationValidate,
                                Spdycb {
    private static final String TAG = "ANet.ACallback";
    /**
     * Stream id taken from the response headers callback; reset to 0 on retry or redirect.
     */
    protected long streamId = 0;
    protected SpdySession session;
    /**
     * Stays -1 until response headers are parsed; resetState sets it to 0 rather than back to -1.
     */
    protected int bodyLength = -1;
    private boolean gzipEncoded = false;
    protected RequestCallback callback;
    protected RequestEntity request;
    /**
     * Buffers gzip-encoded chunks until the final chunk arrives, then is closed and set to null.
     */
    private ByteArrayOutputStream tmpStream;
    /**
     * Serialises the check-and-set of finished inside sendOnFinishCallback.
     */
    protected Object lock = new Object();
    protected RequestStatistic statistic;
    /**
     * Count of body pieces handed to the callbacks, so the first delivered piece has index 1.
     */
    private int dataIndex;
    /**
     * Once true, the data, response and close handlers ignore their event. It is set by
     * sendOnFinishCallback, by a successful degrade, or by a degrade after a timeout.
     */
    private volatile Boolean finished = false;
    /**
     * Holds the HTTP status parsed from the headers, or an internal negative code such as -5, -9,
     * -10, -11 or -13 when the request fails.
     */
    protected int statusCode = -1;
    public long startReqTime = 0;
    //加锁，防止重试时多线程访问session
    public Object mSessionLock = new Object();
    public CheckTask mCheckTask;
    // requestId
    protected Object requestId = null;
    private ByteArrayOutputStream traceStream = null;


    /**
     * finsh ends the request with the current status. degrade asks the callback to fall back to
     * another channel. retry resends when the request allows it.
     */
    enum ErrorType {
        finsh, degrade, retry
    }

    public ACallback() {
        // Scheduled by start only for mtop hosts; when it fires it is handled as a 20-second
        // timeout.
        this.mCheckTask = new CheckTask(new Runnable() {
            @Override
            public void run() {
                String timeout = "20S";
                handleTimeout(timeout);
            }
        });
    }
    /**
     * Only a non-null connect info is recorded, as connect time plus handshake time. For a non-SSL
     * request it also caches the port used for the host IP.
     */
    public synchronized void spdySessionConnectCB(SpdySession session, SuperviseConnectInfo superviseConnectInfo) {
        String seqNo = getSeqNo();
        TBSdkLog.i(TAG, seqNo, "[spdySessionConnectCB]");
        long callback_start = System.currentTimeMillis();
        if (superviseConnectInfo != null) {
            statistic.onConnected();
            statistic.onSessionConnected(superviseConnectInfo.connectTime + superviseConnectInfo.handshakeTime);
            StatisticsReporter.onSessionConnect(session, request.getHost(), request.getPort());
            
            if (!request.isSsl()) {//是http连接设置IP缓存
                DefaultPortCache.setDefaultPort(request.getHostIp(), request.getIntPort());
            }
        }

        if (TBSdkLog.isLogEnable(LogEnable.DebugEnable)) {
            long callback_end = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder(100);
            sb.append("[spdySessionConnectCB]");
            sb.append("-time=").append(callback_start - startReqTime).append(";");
            sb.append("    doCallbackTime=").append(callback_end - callback_start).append(";");
            sb.append("    ");
            if (superviseConnectInfo != null) {
                sb.append("connect_time=").append(superviseConnectInfo.connectTime).append(";");
            }
            sb.append("session=").append(session);
            TBSdkLog.d(TAG, seqNo, sb.toString());
        }
    }

    public synchronized void spdyPingRecvCallback(SpdySession session, long pingData, Object userData) {
        if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
            TBSdkLog.i(TAG, getSeqNo(), "[spdyPingRecvCallback]");
        }
    }

    /**
     * Commits one exception event carrying the error code, host, IP and port.
     */
    private void reportSessionError(int code, String host, String ip, String port) {
        Map<String, String> paramMap =
                StatistArgs.getArgsMap("spdy session failed error."/*errorInfo*/, null, request);
        paramMap.put("ip", ip);
        paramMap.put("port", port);
        UtCommitter.commit("Page_Net_Exception", 65114, code, "nw", host, paramMap);
    }

    public synchronized void spdySessionFailedError(SpdySession session, int errorCode,
                                                    Object rid) {
        if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
            TBSdkLog.i(TAG, getSeqNo(), "[spdySessionFailedError] ERROR:" + errorCode);
        }
        // The session is dropped and the timer cancelled even when the request has already
        // finished.
        clearSession();
        mCheckTask.cancel();
        reportSessionError(errorCode, request.getHost(), request.getHostIp(), request.getPort());

        if (!finished) {
            this.statistic.onSessionClosed("" + errorCode);//连接已经关闭
            // -11 is the status kept if no later branch replaces it.
            this.statusCode = -11;
            // With no network there is no point retrying or degrading, so the request fails at
            // once.
            if (NetworkStatusHelper.getStatus() == NetworkStatus.NO) {
                onSessionFailed(errorCode);
                sendOnFinishCallback(statusCode);
            } else {
                ErrorType error_type = parseErrorType(errorCode);
                // Statistics are written back to the request before a degrade or retry so that the
                // follow-up attempt carries them.
                request.writeBackStaticsState(statistic.getStatisticData());
                // Degrade is tried for degrade-type errors, and for retry-type errors when the
                // request forbids retries. If onDegrade accepts, finished is set and this callback
                // sends no onFinish.
                if ((error_type == ErrorType.degrade || (error_type == ErrorType.retry && !request
                        .isAllowRetry())) && this.callback.onDegrade(errorCode, request.getHost(), request.getHostIp(),
                        request.getIntPort())) {
                    if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
                        TBSdkLog.i(TAG, "[spdySessionFailedError]degrade successfully.");
                    }
                    finished = true;
                    statistic.onDegrade();
                } else if ((error_type == ErrorType.degrade
                        || error_type == ErrorType.retry) && request.isAllowRetry()) {
                    if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
                        TBSdkLog.i(TAG, "[spdySessionFailedError]degrade fail. retry");
                    }
                    retry();
                } else {
                    onSessionFailed(errorCode);
                    if (errorCode == -2035) {
                        this.statusCode = -13;
                    } else if (errorCode == -2005) {
                        this.statusCode = -5;
                    }
                    sendOnFinishCallback(statusCode);
                }
            }
        }
    }

    @Override
    public void onSessionCallback(ASessionCallbackParam param) {
        if (param == null) {
            return;
        }
        if (param.f == ASessionCallbackParam.MethodID.SPDYPINGRECVCALLBACK) {
            this.spdyPingRecvCallback(param.a, param.b, param.c);
        } else if (param.f == ASessionCallbackParam.MethodID.SPDYSESSIONCONNECTCB) {
            this.spdySessionConnectCB(param.a, param.d);
        } else if (param.f == ASessionCallbackParam.MethodID.SPDYSESSIONFAILEDERROR) {
            this.spdySessionFailedError(param.a, param.e, param.c);
        }
    }

    @Override
    public synchronized void spdyDataSendCallback(SpdySession session, boolean bSuccess,
                                                  long userData, int totalSize, Object rid) {
        // Upload completion is recorded only for the matching, unfinished request.
        if (isRequestMatch(rid)) {
            if (!finished) {
                this.statistic.onPosted();
            }
        }
    }

    @Override
    public synchronized void spdyOnStreamResponse(SpdySession session, long streamId,
                                                  Map<String, List<String>> headers, Object rid) {
        String seqNo = getSeqNo();
        if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
            TBSdkLog.i(TAG, seqNo, "[spdyOnStreamResponse]headers：" + headers);
        }
        if (isRequestMatch(rid)) {
            boolean is_redirect = false;
            // The timeout is cancelled on any matching response, even one for a request that has
            // already finished.
            mCheckTask.cancel();
            if (finished) return;
            statusCode = HttpHelper.parseStatusCode(headers);
            URL redirect_url = HttpHelper.tryGetRedirectLocation(request, statusCode, headers);
            statistic.onTraceResponse(statusCode, headers);

            if (redirect_url != null) {
                is_redirect = true;
                // The request stays on SPDY only if the redirect keeps the original scheme and the
                // policy does not demand a degrade. For example, https redirecting to http changes
                // the scheme and takes the degrade path.
                boolean bRedicectScheme =
                        redirect_url.getProtocol().equalsIgnoreCase(
                                request.getOrigUrl().getProtocol());
                boolean bNeedDegrade = DegradePolicy.isSpdyNeedDegrade(redirect_url,
                        HttpUtils.isHttpsUrl(request.getOrigUrl().toString()));
                // The request is pointed at the new URL before either path runs, so both the SPDY
                // redirect and the degraded redirect use it.
                request.updateRequest(redirect_url);
                if (!bNeedDegrade && bRedicectScheme) {
                    redirect();
                } else {
                    // The redirect is handed back to the callback, so this instance marks itself
                    // finished and sends no onFinish.
                    finished = true;
                    request.increaseRedirectTime();
                    request.writeBackStaticsState(statistic.getStatisticData());
                    callback.onDegradeRedirect();
                    if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
                        TBSdkLog.i(TAG, seqNo, "[spdyOnStreamResponse]使用http协议跳转:"
                                                + request.getCurrentRedirectTimes());
                    }
                }
            }
            // For a final response, the body length, gzip flag and cookies are captured before
            // notifying. The RequestCallback is notified first, then the subclass hook.
            if (!is_redirect) {
                this.bodyLength = HttpHelper.parseBodyLength(headers);
                gzipEncoded = HttpHelper.parseContentEncoding(headers);
                this.streamId = streamId;
                HttpHelper.storeCookies(request.getOrigUrl().toString(), headers, seqNo);

                statistic.onResponseCode(statusCode, headers);
                this.callback.onResponseCode(statusCode, headers);
                onResponseCode(statusCode, headers);
            }
        }
    }

    // bFin如果是false,说明这个chunk之后还有数据，如果是true,则表示下一次不再有数据。
    @Override
    public synchronized void spdyDataChunkRecvCB(SpdySession session, boolean bFin,
                                                 long streamId, SpdyByteArray chunk, Object rid) {
        // For gzip bodies the chunks are buffered and, at the final chunk, un-zipped and delivered
        // as one piece. Other bodies are delivered chunk by chunk.
        String seqNo = getSeqNo();
        if (TBSdkLog.isLogEnable(LogEnable.DebugEnable)) {
            StringBuilder sb = new StringBuilder("[spdyDataChunkRecvCB]");
            sb.append("streamId=").append(streamId);
            sb.append(";len=").append(chunk.getDataLength());
            sb.append(";fin=").append(bFin);
            sb.append(";bGzip=").append(gzipEncoded);
            sb.append(";index=").append(dataIndex);
            sb.append(";").append(System.getProperty("line.separator"));
            if (chunk.getByteArray() != null) {
                sb.append("data=").append(new String(chunk.getByteArray(), 0, chunk.getDataLength()));
            } else {
                sb.append("data=null");
            }
            TBSdkLog.d(TAG, seqNo, sb.toString());
        }
        if (isRequestMatch(rid)) {
            //当前请求已经完成，则这里不再处理chunk数据
            if (finished) return;
            // With gzip, dataIndex stays 0 until the final chunk. The tmpStream null check
            // therefore limits first-data statistics and trace creation to the first buffered
            // chunk.
            if (dataIndex == 0 && (!gzipEncoded || tmpStream == null)) {
                statistic.onDataFirstReceived();
                traceStream = statistic.createResponseTraceStream();
            }
            byte[] data = chunk.getByteArray();
            int length = chunk.getDataLength();
            // For example, three gzip chunks of 100 bytes are buffered into 300 bytes. One
            // delivery follows, with index 1 and the length of the un-zipped data.
            if (gzipEncoded) {
                if (tmpStream == null) {
                    tmpStream = new ByteArrayOutputStream();
                }
                try {
                    tmpStream.write(data, 0, length);
                } catch (Throwable e) {
                    TBSdkLog.w(TAG, seqNo, "[spdyDataChunkRecvCB]tmpStream.write(out) error.", e);
                }
                if (bFin) {
                    data = null;
                    try {
                        tmpStream.flush();
                        byte[] bs = tmpStream.toByteArray();
                        data = HttpHelper.unGZip(bs);
                        if (TBSdkLog.isLogEnable(LogEnable.DebugEnable)) {
                            StringBuilder sb = new StringBuilder("[spdyDataChunkRecvCB]");
                            sb.append("before:gzip:").append(bs == null ? "" : new String(bs));
                            sb.append("\nafter:gzip:").append(data == null ? "" : new String(data));
                            TBSdkLog.d(TAG, seqNo, sb.toString());
                        }
                    } catch (IOException e) {
                        TBSdkLog.w(TAG, seqNo, "[spdyDataChunkRecvCB]tmpStream.flush() error.",
                                e);
                    } catch (Throwable e) {
                        TBSdkLog.w(TAG, seqNo, "[spdyDataChunkRecvCB]tmpStream.flush() error.",
                                e);
                    } finally {
                        closeTmpStream();
                    }
                    // A body that does not unzip finishes the request as a failed stream.
                    if (data == null) {
                        statistic.concludeTraceResponse(traceStream);
                        this.statusCode = -9;
                        sendOnFinishCallback(statusCode);
                        return;
                    }
                    // length now refers to the un-zipped data, not the last compressed chunk.
                    length = data.length;
                    dataIndex++;
                    this.callback.onDataReceiveSize(dataIndex, this.bodyLength,
                            new ByteArrayData(data));
                    onDataReceiveSize(dataIndex, length, bodyLength, data);
                    statistic.traceResponseData(traceStream, data, length);
                }
            } else {
                dataIndex++;
                this.callback.onDataReceiveSize(dataIndex, bodyLength,
                        new SpdyByteArrayData(chunk));
                onDataReceiveSize(dataIndex, length, bodyLength, data);
                statistic.traceResponseData(traceStream, data, length);
            }
            // The trace is concluded at the final chunk on both paths. A failed un-zip has already
            // concluded it and returned.
            if (bFin) {
                statistic.concludeTraceResponse(traceStream);
            }
        }
    }

    /**
     * Close errors are only logged. The buffer is always set to null so that a later gzip body
     * starts fresh.
     */
    private void closeTmpStream() {
        if (tmpStream != null) {
            try {
                tmpStream.close();
            } catch (Throwable e) {
                TBSdkLog.w(TAG, getSeqNo(), "[closeStream]tmpStream.close() error.", e);
            }
            tmpStream = null;
        }
    }

    @Override
    public synchronized void spdyDataRecvCallback(SpdySession session, boolean bFin,
                                                  long streamId, int length, Object rid) {
        // Only the final notification matters. It records completion against bodyLength and calls
        // the subclass hook, without sending onFinish itself.
        if (isRequestMatch(rid)) {
            //当前请求已经完成，则这里不再处理
            if (finished) return;
            TBSdkLog.i(TAG, getSeqNo(), "[spdyDataRecvCallback] fin:" + bFin);
            if (bFin) {
                statistic.onDataFinished(bodyLength);
                onDataFinished();
            }
        }
    }

    @Override
    public void spdyRequestRecvCallback(SpdySession session, long streamId, Object userData) {

    }

    @Override
    public synchronized void spdyStreamCloseCallback(SpdySession session, long streamId,
                                                     int errorCode, Object rid,
                                                     SuperviseData superviseData) {

        if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
            StringBuilder sb = new StringBuilder("[spdyStreamCloseCallback]");
            sb.append("streamId=").append(streamId);
            sb.append("; session=").append(session);
            sb.append("; bFinish=").append(finished);
            sb.append("; spdystatus=").append(errorCode);
            TBSdkLog.i(TAG, getSeqNo(), sb.toString());
        }

        // Stream statistics are recorded for every close, including closes of streams that no
        // longer match.
        statistic.onStaticsDataReceived(superviseData);
        StatisticsReporter.onStreamClosed(session, superviseData);

        if (isRequestMatch(rid)) {
            mCheckTask.cancel();
            if (!finished) {
                statistic.onStreamClosed(errorCode);

                // For -2005, parseSpdyStatusCode also sets statusCode to -5 as a side effect.
                ErrorType error_type = parseSpdyStatusCode(errorCode);
                request.writeBackStaticsState(statistic.getStatisticData());

                // Same degrade-or-retry choice as for session failures, but onDegrade is always
                // given -9 as the code.
                if ((error_type == ErrorType.degrade || (error_type == ErrorType.retry && !request
                        .isAllowRetry()))
                        && this.callback.onDegrade(-9,
                        request.getHost(), request.getHostIp(), request.getIntPort())) {
                    this.finished = true;
                    statistic.onDegrade();

                } else if ((error_type == ErrorType.degrade
                        || error_type == ErrorType.retry) && request.isAllowRetry()) {
                    retry();
                } else {
                    if (errorCode == -2005) {
                        this.statusCode = -5;
                    } else if (errorCode != 0) {
                        //0表示成功关闭
                        this.statusCode = -9;
                    }
                    onStreamCloseCallback(errorCode);
                    sendOnFinishCallback(statusCode);
                    clearSession();
                }
            }
        }
    }

    /**
     * 解析spdy错误码
     */
    private ErrorType parseSpdyStatusCode(int code) {
        // The listed codes ask for a retry on the first attempt and a degrade once a retry has
        // happened. 0 and -2005 finish, and any other code degrades.
        ErrorType ret = ErrorType.finsh;
        switch (code) {
            case -2005:
                this.statusCode = -5;
                break;
            case 0:
                ret = ErrorType.finsh;
                break;
            case -2020:
            case -2018:
            case -2017:
            case -2016:
            case -2015:
            case -2014:
            case -2012:
            case -2011:
            case -2004:
            case -2003:
                // For example, -2011 with 0 retries so far gives retry, and with 1 retry gives
                // degrade.
                if (request.getCurrentRetryTimes() > 0) {
                    ret = ErrorType.degrade;
                } else {
                    ret = ErrorType.retry;
                }
                break;
            default:
                ret = ErrorType.degrade;
                break;//需要降级
        }
        TBSdkLog.i(TAG, getSeqNo(), "[parseSpdyStatusCode] ret:" + ret);
        return ret;
    }

    /**
     * 解析spdyError错误码
     */
    private ErrorType parseErrorType(int code) {
        // Unlike parseSpdyStatusCode, it never changes statusCode. -2031 and -2030 always degrade,
        // -2005 finishes, and unlisted codes degrade.
        ErrorType ret = ErrorType.finsh;
        switch (code) {
            //以下错误先进行重试，如果再失败则降级
            case -2500:
            case -2050:
            case -2035:
            case -2022:
            case -2021:
            case -2020:
            case -2019:
            case -2018:
            case -2017:
            case -2016:
            case -2015:
            case -2014:
            case -2013:
            case -2012:
            case -2011:
            case -2010:
            case -2004:
            case -2003:
            case -2002: {
                if (request.getCurrentRetryTimes() > 0) {
                    ret = ErrorType.degrade;
                } else {
                    ret = ErrorType.retry;
                }
            }
            break;
            case -2031:
            case -2030: {
                ret = ErrorType.degrade;
            }
            break;
            case -2005:
                ret = ErrorType.finsh;
                break;
            default:
                ret = ErrorType.degrade;
                break;//需要降级
        }
        return ret;
    }

    public abstract void onResponseCode(int code, Map<String, List<String>> headers);

    /**
     * i is the 1-based piece index, and dataLength is the length of this piece, which for gzip is
     * the un-zipped length.
     */
    public abstract void onDataReceiveSize(int i, int dataLength, int bodyLength, byte[] data);

    public abstract void onDataFinished();

    public abstract void onSessionFailed(int errorCode);

    public abstract void onStreamCloseCallback(int errorCode);

    public SpdySession getSession() {
        return session;
    }

    /**
     * 设置spdy session
     */
    public void setSession(SpdySession session) {
        this.session = session;
    }

    /**
     * 重试
     */
    public void retry() {
        // Here it only resets per-attempt state. This also clears requestId, so events from the
        // abandoned stream stop matching.
        resetState();
    }

    /**
     * 重定向
     */
    public void redirect() {
        resetState();
    }

    /**
     * 完成请求
     */
    public synchronized void doFinish() {
        // Finishes with whatever statusCode currently holds.
        TBSdkLog.i(TAG, getSeqNo(), "[doFinish]");
        sendOnFinishCallback(this.statusCode);
    }

    /**
     * 请求中断
     */
    protected synchronized void finishWithAbort() {
        // Finishes with -5 whatever statusCode holds.
        sendOnFinishCallback(-5);
    }

    /**
     * requestId is set before statistics start, so stream events can match. The 20000 ms timer
     * runs only for mtop hosts.
     */
    public void start(long startReqTime, Object requestId) {
        this.startReqTime = startReqTime;
        // 设置requestId
        setRequestId(requestId);
        statistic.onStarted();
        if (HttpUtils.isMtopHost(request.getHost())) {
            TaskScheduler.sendTaskDelayed(mCheckTask, 20000);
        }

    }
    private void sendOnFinishCallback(int code) {
        if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
            TBSdkLog.i(TAG, getSeqNo(), "[sendOnFinishCallback] bFinish:" + finished);
        }
        // tmpStream is closed even when the request was already finished.
        closeTmpStream();
        synchronized (lock) {
            // Only the first call cancels the timer and notifies the statistics and the callback.
            // A non-negative statusCode also clears the host's degrade cache.
            if (!finished) {
                TaskScheduler.removeTask(mCheckTask);
                DefaultFinishEvent event = new DefaultFinishEvent(code, statistic.getStatisticData());
                statistic.onFinish(event, true);
                callback.onFinish(event);
                if (statusCode >= 0) {
                    DegradePolicy.clearDegradeCache(request.getHost());
                }
                if (TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
                    TBSdkLog.i(TAG, getSeqNo(), "[sendOnFinishCallback] " + event);
                }
            }
            // finished is set even on repeat calls, which leaves it true.
            finished = true;
        }
    }

    /**
     * finished is left as it is, so a request that has already finished stays finished after a
     * retry or redirect.
     */
    private void resetState() {
        bodyLength = 0;
        streamId = 0;
        dataIndex = 0;
        gzipEncoded = false;
        tmpStream = null;
        mCheckTask.cancel();
        setRequestId(null);
    }

    /**
     * The argument is only logged; the statistics always record "20S". With no network, or if
     * onDegrade refuses, the request finishes with -10. If onDegrade accepts, it is marked
     * finished without onFinish.
     */
    private synchronized void handleTimeout(String timeout) {
        TBSdkLog.i(TAG, "[onTimeOutException]" + timeout);
        statistic.onTimeoutException("20S");
        closeTmpStream();
        if (!finished) {
            
            if(NetworkStatusHelper.getStatus() == NetworkStatus.NO){
                statusCode = -10;
                doFinish();
            }else{
                if (!this.callback.onDegrade(-10, request.getHost(), request.getHostIp(), request.getIntPort())) {//降级失败
                    statusCode = -10;
                    doFinish();
                } else {
                    finished = true;
                }
                statistic.onDegrade();
                TBSdkLog.i(TAG, "请求已经完成");
            }
        }
    }

    private void clearSession() {
        // Synchronised on mSessionLock, so it does not race with code that reads the session
        // during a retry.
        synchronized (mSessionLock) {
            session = null;
        }
    }       
        
    
    /**
     * A failed submit is handled exactly like a timeout.
     */
    public void onSubmitRequestError() {
        mCheckTask.cancel();
        handleTimeout("submitRequestError");
    }

    private synchronized void setRequestId(Object rid) {
        this.requestId = rid;
    }

    // requestId不一致, 不能回调方法, 此时如果回调方法，最终用户不能获取正确的一个请求响应信息
    private boolean isRequestMatch(Object rid) {
        // A null on either side never matches, so every event is dropped before start and after a
        // reset.
        boolean match = false;
        synchronized (this) {
            if (rid != null && requestId != null) {
                match = rid.equals(requestId);
            }
        }
        
        if(!match && TBSdkLog.isLogEnable(LogEnable.InfoEnable)) {
            TBSdkLog.i(TAG, getSeqNo(), "requestId not match. rId:" + rid +
                    " requestId:" + requestId);
        }
        return match;
    }

    /**
     * Returns null when no statistic object has been set.
     */
    protected String getSeqNo() {
        return statistic != null ? statistic.getSeqNo() : null;
    }
}
