/*
 * Loads a conversation's message history page by page, serving it from the local store when a
 * recorded time line already covers the requested range and otherwise asking the server through
 * CloudMessagePresenter. Loads run on a private HandlerThread, while start and finish notices are
 * posted to the main looper through AutoCloudChatNotify and the caller's IWxCallback. Server
 * replies arrive in mCallBack, which widens the TimeLinePresenter range and hands the page to
 * postFinishMessages. A 10 second timer posts a timeout result when no reply comes. The public
 * load calls return at once while the presenter reports a request in flight, and recycleManager
 * detaches the callbacks and stops the worker thread.
 */
package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.cloud.common.CloudTcpChannelSocket;
import com.alibaba.mobileim.channel.cloud.itf.CloudGetQStatRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CloudMessageLoadManager implements ICloudMessageManager{
    private static final String TAG = CloudMessageLoadManager.class.getSimpleName();
    private Context mContext;
    private Account mAccount;
    private AutoCloudChatNotify mNotify;
    private YWConversationType mConversationType;
    private IWxCallback mUICallBack;
    private String mUserId;
    private String mConversationId;
    private String mNextKey;
    /**
     * Page size for every local and server query; it is 20 until a caller passes its own count.
     */
    private int mCount = 20;
    private long mTribeId;
    /**
     * Upper time bound of the current load, in seconds like the other times here; getCloudMessages
     * derives it from server time, while loadMoreCloudMessages takes it as given.
     */
    private long mQueryTime;

    /**
     * Time the server request starts from, and the upper end merged into the time line on success;
     * it differs from mQueryTime when a short local page resumes the request at the time line's
     * small end.
     */
    private long realQueryTime;
    /**
     * Time of the last message in the latest server page, used as the lower end of the time line
     * merge; set to 0 once the server sends no next key.
     */
    private long messageSmallTime;
    private long mConversationTime;
    private Handler mainHandler;
    private Handler mThreadHandler;
    /**
     * Worker thread for all queries and timers; started in init and quit in recycleManager.
     */
    private HandlerThread mThread = new HandlerThread("CloudMessageLoadManager");

    private final long MIN_CLOUD_MESSAGE_TIME = 0;

    /**
     * Boundary records passed to getLocalMessage calls: two placeholder messages holding the last
     * max and min times, followed by the messages found at those times.
     */
    private List<Message> checkMessageTimeEqualList = null;
    private List<Message> localMessageList;

    private TimeLinePresenter mTimeLinePresenter;
    private CloudMessagePresenter mCloudMessagePresenter;
    /**
     * Guards loadAndPostInitDataByFirst so its local page is posted at most once per instance.
     */
    private boolean isLoadedInitData = false;

    public CloudMessageLoadManager(Context context, Account account, YWConversationType conversationType, String userId,long tribeId,String conversationId){
        mContext = context;
        mAccount = account;
        mTribeId = tribeId;
        mConversationId = conversationId;
        mUserId = userId;
        mConversationType = conversationType;
        init(mConversationType);
    }

    private void init(YWConversationType conversationType){
        // getLooper returns null for a thread that is not yet alive, so the start has to come
        // first.
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());

        mTimeLinePresenter = new TimeLinePresenter(mContext,mAccount,mUserId,mConversationId);
        mCloudMessagePresenter = new CloudMessagePresenter(mContext, mAccount,
                conversationType,mUserId,mConversationId,mTribeId);
        // Every server page and server failure from the presenter comes back through mCallBack.
        mCloudMessagePresenter.setCallBack(mCallBack);
        mainHandler = new Handler(Looper.getMainLooper());
        checkMessageTimeEqualList = new ArrayList<Message>();
    }

    @Override
    public void getCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, long fetchTime,int fetchCount) {
        // Only one request runs at a time; a call made while the presenter is busy is dropped
        // without calling back.
        if(mCloudMessagePresenter.isRequestingData()){
            WxLog.e(TAG, "isRequesting getCloudMessages return");
            return;
        }
        WxLog.i(TAG, "getCloudMessages "+mConversationId);
        mUICallBack = uiCallBack;
        mNotify = notify;
        mCount = fetchCount;
        // fetchTime is kept as the conversation time, which is the floor for the query time set
        // next.
        mConversationTime = fetchTime;
        setQueryTime();
        WxLog.e(TAG,"--查询时间--"+mQueryTime);
        getInitDataOrSyncRecentMessage();
    }

    private void setQueryTime(){
        // Server time is in milliseconds and is cut to seconds; if that is behind the conversation
        // time, the query starts at the conversation time instead. E.g. 5000 ms gives 5, and a
        // conversation time of 7 lifts it to 7.
        mQueryTime = mAccount.getServerTime() / 1000;
        if(mQueryTime < mConversationTime){
            mQueryTime = mConversationTime;
            WxLog.e(TAG, "异常-服务器时间比会话时间小");
        }
    }

    @Override
    public void loadMoreCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify notify, long fetchTime,int fetchCount) {
        if(mCloudMessagePresenter.isRequestingData()){
            WxLog.e(TAG, "isRequesting loadMoreCloudMessages return");
            return;
        }
        mUICallBack = uiCallBack;
        mNotify = notify;
        // fetchTime becomes the query time unchanged, and the synced check is skipped; the load
        // goes straight to the time line logic.
        mQueryTime = fetchTime;
        mCount = fetchCount;
        WxLog.i(TAG,"loadMoreCloudMessages "+fetchTime+ " count "+mCount+" "+mConversationId);
        getCloudMessages(mQueryTime);
    }

    @Override
    public void cancelLoadMessage(String errorCode, Object reason,
                                  AutoCloudChatNotify notify, IWxCallback callback) {

    }

    @Override
    public void getCloudMsgContextMsgs(IWxCallback uiCallBack, boolean isFast, int rangeFlag, long msgSendTime, final String sendId, long uuid, int count) {
        if(mCloudMessagePresenter.isRequestingData()){
            WxLog.e(TAG, "isRequesting getCloudMsgContextMsgs return");
            return;
        }
        mCount = count;
        WxLog.i(TAG, "getCloudMsgContextMsgs msgSendTime time is "+msgSendTime+" count "+count);
        mUICallBack = uiCallBack;
        // The request runs on the worker thread; the 10 second timer posts onError(0, "") to the
        // UI callback unless mSyncMsgContextCallback clears it first.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                startAtMessageTimer();
                mCloudMessagePresenter.requestTribeContextMessage(mSyncMsgContextCallback,isFast,rangeFlag, msgSendTime, sendId, uuid, count);

            }
        });

    }

    @Override
    public void getCloudMessages(IWxCallback callback,
                                 AutoCloudChatNotify autoCloudChatNotify, List<YWMessage> importMsgs,
                                 boolean isInit, String importMsgsKey, boolean isDirectionBackword,
                                 boolean clearAll, boolean isRoaming, boolean isSync,
                                 long mCloudRequestTime) {
        // This overload only logs and never calls back.
        WxLog.e(TAG, "--getCloudMessages 老的--");
    }

    @Override
    public void setCloudState(boolean isOpen, IWxCallback callback) {

    }

    @Override
    public void getCloudState(IWxCallback callback) {
        final CloudGetQStatRequest request = new CloudGetQStatRequest();
        String strAccData = getActor();
        // The same seconds value is used as the request time and inside the token.
        long now = mAccount.getServerTime()/1000;
        request.addActor(strAccData);
        request.addNow(now);
        // A failure reading the token or key is only logged, and the request is still sent.
        try {
            request.addToken(this.mAccount.getWXContext().asInterface().getCloudToken(), now, strAccData);
            request.addKey(this.mAccount.getWXContext().asInterface().getCloudUniqKey());
        } catch (Exception e) {
            WxLog.e("WxException", e.getMessage(),e);
        }

        CloudTcpChannelSocket.request(mAccount.getWXContext(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                String response = (String)result[0];
                WxLog.e(TAG, "--getCloudState--"+response);
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // onSuccess fires only when code is 0. A different code or a parse failure
                    // reaches onError.
                    if(jsonobject != null && jsonobject.getInt("code") == 0){
                        String stat = jsonobject.getJSONObject("result").getString("stat");
                        callback.onSuccess(stat);
                    }else{
                        callback.onError(jsonobject.getInt("code"), response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(0, response);
                }
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i, String s) {
                WxLog.e(TAG, "--getCloudState onError-- code"+i+" info "+s);
                callback.onError(i,s);
            }
        }, 8194, request.getRequestParamForTcpChannel());
    }


    protected String getActor() {
        String activeUser = mAccount.getWXContext().getID();
        return AccountUtils.hupanIdToTbId(activeUser);
    }

    @Override
    public void onlySyncMsgAndSave(long fetchTime, long count, int sync, IWxCallback callback) {
        WxLog.e(TAG, "--onlySyncMsgAndSave--");
    }

    private void getInitDataOrSyncRecentMessage(){
        // The synced flag is keyed by account lid plus conversation ID and is set in mCallBack
        // once a full page or the last page arrives.
        if(CloudSynInfo.checkSyncedCloudMessage(mAccount.getLid()+mConversationId)){
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A local page counts as enough only if its last message is at or after the
                    // conversation time; otherwise the time line path decides between local and
                    // server.
                    List<Message> list = mCloudMessagePresenter.getLocalMessage(mQueryTime,0,checkMessageTimeEqualList,mCount);
                    if(list != null && list.size() > 0 && list.get(list.size()-1).getTime() >= mConversationTime){
                        WxLog.d(TAG, "--同步成功走本地--- size is "+list.size()+" "+list.get(list.size()-1).getTime()+" "+mQueryTime+" "+mConversationTime);
                        postFinishMessages(4, list);
                    }else{
                        getCloudMessages(mQueryTime);
                    }
                }
            });
        }else{
            // Re-reads server time so the first load starts from the current time.
            setQueryTime();
            WxLog.d(TAG, "--第一次同步消息时间---"+getFormatTime(mQueryTime)+" 秒值 "+mQueryTime);
            getCloudMessages(mQueryTime);
        }
    }

    private void getCloudMessages(final long realQueryTime){
        // onStartAutoSync is posted to the main thread before the load itself is queued on the
        // worker.
        startAutoSync();
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                startLoadCloudMessage(realQueryTime);
            }
        });
    }

    private void startLoadCloudMessage(long fetchTime){
        // Inside the recorded time line, local messages between fetchTime and the time line's
        // small end are read first.
        if(mTimeLinePresenter.checkTimeInTimeLine(fetchTime)){
            List<Message> list = mCloudMessagePresenter.getLocalMessage(fetchTime,mTimeLinePresenter.getQueryTimeLineSmallTime(),checkMessageTimeEqualList,mCount);

            // An empty local result at or after the conversation time makes the server request
            // start from fetchTime itself.
            if( (list == null || list.size() == 0) && fetchTime >= mConversationTime) {
                WxLog.e(TAG,"异常-本地消息查询");
                realQueryTime = fetchTime;
                requestMessageTime(fetchTime);
                return;
            }else if(list != null && list.size() == mCount){
                WxLog.d(TAG, "--在时间轴上，消息够了"+fetchTime+"--"+getFormatTime(fetchTime));
                postFinishMessages(4, list);
                return;
            }else if(list != null && list.size() < mCount){
                realQueryTime = mTimeLinePresenter.getQueryTimeLineSmallTime();
                if(realQueryTime == 0) {
                    postFinishMessages(3, list);
                    WxLog.d(TAG, "--本地消息已经到底了 " + realQueryTime+"--"+getFormatTime(realQueryTime));
                    return;
                }else{
                    WxLog.d(TAG, "--本地消息不够，请求网络-- "+realQueryTime+"--"+getFormatTime(realQueryTime));
                }
            }
        }else{
            // Outside the time line the server is asked from fetchTime directly.
            realQueryTime = fetchTime;
            WxLog.d(TAG, "--不在时间轴上，请求网络-- "+realQueryTime+"--"+getFormatTime(realQueryTime));
        }
        requestMessageTime(fetchTime);
    }

    private void requestMessageTime(long fetchTime) {
        // With a network, the timer is armed before the request so a silent server still yields a
        // code 2 result; offline, a local page below fetchTime is posted with code 17.
        if(!YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            startTimer();
            // The server query starts at realQueryTime, not at fetchTime, so every caller sets
            // realQueryTime first.
            mCloudMessagePresenter.requestServerMessage(realQueryTime,0,
                    mCount);
        }else{
            postFinishMessages(17,mCloudMessagePresenter.getLocalMessage(fetchTime,0,checkMessageTimeEqualList,mCount));
        }
    }


    /**
     * Posts one local page with code 28 on the first call, and only when the synced flag looked up
     * by conversation ID alone, without the account lid used elsewhere, is not set.
     */
    private void loadAndPostInitDataByFirst(long fetchTime) {
        if(!isLoadedInitData){ //仅仅第一次时加载
            isLoadedInitData = true;
            if(!CloudSynInfo.checkSyncedCloudMessage(mConversationId)){
                List<Message> list = mCloudMessagePresenter.getLocalMessage(fetchTime,0,null,mCount);
                if(list.size() > 0){
                    WxLog.e(TAG, "初始化加载本地消息 " + list.size() + "最近消息时间 " + getFormatTime(list.get(list.size() - 1).getTime()));
                    postFinishMessages(28, list);
                }
            }
        }
    }

    @Override
    public void recycleManager(){
        if(mCloudMessagePresenter != null){
            // Detaching the presenter callback stops later server replies from reaching mCallBack.
            mCloudMessagePresenter.setCallBack(null);
        }
        mUICallBack = null;
        mNotify = null;
        if(localMessageList != null){
            localMessageList.clear();
        }
        if(checkMessageTimeEqualList != null){
            checkMessageTimeEqualList.clear();
        }
        if(mTimeLinePresenter != null){
            mTimeLinePresenter.setInit(false);
        }
        if(mThreadHandler != null){
            // Pending loads and both timers are dropped before the thread quits; tasks posted
            // after quit do not run.
            mThreadHandler.removeCallbacksAndMessages(null);
        }
        mThread.quit();
    }

    private IWxCallback mCallBack = new IWxCallback() {
        @Override
        public void onSuccess(Object... result) {
            // result[0] is the page and result[1] the next key; a shorter result is handled as
            // failure code 0.
            if(result != null && result.length >= 2){
                List<Message> list = (List<Message>) result[0];
                mNextKey = (String) result[1];
                if(list != null && list.size() > 0){
                    messageSmallTime = Long.valueOf(list.get(list.size()-1).getTime());
                    // A full page marks the conversation synced, so the next getCloudMessages may
                    // try the local store first.
                    if(list.size() == mCount){
                        CloudSynInfo.setSyncedMessage(mAccount.getLid()+mConversationId,true);
                    }
                }
                // No next key means the server has nothing older: the lower end drops to 0 and the
                // conversation is marked synced.
                if(TextUtils.isEmpty(mNextKey)){
                    CloudSynInfo.setSyncedMessage(mAccount.getLid()+mConversationId,true);
                    WxLog.e(TAG, "当nextkey 为空 messageSmallTime 拉到低 0");
                    messageSmallTime = 0;
                }
                // The time line grows from realQueryTime down to messageSmallTime only when
                // messages arrived or the bottom was reached; an empty page with a next key leaves
                // it unchanged, and messageSmallTime keeps its earlier value.
                if(mTimeLinePresenter != null && ((list != null && list.size() > 0 ) || TextUtils.isEmpty(mNextKey))) {
                    mTimeLinePresenter.mergeTimeLine(realQueryTime, messageSmallTime);
                }
                WxLog.e(TAG, "timeLine merge finish");
                // Code 3 is posted when the server sent no next key, code 1 when a next key
                // remains.
                if(TextUtils.isEmpty(mNextKey)){
                    postFinishMessages(3, list);
                }else{
                    postFinishMessages(1, list);
                }
                // Cancels the timeout so it does not post a second result for this request.
                clearTimer();
            }else{
                doError(0);
            }
        }

        @Override
        public void onError(int code, String s) {
            doError(code);
            clearTimer();
        }

        @Override
        public void onProgress(int i) {
        }
    };

    private void doError(int code){
        WxLog.e(TAG, "doError "+code);
        // Error code 6 is posted as 6 after recording collection data; every other code, 0
        // included, becomes code 4, which reads a local page when no list is given.
        switch (code){
            case 6:
                CollectCloudDataHelper.collectCloseCloudMessageData();
                postFinishMessages(6, null);
                break;
            case 0:
            default:
                postFinishMessages(4,null);
                break;
        }
    }

    private void postFinishMessages(final int code, List<Message> list){
        // A new list is built on each call; the field keeps the latest one so recycleManager can
        // clear it.
        localMessageList = new ArrayList<Message>();
        switch (code){
            case 1:
                // Code 1 uses the server page, or if it is empty, local messages between the query
                // time and messageSmallTime.
                if(list != null && list.size() > 0){
                    localMessageList.addAll(list);
                }else {
                    localMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime,messageSmallTime,checkMessageTimeEqualList,mCount);
                }
                break;
            case 2:
                // On timeout, a local page is read only if the query time lies in the time line;
                // otherwise the result stays empty.
                if(mTimeLinePresenter.checkTimeInTimeLine(mQueryTime)) {
                    localMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime, mTimeLinePresenter.getQueryTimeLineSmallTime(), checkMessageTimeEqualList, mCount);
                }
                CollectCloudDataHelper.collectTimeOutData(YWChannel.getInstance().getNetWorkState(), mAccount.getLid()+" "+mConversationId);
                break;
            case 3:
                if(list != null && list.size() > 0){
                    localMessageList.addAll(list);
                }else{
                    // With no messages in hand, getLocalAllMessage is used, which takes no count.
                    localMessageList = mCloudMessagePresenter.getLocalAllMessage(mQueryTime, 0);
                }
                break;
            case 6:
                localMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime,0,checkMessageTimeEqualList,mCount);
                break;
            // Codes 17 and 28 post the given list unchanged.
            case 17:
            case 28:
                localMessageList.addAll(list);
                break;
            default:
                if(list != null && list.size() > 0){
                    localMessageList.addAll(list);
                }else {
                    localMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime, 0,checkMessageTimeEqualList,mCount);
                }
                break;
        }
        // For every code but 28 the boundary times are recorded: the query time as max and the
        // first message's time as min.
        if(code != 28){
            if(localMessageList != null && localMessageList.size() >= 1) {
                checkMessageTimeIsEqual(localMessageList,mQueryTime,localMessageList.get(0).getTime());
            }
        }
        if(localMessageList != null && !localMessageList.isEmpty()) {
            mCloudMessagePresenter.removeDeletedMessage(localMessageList, mQueryTime,mCount);
        }else{
            WxLog.i(TAG, "localMessageList size is 0");
        }
        final List<Message> finishList = localMessageList;
        // The runnable copies the captured list into YWMessage form on the main thread; once
        // recycleManager nulls mNotify, pending results are dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotify != null) {
                    mNotify.onFinishSync(mConversationId, code, new ArrayList<YWMessage>(finishList), mUICallBack);
                }
            }
        });
    }

    private void startAutoSync(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotify != null) {
                    mNotify.onStartAutoSync(mUICallBack);
                }
            }
        });
    }

    private void startTimer(){
        // Removing before posting restarts the 10 second countdown instead of queuing a second
        // one.
        mThreadHandler.removeCallbacks(mTimerRunnable);
        mThreadHandler.postDelayed(mTimerRunnable, 1000 * 10);
    }

    private void startAtMessageTimer(){
        mThreadHandler.removeCallbacks(mAtMessageTimerRunnable);
        mThreadHandler.postDelayed(mAtMessageTimerRunnable, 1000 * 10);
    }

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread, so the code 2 page is built there like other results.
            WxLog.i("CloudMessageManager","请求超时");
            clearTimer();
            postFinishMessages(2,null);
        }
    };

    private Runnable mAtMessageTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The timeout error is delivered on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mUICallBack != null){
                        mUICallBack.onError(0, "");
                    }
                }
            });
            mainHandler.removeCallbacks(mAtMessageTimerRunnable);
        }
    };

    private void clearTimer(){
        mThreadHandler.removeCallbacks(mTimerRunnable);
        mThreadHandler.removeCallbacks(mAtMessageTimerRunnable);
    }

    // 比较消息最大时间最小时间是否相等
    private void checkMessageTimeIsEqual(List<Message> list, long maxTime, long minTime){
        if(list == null || list.size() == 0){
            return;
        }
        // The records restart with placeholders for maxTime and minTime when none exist or both
        // stored boundaries differ; if either matches, old entries stay and new matches are added.
        // E.g. stored 100 and 80 against new 100 and 90 keeps the list, since 100 matches.
        if(checkMessageTimeEqualList.isEmpty() || (checkMessageTimeEqualList.get(0).getTime() != maxTime && checkMessageTimeEqualList.get(1).getTime() != minTime)){
            checkMessageTimeEqualList.clear();
            checkMessageTimeEqualList.add(0,new Message());
            checkMessageTimeEqualList.get(0).setTime(maxTime);
            checkMessageTimeEqualList.add(1,new Message());
            checkMessageTimeEqualList.get(1).setTime(minTime);
        }
        // Every message whose time equals either boundary is appended.
        for(Message message : list){
            if(message.getTime() == maxTime || message.getTime() == minTime){
                checkMessageTimeEqualList.add(message);
            }
        }
    }

    private IWxCallback mSyncMsgContextCallback = new IWxCallback(){

        @Override
        public void onSuccess(Object... objs) {
            clearTimer();
            // Only a single-element result reaches the UI; any other shape is dropped after the
            // timer is cleared.
            if(objs != null && objs.length == 1){
                final List<IMsg> messages = (List<IMsg>)objs[0];
                // The time line is widened over the context messages' span, taking the last
                // element as the larger time and the first as the smaller; at least two messages
                // are needed.
                if(mTimeLinePresenter != null && messages != null && messages.size() > 1){
                    long bigTime = messages.get(messages.size()-1).getTime();
                    long smallTime = messages.get(0).getTime();
                    WxLog.i(TAG,"群聊@上下文消息 bigTime "+bigTime + " smallTime "+smallTime);
                    mTimeLinePresenter.mergeTimeLine(bigTime,smallTime);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mUICallBack != null){
                            mUICallBack.onSuccess(messages);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int i, String s) {
            clearTimer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mUICallBack != null){
                        mUICallBack.onError(i,s);
                    }
                }
            });
        }

        @Override
        public void onProgress(int i) {

        }
    };

    private String getFormatTime(long now){
        // Input is in seconds, hence the *1000; the deprecated Date getters use the default time
        // zone, and fields are not zero-padded, so a minute of 5 prints as 5.
        Date date = new Date(now*1000);
        return date.getYear()+1900+"/"+(date.getMonth()+1)+"/"+date.getDate()+"/"+
                date.getHours()+":"+date.getMinutes()+":"+date.getSeconds();
    }

}
