/*
 * Loads one conversation's history page by page, and fills local gaps by syncing cloud messages
 * for single or tribe chats into the local message database. getCloudMessage registers a notify
 * and callback, then moves to a background HandlerThread. There it reads local pages, compares
 * them with the synced-time timeline, and calls HttpChannel for missing spans. SyncMsgCallback
 * stores the returned messages, extends the timeline and reads the database again. Every result is
 * funnelled through postFinishMessages onto the main looper, where a 500 ms minimum window and a
 * 10 s timeout decide when the notify hears it. A shared request flag is bumped on each new
 * request, cancel or timeout so that stale callbacks drop out.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <br>
 * 类说明：Cloud消息管理器 <br>
 * 功能描述：接收漫游消息，转存消息
 * 
 */
public class CloudMessageManager extends MessageLoader {

	/**
	 * Oldest timestamp, in seconds, that a sync may reach; set by setQStatBtime and used as the
	 * lower bound of first syncs and as the cut-off in fixTimeLineHole.
	 */
	private long MONTH;
	private final static String TAG = "CloudMessageManager";

	/**
	 * Result codes below are the second argument of onFinishSync; the notify decides what each one
	 * means for its page.
	 */
	public static final int LOAD_MESSAGE_FAIL = 0;// 当前时间获取失败
	public static final int LOAD_MESSAGE_SUCCESS = 1;// 获取消息成功
	public static final int TIME_OUT_LOCAL_MESSAGE = 2;// 请求超时，从本地获取消息
	public static final int ERROR_REQ_NOT_ALLOWED = 10;// 网络请求不可达
	public static final int ERROR_VALID_FAIL = 9;// 认证校验失败
	public static final int LOAD_MESSAGE_SUCCESS_FINISH = 3;//所有消息获取完毕
	public static final int TRIBE_BLOCK_LOAD_MESSAGE_SUCCESS = 18;//tribe block
	public static final int TRIBE_BLOCK_LOAD_MESSAGE_SUCCESS_FINISH = 19;//tribe block finish
	public static final int LOAD_MESSAGE_FROM_LOCAL = 4;//获取消息失败，从本地获取消息
	public static final int NET_WORK_ERROR_LOCAL_MESSAGE = 17;//网络不可用，漫游不可用,从本地获取消息
	public static final int INIT_LOAD_MESSAGE_FROM_LOCAL = 28;//第一次下拉成功，直接从本地获取消息
	private HandlerThread mThread;
	public static final int LOAD_MESSAGE_ALWAYS_FROM_LOCAL = 33;//关闭云通道，从本地获取消息
	public static final int LOAD_MESSAGE_ALWAYS_FROM_LOCAL_FINISH = 34;//关闭云通道，从本地获取消息
	public static final int CALCEL_LOAD_MESSAGE = 21;//取消拉取云端消息
	public static final String CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK = "CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK";//取消拉取云端消息，不需要回调拉取
	public static final int CALCEL_LOAD_MESSAGE_DISABLE_CALLBACK = 42;//取消拉取云端消息
	public static final int LOAD_INIT_LOCAL_MESSAGE = 16;//从本地初始化消息
	public static final int INIT_LOAD_BATCH_MESSAGE = 40;//从本地初始化消息
	public static final int INIT_LOAD_MESSAGE_SUCCESS = 26;//第一次下拉从服务器拿去之前消息成功，或者直接从本地获取消息
	public static final int REQUESTING = 8;//拉取消息正在请求中
	/**
	 * Equals the idle value of mResultCode, so a fresh or just-reset manager counts as still
	 * inside the minimum window.
	 */
	private static final int NOT_ALLOW_TO_PUSH_MESSAGE = -1;//拉取消息过快，不允许推送到换页
	private static final int ALLOW_TO_PUSH_MESSAGE = 88;//最小拉取时间已过，允许推送
	public static final int PASSWORD_SUCCESS = 20;//设置密码成功
	public static final int SET_CLOUD_STATE_OPEN = 23;//开启云通道成功
	public static final int SET_CLOUD_STATE_CLOSE = 24;//关闭云通道成功
	/**
	 * Milliseconds, used by setTimeOut as the postDelayed delay before the local-read fallback.
	 */
	public static final int TIME_OUT = 10000;//log 接口超时时间
	/**
	 * Milliseconds, used by initManagerCallback as the delay before buffered results may be
	 * pushed.
	 */
	public static final int MIN_LOAD_MESSAGE_TIME = 500;//最小拉取消息的时间
	/**
	 * mThreadHandler serialises database, timeline and sync work on mThread; mUIHandler runs
	 * notify callbacks, the minimum-window runnable and the timeout on the main looper.
	 */
	private Handler mThreadHandler, mUIHandler;

	/**
	 * 30 * 24 * 3600 = 2,592,000 seconds, subtracted from the server time in seconds.
	 */
	public static final long SERVER_MONTH = 30 * 24 * 3600;

	//本地取消息的场景
	private static final int ERROR_LOCAL = 2;//请求出错
	/**
	 * These scene codes, with ERROR_LOCAL above, are passed only to getMessageFromLocal and
	 * getFromLocal, which map them to the public result codes; they never reach the notify
	 * themselves.
	 */
	private static final int SUCCESS_LOCAL = 3;//正常取本地消息
	private static final int NET_ERROR_LOCAL = 4;//网络不可用
	private static final int TRIBE_BLOCK_LOCAL = 5;//群被屏蔽
	private static final int ALWAYS_FROM_LOCAL = 6;//云模式关闭
	private static final int SUCCESS_CLOUD = 7;//云端同步后读本地

	/**
	 * Time in seconds from which the next local page is read; after each read it moves to the
	 * first returned message's time.
	 */
	private long mOffsetTime = 0;
	/**
	 * Once set to true it is never set back to false in this class, so every later
	 * startGetSyncCloudMessage on this instance reads only locally.
	 */
	private boolean isInvalidServerTime = false;
	/**
	 * Non-null means a request is in progress; initManagerCallback answers REQUESTING while it is
	 * set, and the delivery paths null it when they finish.
	 */
	private WeakReference<AutoCloudChatNotify> mPNotify;
	/**
	 * -1 (NOT_ALLOW_TO_PUSH_MESSAGE) while the minimum window is open, ALLOW_TO_PUSH_MESSAGE after
	 * it closes, or a buffered result code that waits for the window to close.
	 */
	private int mResultCode = -1;
	/**
	 * Copy of the messages buffered by postFinishMessages while the minimum window is open.
	 */
	private List<Message> mMsgs;
	private IWxCallback mResult;
	private boolean mIsAlwaysGetFromLocal = false;
	private List<CloudSyncRequestTimeDuration> mSyncSucTimeLine;
	private CloudTimeLineManager cloudTimeLineMgr;
	/**
	 * Paging key returned by the last sync and passed to the next one; bindSyncSucTimeLine clears
	 * it once a span has been fully fetched.
	 */
	private String mNextKey = null;
	/**
	 * Element 0 is a placeholder Message holding the boundary time; the rest are messages with
	 * exactly that time; it is passed to getFromLocal as the edge list.
	 */
	private List<Message> mStartEdgeMessage = new ArrayList<Message>();
	/**
	 * Generation counter: each async step captures it, and a step whose captured value no longer
	 * matches is ignored.
	 */
	private int mRequestFlag = 0;
	private MsgPacker mPacker;
	private String mUid;
	private IConfig mConfig;

	public static final int PAGE_COUNT = 20;
	private boolean mIsBatchSuccess;//是否是第一次下拉成功；
	/**
	 * Static, so it is shared by every instance; it is used as a set of conversation ids whose
	 * auto sync succeeded.
	 */
	private static Map<String, String> mAutoSyncInfoMap = new HashMap<String, String>();
	private boolean mIsFromMiddle;
	protected boolean mIsUserAction = false;
	private boolean mIsFristTimeUserActionSuc;
	/**
	 * Time of the first message the caller already shows; used as the offset for local fallbacks
	 * before the first user pull has succeeded.
	 */
	protected long mTempOffsetTime;
	private long mStartSyncTime;
	/**
	 * Also computes MONTH right away. The timeline and the local-only preference load on the
	 * worker thread, and the looper's FIFO order runs that load before any task that
	 * getCloudMessage posts later.
	 */
	public CloudMessageManager(String conversationId, Context context, WangXinAccount wxAccount, WxConversationType conversationType, long uid,String longuserId) {
		super(context, wxAccount, conversationId, conversationType, uid);
		if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull())
			NotificationUtils.showToast(R.string.net_null, mContext);
		mThread = new HandlerThread("CloudMessageManager");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
		mUIHandler = new Handler(Looper.getMainLooper());
		cloudTimeLineMgr = CloudTimeLineManager.getInstance();
		mPacker=new MsgPacker(context, wxAccount.getLid());
		// mUid is set only for P2P and SHOP, mTribeId only for Tribe; for other types SyncMessage
		// makes no request.
		if(mConversationType == WxConversationType.P2P || mConversationType == WxConversationType.SHOP){
			//单聊需要知道向对方发送消息
			mUid = AccountUtils.hupanIdToTbId(longuserId);
		}else if(mConversationType == WxConversationType.Tribe){
			mTribeId = uid;
		}
		mConfig = mWxAccount.getInternalConfig();
		setQStatBtime();
		
		mThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				//初始化时间轴
				mSyncSucTimeLine = cloudTimeLineMgr.getSyncSucTimeLine(mConversationId, mUserId, mContext);
				mIsAlwaysGetFromLocal = mConfig.getBooleanPrefs(mContext, "CloudMessageAlwaysGetFromLocal", false);
			}
		});
	}


	/**
	 * Returns true only when a new request was accepted: the flag was bumped, the notify and
	 * callback were stored and onStartAutoSync was posted. An empty conversation id gives
	 * LOAD_MESSAGE_FAIL, a busy manager gives REQUESTING to the new callback, and a null notify or
	 * callback fails the previous notify if one exists.
	 */
	private boolean initManagerCallback(final IWxCallback callback, final AutoCloudChatNotify notify, final boolean isUserAction) {
		boolean success = false;
		if(TextUtils.isEmpty(mConversationId)){
			postFinishMessages(LOAD_MESSAGE_FAIL, null);
		}else if(notify != null && callback != null){
			if(mPNotify != null){
				mUIHandler.post(new Runnable() {
					public void run() {
						if(mPNotify != null){
							AutoCloudChatNotify pNotify = mPNotify.get();
							if(pNotify != null){
								WxLog.d(TAG, "yiqiu.wsh 正在请求");

								pNotify.onFinishSync(mConversationId, REQUESTING, null, callback);
							}
						}
					}
				});

			}else{
				success = true;
				// Bumping the flag here makes callbacks from any earlier request mismatch and drop
				// out.
				increaseRequestFlag();
				mPNotify = new WeakReference<AutoCloudChatNotify>(notify);
				mResult = callback;
				mUIHandler.post(new Runnable() {
					public void run() {
						if(mPNotify != null){
							AutoCloudChatNotify pNotify = mPNotify.get();
							if(pNotify != null){
								pNotify.onStartAutoSync(mResult);
							}
						}
					}
				});
				// For user pulls, results arriving within 500 ms are held by postFinishMessages.
				// This runnable then either pushes the buffered result or flips mResultCode to
				// ALLOW so that the next result goes straight out.
				if (isUserAction) {
					WxLog.d(TAG, "yiqiu.wsh 设置最小请求时间 getMessage == " + (mResultCode == NOT_ALLOW_TO_PUSH_MESSAGE ? "开始请求，不允许向外推出消息" : "有问题!!"));
					mUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A value other than -1 means postFinishMessages stored a result
							// during the window, e.g. LOAD_MESSAGE_SUCCESS after 200 ms; it is
							// delivered now with mMsgs.
							if(mResultCode != NOT_ALLOW_TO_PUSH_MESSAGE){
								WxLog.d(TAG, "yiqiu.wsh 最小时间到 并且有消息存入，向外推出消息 " + mResultCode);
								//消息存入集合
								postFinishMessages(mResultCode, mMsgs);
							} else{
								WxLog.d(TAG, "yiqiu.wsh 最小时间已过 可以向外推出消息");
								mResultCode=ALLOW_TO_PUSH_MESSAGE;
							}
						}
					}, MIN_LOAD_MESSAGE_TIME);
				}

			}
		}else{
			// Branch for a null notify or callback: the failure goes to the previously stored
			// notify, if any, and the method returns false.
			mUIHandler.post(new Runnable() {
				public void run() {
					if(mPNotify != null){
						AutoCloudChatNotify pNotify = mPNotify.get();
						if(pNotify != null){
							WxLog.d(TAG, "yiqiu.wsh 请求失败");
							pNotify.onFinishSync(mConversationId, LOAD_MESSAGE_FAIL, null, callback);
						}
					}
				}
			});
		}
		return  success;
	}

	/**
	 * Runs on the main looper so that removing, re-arming and running the timeout happen on one
	 * thread; only one timeout is pending at a time.
	 */
	private void setTimeOut(final boolean isNeedToIncrease, final TimeOutAction timeout){
		mUIHandler.post(new Runnable() {
			public void run() {
				// Cancels the previous countdown first, so that each call restarts the 10 s
				// window.
				mUIHandler.removeCallbacks(mTimeOutRunnable);
				if(isNeedToIncrease)
					increaseRequestFlag();
				mTimeOutRunnable.setTimeOutAction(timeout);
				mUIHandler.postDelayed(mTimeOutRunnable, TIME_OUT);
			}
		});
	}


	/**
	 * A single instance, so that removeCallbacks(mTimeOutRunnable) can cancel whatever timeout is
	 * pending.
	 */
	private TimeOutRunnable mTimeOutRunnable = new TimeOutRunnable();


	/**
	 * Every result passes through here on the main looper. A user pull still inside its 500 ms
	 * window is buffered unless it is CALCEL_LOAD_MESSAGE; anything else is delivered to the live
	 * notify, the timeout is cancelled and the request state is reset.
	 */
	private void postFinishMessages(final int resultCode, final List<Message> msgs){

		mUIHandler.post(new Runnable() {
			public void run() {
				if(IMChannel.DEBUG)
					WxLog.d(TAG, "AutoCloudChatManager ===resultCode = "+resultCode);
				// Example: a local page posted 100 ms after a user pull, with mResultCode -1, is
				// stored in mMsgs instead of being delivered; a cancel bypasses this and is
				// delivered immediately.
				if(mResultCode == NOT_ALLOW_TO_PUSH_MESSAGE && resultCode != CALCEL_LOAD_MESSAGE && mIsUserAction){
					if(mMsgs == null){
						mMsgs = new ArrayList<Message>();
					}
					mMsgs.clear();
					if(msgs != null){
						mMsgs.addAll(msgs);
					}
					mResultCode = resultCode;
					WxLog.d(TAG, "yiqiu.wsh ===resultCode = NOT_ALLOW_TO_PUSH_MESSAGE  "+resultCode);
					WxLog.d(TAG, "yiqiu.wsh 最小时间没到，现将消息存入 " + mResultCode);
				}else {
					WxLog.d(TAG, "yiqiu.wsh ===resultCode = "+resultCode);
					if(mPNotify != null){
						AutoCloudChatNotify pNotify = mPNotify.get();
						if(pNotify != null){
							if(IMChannel.DEBUG)
								LogTime("CloudMessageManager", System.currentTimeMillis()/1000);
							// The delivered result ends the request, so the pending timeout must
							// not fire a second, local-read answer.
							mUIHandler.removeCallbacks(mTimeOutRunnable);
							WxLog.d(TAG, "yiqiu.wsh Post接口 msgs.size() == "+ (msgs == null ? "0" : msgs.size()+""));
							if(msgs != null && !msgs.isEmpty()){
								pNotify.onFinishSync(mConversationId, resultCode, new ArrayList<IMessage>(msgs), mResult);
							}else{
								pNotify.onFinishSync(mConversationId, resultCode, null, mResult);
							}
							// Resetting mPNotify to null lets initManagerCallback accept the next
							// request instead of answering REQUESTING.
							mMsgs = null;
							mResultCode = -1;
							mPNotify = null;
							mResult = null;
						}
						//用于守护notify刷新时间点的开头的getTime()
						mThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								// On the worker thread, records the first delivered message's time
								// as the new edge, so that the next page's getFromLocal receives
								// the messages sharing that timestamp.
								if(msgs != null && !msgs.isEmpty()){
									checkEdge(msgs,msgs.get(0).getTime());
								}
							}
						});
					}
				}
			}
		});
	}



	/**
	 * 根据同步结果更新时间轴并写入文件
	 */
	private void bindSyncSucTimeLine(List<IMsg> list, long start, long end) {
		cloudTimeLineMgr.sortList(mSyncSucTimeLine);
		// An empty result, or a single message with no next key, means the whole span [start, end]
		// was fetched, so all of it is marked synced. Otherwise only down to the last returned
		// message's time is marked, e.g. start 1000, end 100, last message at 600 binds 1000..600.
		if((list == null || list.size() == 0) || (list.size() == 1 && TextUtils.isEmpty(mNextKey)) ){
			mNextKey = null;
			cloudTimeLineMgr.bindTime(mSyncSucTimeLine, start, end);
		}else{
			cloudTimeLineMgr.bindTime(mSyncSucTimeLine, start, list.get(list.size()-1).getTime());
		}
		// The written timeline replaces the in-memory one, so later gap checks use what
		// writeTimeLineFile returns.
		mSyncSucTimeLine=cloudTimeLineMgr.writeTimeLineFile(mConversationId, mSyncSucTimeLine, mUserId, mContext);

	}

	/**
	 * Unpacks each cloud message, marks it read and hands the batch to the single or tribe insert,
	 * both of which skip messages already in the database; a null or empty list still reaches the
	 * insert as an empty batch.
	 */
	private void saveCloudMsgSync(List<IMsg> list){
		final List<IMsg> msgList = new ArrayList<IMsg>();
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				IMsg msg = list.get(i);
				Message message=mPacker.unpackMessage(msg,null);
				if(message!=null)
				{
					message.setHasRead(MessageType.ReadState.read);
					msgList.add(message);
				}
			}
		}

		if(mConversationType == WxConversationType.P2P || mConversationType == WxConversationType.SHOP){
			InsertCloudSingleMessage(msgList,mContext,mConversationId,mUserId,true,true);
		}else if(mConversationType == WxConversationType.Tribe){
			InsertCloudTribeMessage(msgList,mContext,mConversationId,mUserId,true);
		}
	}

	/**
	 * startTime is the newest time a hole may start from. A gap reaching down to MONTH or older
	 * ends syncing, and the page is read locally. Otherwise the span from startTime to the newest
	 * timeline segment is synced, or the gap itself, or from the gap start down to MONTH when the
	 * gap has no end (-1).
	 */
	private void fixTimeLineHole(long startTime){
		LogTime("fixTimeLineHole", startTime);
		CloudSyncRequestTimeDuration timeDuration = cloudTimeLineMgr.getInEmptyTime(mSyncSucTimeLine, mOffsetTime,false);
		// Reads locally through startGetSyncCloudMessage, because isInvalidServerTime is now true.
		if(timeDuration.getStartTime() <= MONTH){
			isInvalidServerTime = true;
			startGetSyncCloudMessage(getRequestFlag());
		}else if(mSyncSucTimeLine != null && !mSyncSucTimeLine.isEmpty() && startTime > mSyncSucTimeLine.get(0).getStartTime()){
			SyncMessage(startTime,mSyncSucTimeLine.get(0).getStartTime());
		}else if(timeDuration.getEndTime() != -1){
			SyncMessage(timeDuration.getStartTime(), timeDuration.getEndTime());
		}else{
			SyncMessage(timeDuration.getStartTime(), MONTH);
		}
	}

	/**
	 * Synchronized because it is called from the worker thread and from AsyncTask.onPostExecute on
	 * the main thread.
	 */
	private synchronized void checkEdge(List<Message> msgs,long time){
		if(mStartEdgeMessage.isEmpty()){
			mStartEdgeMessage.add(0,new Message());
			mStartEdgeMessage.get(0).setTime(time);
		}else if(mStartEdgeMessage.get(0).getTime() != time){
			mStartEdgeMessage.clear();
			mStartEdgeMessage.add(0,new Message());
			mStartEdgeMessage.get(0).setTime(time);
		}
		for (Message message : msgs) {
			if(message.getTime() == time){
				mStartEdgeMessage.add(message);
				if(IMChannel.DEBUG)
					LogTime("checkEdge", message.getTime());
			}
		}
	}

	/**
	 * Captures the flag and the caller's offset when the timeout is armed; doAction acts only if
	 * no newer request, cancel or delivery has bumped the flag since then.
	 */
	class TimeOutAction implements CloudRequestAction{

		private int requestFlag = 0;
		private long offsetTime = 0;
		public TimeOutAction(int flag, long offsetTime) {
			this.requestFlag = flag;
			this.offsetTime = offsetTime;
		}

		@Override
		public void doAction() {
			//查找requestFlag对应的消息，然后进行解锁，与界面交互
			if(requestFlag == getRequestFlag()){
				if(mPNotify != null){
					// Bumping first makes the pending network callback mismatch, so only the local
					// fallback below can answer.
					increaseRequestFlag();
					if(IMChannel.DEBUG)
						WxLog.d(TAG, "AutoCloudChatManager yiqiu.wsh === TimeOutAction");
					AsyncTaskTimeOut asyncTaskTimeOut = new AsyncTaskTimeOut(getRequestFlag(), offsetTime);
					asyncTaskTimeOut.execute();
				}
			}
		}

	}

	/**
	 * Local-read fallback after the 10 s timeout; it reads one page in the background and delivers
	 * TIME_OUT_LOCAL_MESSAGE on the main thread if its flag is still current.
	 */
	private class AsyncTaskTimeOut extends AsyncTask<Void, Void, List<Message>>{

		private int requestFlag = 0;
		private long offsetTime = 0;
		public AsyncTaskTimeOut(int flag, long offsetTime) {
			requestFlag = flag;
			this.offsetTime =offsetTime;
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			// Before the first user pull succeeds, a non-zero caller offset restarts paging from
			// the caller's newest shown message.
			if(!mIsFristTimeUserActionSuc && offsetTime != 0)
			{
				mOffsetTime=offsetTime;
			}
			List<Message> list = getFromLocal(mOffsetTime, mStartEdgeMessage, PAGE_COUNT);
			if (!list.isEmpty()) {
				mOffsetTime = list.get(0).getTime();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			if(mPNotify != null)
				if(requestFlag == getRequestFlag()){
					AutoCloudChatNotify notify = mPNotify.get();
					if(notify != null){
						WxLog.d(TAG, "yiqiu.wsh log接口超时");
						notify.onFinishSync(mConversationId, TIME_OUT_LOCAL_MESSAGE, new ArrayList<IMessage>(result), mResult);

						mMsgs = null;
						mResultCode = -1;
						mPNotify = null;
						mResult = null;
						if(result != null && !result.isEmpty()){
							checkEdge(result, result.get(0).getTime());
						}
					}
					// Bumped even when the notify is gone, so that any later result of this
					// request is ignored.
					increaseRequestFlag();
				}
			super.onPostExecute(result);
		}
	}

	/**
	 * run clears the action after use, so a second run of the same runnable does nothing.
	 */
	class TimeOutRunnable implements Runnable{
		private TimeOutAction timeout;
		public void run() {
			if(timeout != null){
				timeout.doAction();
			}
			timeout = null;
		}
		public void setTimeOutAction(TimeOutAction action){

			timeout = action;
		}

	}

	/**
	 * Requests up to PAGE_COUNT messages between recentTime (newer bound) and start (older bound),
	 * continuing from mNextKey; the callback carries the current flag so that a later request
	 * makes its answer stale.
	 */
	private void SyncMessage(long recentTime,long start){
		TBS.Adv.ctrlClicked("WangXin_Chat",
				CT.Button,
				"PullDownMessageRoam"
		);
		if(IMChannel.DEBUG){
			LogTime("CloudMessageManager",recentTime);
			LogTime("CloudMessageManager",start);
		}
		if(IMChannel.DEBUG)
			LogTime("CloudMessageManager", System.currentTimeMillis()/1000);

		if(mConversationType == WxConversationType.P2P || mConversationType == WxConversationType.SHOP){
			// mStartSyncTime is shared, so the cost reported by the callback is measured from the
			// latest request.
			mStartSyncTime = SystemClock.elapsedRealtime();
			HttpChannel.getInstance().syncP2PMessages(mEgoAccount, mUid, recentTime, start, PAGE_COUNT, mNextKey, true, new SyncMsgCallback(getRequestFlag(), recentTime, start,true));
		}else if(mConversationType == WxConversationType.Tribe){
			mStartSyncTime = SystemClock.elapsedRealtime();
			HttpChannel.getInstance().syncTribeMessages(mEgoAccount, mTribeId, recentTime, start, PAGE_COUNT, mNextKey,true, new SyncMsgCallback(getRequestFlag(),recentTime,start,false));
		}
	}

	/**
	 * Receives one sync page. On success it stores the page, extends the timeline and re-reads
	 * locally on the worker thread; failures are reported to the analytics event with "0" and
	 * routed to onError.
	 */
	private class SyncMsgCallback implements IWxCallback{
		private int flag = 0;
		private long start,end;
		private boolean mIsP2P;
		/**
		 * The constructor's time becomes start and its start becomes end, so in this class start
		 * is the newer bound and end the older one.
		 */
		private SyncMsgCallback(int flag, long time, long start,boolean p2p) {
			this.flag= flag;
			this.start = time;
			this.end = start;
			mIsP2P = p2p;
		}

		@Override
		public void onSuccess(final Object... result) {
			// Elapsed time since the latest SyncMessage, reported as the event's duration with "1"
			// for success.
			long costTime = SystemClock.elapsedRealtime() - mStartSyncTime;
			if(mIsP2P) {
				UTWrapper.commitTBSEvent(65121, "Page_P2PChat", 1d, null, "1", String.valueOf(costTime), null, IMChannel.isWxAppId());
			}
			else {
				UTWrapper.commitTBSEvent(65122, "Page_TribeChat", 1d, null, "1", String.valueOf(costTime), null, IMChannel.isWxAppId());
			}
			mThreadHandler.post(new Runnable() {

				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					// Checked again on the worker thread, because a cancel or timeout may have
					// bumped the flag while this task was queued.
					if(flag != getRequestFlag()){
						return ;
					}
					// A valid success carries exactly two values, the message list and the next
					// key; any other shape is handled as LOAD_MESSAGE_FAIL.
					if (result != null && result.length == 2) {
						List<IMsg> list = (List<IMsg>) result[0];
						String nextKey = (String) result[1];
						if (list != null) {
							mNextKey = nextKey;
							//1.存表
							saveCloudMsgSync(list);
							//2.  确认时间使用时间轴
							bindSyncSucTimeLine(list, start, end);
							// Saving and writing the timeline can take time, so staleness is
							// checked again before the page is read and delivered.
							if(flag != getRequestFlag()){
								return ;
							}
							//3. 读缓存，刷新界面
							startGetSyncCloudMessage(getRequestFlag());
						}
					} else {
						CloudMessageManager.this.onError(LOAD_MESSAGE_FAIL, start, end);
					}
				}
			});
		}

		@Override
		public void onError(final int code, final String info) {
			long costTime = SystemClock.elapsedRealtime() - mStartSyncTime;
			if(mIsP2P) {
				UTWrapper.commitTBSEvent(65121, "Page_P2PChat", 1d, null, "0", String.valueOf(costTime), null, IMChannel.isWxAppId());
			}
			else {
				UTWrapper.commitTBSEvent(65122, "Page_TribeChat", 1d, null, "0", String.valueOf(costTime), null, IMChannel.isWxAppId());
			}
			mThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					CloudMessageManager.this.onError(code, start, end);
				}
			});
		}

		@Override
		public void onProgress(int arg0) {

		}

	}

	/**
	 * Ignored when no live notify remains. Codes 0 and unknown fall back to a local page; 4 and 5
	 * end the request with ERROR_REQ_NOT_ALLOWED or ERROR_VALID_FAIL; 6 marks the server time
	 * invalid, and the re-read is served locally.
	 */
	private synchronized void onError(int code,final long startTime,final long endTime){
		if(IMChannel.DEBUG)
			WxLog.d("AutoCloudChatManager onError", "AutoCloudChatManager ===onError"+"  retCode = " + code);
		if(mPNotify == null || mPNotify.get() == null){
			return;
		}
		switch (code) {
			case LOAD_MESSAGE_FAIL://获取消息失败，从本地获取消息
				getMessageFromLocal(ERROR_LOCAL);
				break;
			case 4://漫游状态没有开启
				// The timeout is cancelled and the flag bumped so that neither the timeout nor a
				// late sync answer follows this final result.
				mUIHandler.removeCallbacks(mTimeOutRunnable);
				increaseRequestFlag();

				mUIHandler.post(new Runnable() {
					public void run() {
						if(mPNotify != null){
							AutoCloudChatNotify pNotify = mPNotify.get();
							if(pNotify != null){
								WxLog.d(TAG, "yiqiu.wsh 漫游状态没有开启");
								pNotify.onFinishSync(mConversationId, ERROR_REQ_NOT_ALLOWED, null, mResult);
								mMsgs = null;
								mResultCode = -1;
								mPNotify = null;
								mResult = null;
							}
						}
					}
				});
				break;
			case 5://认证校验失败
				mUIHandler.removeCallbacks(mTimeOutRunnable);
				increaseRequestFlag();
				mUIHandler.post(new Runnable() {
					public void run() {
						if(mPNotify != null){
							AutoCloudChatNotify pNotify = mPNotify.get();
							if(pNotify != null){
								WxLog.d(TAG, "yiqiu.wsh 当前请求的认证校验失效，需重新设置");
								pNotify.onFinishSync(mConversationId, ERROR_VALID_FAIL, null, mResult);
								mMsgs = null;
								mResultCode = -1;
								mPNotify = null;
								mResult = null;
							}
						}
					}
				});
				break;
			case 6://服务器时间无效
				isInvalidServerTime = true;
				startGetSyncCloudMessage(getRequestFlag());
				break;
			default:
				getMessageFromLocal(ERROR_LOCAL);
				break;
		}

	}

	/**
	 * Reads one page from mOffsetTime with the scene's edge rules, moves the offset, then maps the
	 * scene to a result code; an unknown scene reads and moves the offset but posts nothing.
	 */
	private void getMessageFromLocal(int event) {
		if(IMChannel.DEBUG)
			WxLog.d("AutoCloudChatManager", "AutoCloudChatManager"+"  getMessageFromLocal");
		List<Message> list = getFromLocal(mOffsetTime, mStartEdgeMessage, PAGE_COUNT, event);
		if(!list.isEmpty()){
			mOffsetTime = list.get(0).getTime();
		}
		if(IMChannel.DEBUG)
			LogTime("getMessageFromLocal"+ "  mOffsetTime==",mOffsetTime);
		switch (event) {
			case ERROR_LOCAL:
				postFinishMessages(LOAD_MESSAGE_FROM_LOCAL, list);
				break;
			case SUCCESS_LOCAL:
				// After the first successful user pull, a short page means no older history, e.g.
				// 12 < 20 gives LOAD_MESSAGE_SUCCESS_FINISH.
				if(mIsFristTimeUserActionSuc){//메시지갯수가 페이지보다 적을경우 이전메시지가 더 없음
					if(list.size()<PAGE_COUNT){
						postFinishMessages(LOAD_MESSAGE_SUCCESS_FINISH, list);
					}else{
						postFinishMessages(LOAD_MESSAGE_FROM_LOCAL, list);
					}
				}
				else{
					// Before that first success, the code reports whether the batch load failed,
					// was served from the middle of the history, or was a normal page.
					if(!mIsBatchSuccess){
						postFinishMessages(INIT_LOAD_BATCH_MESSAGE, list);
					}else if(mIsBatchSuccess && mIsFromMiddle){//batch成功,取중간메시지
						postFinishMessages(INIT_LOAD_MESSAGE_SUCCESS, list);
					}else{
						postFinishMessages(LOAD_MESSAGE_SUCCESS, list);
					}
				}
				break;
			case NET_ERROR_LOCAL:
				postFinishMessages(NET_WORK_ERROR_LOCAL_MESSAGE, list);
				break;
			case TRIBE_BLOCK_LOCAL:
				// A blocked tribe reports its own codes after the first success, and
				// INIT_LOAD_MESSAGE_FROM_LOCAL before it.
				if(mIsFristTimeUserActionSuc){
					if(list.size()<PAGE_COUNT){//메시지수가 페이지수보다 적을경우 이전메시지가 더 없음
						postFinishMessages(TRIBE_BLOCK_LOAD_MESSAGE_SUCCESS_FINISH, list);
					}else{
						postFinishMessages(TRIBE_BLOCK_LOAD_MESSAGE_SUCCESS, list);
					}
				}else{
					postFinishMessages(INIT_LOAD_MESSAGE_FROM_LOCAL, list);
				}
				break;
			case ALWAYS_FROM_LOCAL:
				// In local-only mode a page under 20 messages reports the FINISH variant, e.g. 20
				// gives LOAD_MESSAGE_ALWAYS_FROM_LOCAL and 19 gives
				// LOAD_MESSAGE_ALWAYS_FROM_LOCAL_FINISH.
				if(list.size()<PAGE_COUNT){//메시지수가 페이지수보다 적을경우 이전메시지가 더 없음
					postFinishMessages(LOAD_MESSAGE_ALWAYS_FROM_LOCAL_FINISH, list);
				}else{
					postFinishMessages(LOAD_MESSAGE_ALWAYS_FROM_LOCAL, list);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Bumps the flag so that in-flight sync and timeout results drop, then answers through the
	 * given notify. Only CALCEL_LOAD_MESSAGE skips the minimum-window buffer in
	 * postFinishMessages, so the DISABLE_CALLBACK variant can still be held for up to 500 ms.
	 */
	public void cancelLoadMessage(String flag,Object tag,AutoCloudChatNotify notify,IWxCallback callback){
		increaseRequestFlag();
		mPNotify = new WeakReference<AutoCloudChatNotify>(notify);
		mResult = callback;
		if(TextUtils.isEmpty(flag)||!flag.equals(CALCEL_LOAD_MESSAGE_WITHOUT_CALLBACK))
			postFinishMessages(CALCEL_LOAD_MESSAGE, null);
		else{
			postFinishMessages(CALCEL_LOAD_MESSAGE_DISABLE_CALLBACK, null);
		}
	}

	/**
	 * Cancels any pending timeout and bumps the flag before changing mode. Enabling waits for the
	 * server through CloudSetQStatJsonInterpret; disabling persists local-only mode at once and
	 * reports SET_CLOUD_STATE_CLOSE followed by callback.onSuccess(false).
	 */
	public void setSyncState(final boolean state, final IWxCallback callback){
		mUIHandler.removeCallbacks(mTimeOutRunnable);
		increaseRequestFlag();
		if(callback == null){
			postFinishMessages(LOAD_MESSAGE_FAIL, null);
		}else if(state){
			HttpChannel.getInstance().enableMessageCloudSync(mEgoAccount, new CloudSetQStatJsonInterpret(callback, getRequestFlag()),false);
		}
		else{
			// Persisted under the same key the constructor reads, so later managers start in
			// local-only mode.
			mIsAlwaysGetFromLocal = true;
			mConfig.setBooleanPrefs(mContext, "CloudMessageAlwaysGetFromLocal", true);
			if(callback != null){
				postFinishMessages(SET_CLOUD_STATE_CLOSE, null);
				mUIHandler.post(new Runnable() {
					public void run() {
						callback.onSuccess(state);
					}
				});
			}
		}
	}
	/**
	 * Handles the server's answer to enabling cloud sync; it acts only if the flag captured at
	 * request time is still current.
	 */
	private class CloudSetQStatJsonInterpret implements IWxCallback {

		private long startTime, endTime;

		private int requestFlag = 0;
		private IWxCallback callback;

		public CloudSetQStatJsonInterpret(IWxCallback mCallback, int reqFlag) {
			requestFlag = reqFlag;
			callback = mCallback;
		}

		/**
		 * With a callback, MONTH is recomputed and local mode is cleared before
		 * SET_CLOUD_STATE_OPEN is reported. Without one, a sync starts instead.
		 */
		@Override
		public void onSuccess(Object... args) {
			// A newer request or cancel since setSyncState makes this answer stale, and it is
			// ignored.
			if(requestFlag == getRequestFlag()){
				if(callback != null){
					if(mContext != null){
						setQStatBtime();
						isInvalidServerTime = true;
						mIsAlwaysGetFromLocal = false;
						mConfig.setBooleanPrefs(mContext, "CloudMessageAlwaysGetFromLocal", false);
						postFinishMessages(SET_CLOUD_STATE_OPEN, null);
						mUIHandler.post(new Runnable() {
							public void run() {
								callback.onSuccess(true);
							}
						});
					}
				}else if(mContext != null){
					// Setting isInvalidServerTime first makes startGetSyncCloudMessage serve from
					// the local database.
					setQStatBtime();
					isInvalidServerTime = true;
					startGetSyncCloudMessage(getRequestFlag());
				}
			}
		}

		@Override
		public void onError(final int code, final String info) {
			// Only code 0 reaches the caller's callback directly; every code also goes to the
			// manager's onError on the worker thread when a callback exists.
			if(code == LOAD_MESSAGE_FAIL){
				mUIHandler.post(new Runnable() {
					public void run() {
						if(callback != null){
							callback.onError(code, info);
						}
					}
				});
			}
			mThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if(callback != null)
						CloudMessageManager.this.onError(code, startTime, endTime);
				}
			});

		}

		@Override
		public void onProgress(int arg0) {
		}

	}

	/**
	 * These static methods synchronize on the class because the map is shared by all instances; an
	 * empty id counts as not synced and is never stored.
	 */
	public static synchronized boolean getAutoSyncSuccess(String cId){
		if(TextUtils.isEmpty(cId)){
			return false;
		}else{
			return mAutoSyncInfoMap.containsKey(cId);
		}
	}

	public static synchronized void setAutoSyncSuccess(String cId){
		if(!TextUtils.isEmpty(cId)){
			mAutoSyncInfoMap.put(cId, cId);
		}
	}

	public static synchronized void clearAutoSyncSuccessInfo(){
		mAutoSyncInfoMap.clear();
	}

	/**
	 * Answers a password request: success posts PASSWORD_SUCCESS then calls the callback with no
	 * arguments, and code 0 posts LOAD_MESSAGE_FAIL then forwards the error.
	 */
	private class CloudAuthQPwdJsonInterpret implements IWxCallback {

		private long startTime, endTime;


		private IWxCallback mCallback;

		public CloudAuthQPwdJsonInterpret(IWxCallback callback) {
			mCallback = callback;
		}

		@Override
		public void onSuccess(Object... args) {
			if(mCallback != null){
				postFinishMessages(PASSWORD_SUCCESS, null);
				mUIHandler.post(new Runnable() {
					public void run() {
						mCallback.onSuccess();
					}
				});
			}
		}

		@Override
		public void onError(final int code, final String info) {
			// Any code is also routed to the manager's onError, which for codes 4 and 5 sends the
			// notify the matching error result.
			if(code == LOAD_MESSAGE_FAIL){
				postFinishMessages(LOAD_MESSAGE_FAIL, null);
				mUIHandler.post(new Runnable() {
					public void run() {
						mCallback.onError(code, info);
					}
				});
			}
			mThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					CloudMessageManager.this.onError(code, startTime, endTime);
				}
			});

		}

		@Override
		public void onProgress(int arg0) {
		}

	}

	/**
	 * MONTH is the later of the cloud open time and thirty days before server time, both in
	 * seconds. Example: server time 1,700,000,000,000 ms gives 1,700,000,000 - 2,592,000 =
	 * 1,697,408,000; an open time of 1,699,000,000 is later and becomes MONTH, and an open time of
	 * 0 or less is ignored.
	 */
	private void setQStatBtime(){
		long openTime = mEgoAccount.getCloudOpenTime();
		if(openTime <= 0){
			MONTH = mWxAccount.getServerTime()/1000 - SERVER_MONTH;
		}else{
			if(openTime > mWxAccount.getServerTime()/1000 - SERVER_MONTH)
				MONTH = openTime;
			else
				MONTH = mWxAccount.getServerTime()/1000 - SERVER_MONTH;
		}
	}
	/**
	 * Clearing mPNotify makes every queued result path skip delivery; quitting the thread stops
	 * tasks still queued on mThreadHandler.
	 */
	public void recycleManager() {
		mPNotify = null;
		mWxAccount.saveAccountInfo();
		if(mThread != null){
			mThread.quit();
		}
	}


	/**
	 * <br>
	 * 方法说明：获取数据库最新缓存  <br>
	 */
	protected void startGetLocalInitCloudMessage(int requestFlag){
		// Resets paging to the server time in seconds and clears the edge, so the first local page
		// starts fresh; the read itself is passed offset 0.
		mOffsetTime=mWxAccount.getServerTime() / 1000;
		mStartEdgeMessage.clear();
		List<Message> list =getFromLocal(0, mStartEdgeMessage, PAGE_COUNT);
		postFinishMessages(LOAD_INIT_LOCAL_MESSAGE, list);
	}

	/**
	 * Debug only: prints a seconds timestamp as local year/month/day/hour:minute:second.
	 */
	private void LogTime(String TAG,long time){
		if(!IMChannel.DEBUG)
			return ;
		Date date1 = new Date(time*1000);
		WxLog.d(TAG,"AutoCloudChatManager yiqiu.wsh ==="+(date1.getYear()+1900)+"/"+(date1.getMonth()+1)+"/"+date1.getDate()+"/"+date1.getHours()+":"+date1.getMinutes()+":"+date1.getSeconds());
	}

	/**
	 * Synchronized because the flag is read and bumped from the caller's thread, the worker
	 * thread, the main looper and network callbacks.
	 */
	private synchronized int getRequestFlag(){
		return mRequestFlag;
	}

	private synchronized void increaseRequestFlag(){
		mRequestFlag++;
	}

	/**
	 * <br>
	 * 方法说明：批量插入不同会话的消息  <br>
	 * @param context
	 * @param syncSingle 同步消息
	 * @param syncGp 同步消息
	 * @param accountId
	 * @return Map<String,List<Message>> 消息表key为会话ID
	 */
	public static Map<String, List<Message>> InsertMsgsWithOneTransaction(Context context, Map<String, List<IMsg>> syncSingle, Map<String, List<IMsg>> syncGp, String accountId){
		// Each conversation in both maps is deduplicated and inserted by its own call, with bulk
		// insert on; a null result becomes an empty list. A tribe entry whose key is already used
		// by a single chat replaces that entry.
		Map<String, List<Message>> rtnMsgMap =new HashMap<String, List<Message>>();
		long time = SystemClock.elapsedRealtime();
		if (syncSingle != null && !syncSingle.isEmpty()) {
			for (Map.Entry<String, List<IMsg>> entry : syncSingle.entrySet()) {
				List<Message> msgList = InsertCloudSingleMessage(entry.getValue(), context, entry.getKey(), accountId, true,false);
				if(msgList != null)
				rtnMsgMap.put(entry.getKey(),msgList);
				else
				rtnMsgMap.put(entry.getKey(),new ArrayList<Message>());
			}
		}
		if (syncGp != null && !syncGp.isEmpty()) {
			for (Map.Entry<String, List<IMsg>> entry : syncGp.entrySet()) {
				List<Message> msgList = InsertCloudSingleMessage(entry.getValue(), context, entry.getKey(), accountId, true,false);
				if(msgList != null)
				rtnMsgMap.put(entry.getKey(),msgList);
				else
				rtnMsgMap.put(entry.getKey(),new ArrayList<Message>());
			}
		}

		// Timing is reported only when single chats were present, with their count as "size".
		if(syncSingle != null && syncSingle.size() > 0) {
			long costTime = SystemClock.elapsedRealtime() - time;
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("size", String.valueOf(syncSingle.size()));
			UTWrapper.commitTBSEvent(65133, "Page_DB", 1d, "0", "1", String.valueOf(costTime), args, IMChannel.isWxAppId());
		}

		return rtnMsgMap;
	}

	/**
	 * <br>
	 * 方法说明：单聊云端消息去重后入库 <br>
	 */
	public static List<Message> InsertCloudSingleMessage(List<IMsg> list, Context context,String conversationId,String accountId, boolean bulkInsert,boolean isP2P) {
		// Drops messages already stored: it ORs one clause per unique message, queries once,
		// removes every matching row's key from the map, then inserts the rest marked as cloud. It
		// returns the inserted messages, or the empty deduplicated list when nothing unpacks.
		List<Message> rtnMsgs = rmDupSingleMsgs(list, context, accountId, conversationId);
		if(rtnMsgs != null && rtnMsgs.size() > 0)
		{
			StringBuilder builder = new StringBuilder();
			List<String> selectionArgs = new ArrayList<String>();
			for (int j = 0; j < rtnMsgs.size(); j++) {
				long msgId=rtnMsgs.get(j).getMsgId();
				String sendId=rtnMsgs.get(j).getAuthorId();
				rtnMsgs.get(j).setConversationId(conversationId);
				rtnMsgs.get(j).setHasSend(MessageType.SendState.received);
				String dbconversationId=rtnMsgs.get(j).getConversationId();
				long time = rtnMsgs.get(j).getTime();
				// Messages with an id match on messageId plus sender and conversation; ids and
				// times are numbers appended to the clause, while sender and conversation go in as
				// bound arguments.
				if(!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(dbconversationId) && msgId != 0)
				{
					if (j == 0) {
						builder.append("messageId").append("=").append(msgId).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					} else {
						builder.append(" or ").append("messageId").append("=").append(msgId).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					}
					selectionArgs.add(sendId);
					selectionArgs.add(dbconversationId);
				}else if(msgId == 0){
					if (j == 0) {
						builder.append("time").append("=").append(time).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					} else {
						builder.append(" or ").append("time").append("=").append(time).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					}
					selectionArgs.add(String.valueOf(sendId));
					selectionArgs.add(String.valueOf(dbconversationId));
				}
			}

			// The original list is unpacked again with the author id, and a duplicate key keeps
			// its first position but the last message for that key.
			MsgPacker mPacker=new MsgPacker(context, accountId);
			Map<String,Message> msgsMap = new LinkedHashMap<String, Message>(list.size());
			Message msg ;
			for (IMsg imsg : list) {
				msg=mPacker.unpackMessage(imsg, imsg.getAuthorId());
				if(msg!=null){
					msg.setConversationId(conversationId);
					msg.setHasSend(MessageType.SendState.received);
					// Key example: id 123, author "abc", conversation "c1" gives "123abcc1"; the
					// cursor rebuilds the same string to find matches.
					msgsMap.put(msg.getMsgId()+msg.getAuthorId()+msg.getConversationId(), msg);
				}

			}
			Cursor cur =null;
			try{
				cur = DataBaseUtils.doContentResolverQueryWrapper(context, Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, accountId), null, builder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					while(!cur.isAfterLast()){
						long msgId = cur.getLong(cur.getColumnIndex("messageId"));
						String sendId = cur.getString(cur.getColumnIndex("sendId"));
						String dbconversationId = cur.getString(cur.getColumnIndex("conversationId"));
						if(msgsMap.get(msgId+sendId+dbconversationId)!=null){
							msgsMap.remove(msgId+sendId+dbconversationId);
						}
						cur.moveToNext();
					}
				}
			}finally{
				if(cur != null)
					cur.close();
			}

			List<Message> msgs = new ArrayList<Message>();
			for(Map.Entry<String, Message> entry : msgsMap.entrySet()){
				msgs.add(entry.getValue());
			}
			insertMsgsToDB(context, msgs, bulkInsert, accountId);

			return msgs;
		}

		return rtnMsgs;
	}



	/**
	 *
	 * <br>
	 * 方法说明：过滤重复*/

	public static List<Message> rmDupSingleMsgs(List<IMsg> list, Context context,String accountId,String conversationId){
		// Returns an empty list for null input, otherwise one message per id+author+conversation
		// key in first-seen order, with the last duplicate's content.
		List<Message> dbmsg = null;

		long time=System.currentTimeMillis();
		if(list != null){
			MsgPacker mPacker=new MsgPacker(context, accountId);
			Map<String,Message> msgsMap = new LinkedHashMap<String, Message>(list.size());
			Message msg ;
			dbmsg=new ArrayList<Message>();
			for (IMsg imsg : list) {
				msg=mPacker.unpackMessage(imsg, imsg.getAuthorName());
				if(msg!=null){
					msg.setConversationId(conversationId);
					msgsMap.put(msg.getMsgId()+msg.getAuthorId()+msg.getConversationId(), msg);
				}

			}
			for(Map.Entry<String, Message> entry : msgsMap.entrySet()){
				dbmsg.add(entry.getValue());
			}
			WxLog.d("test", "rmDupSingleMsgs time:"+(System.currentTimeMillis()-time)) ;
		}else{
			dbmsg = new ArrayList<Message>();
		}
		return dbmsg;
	}

	/**
	 * An empty list writes nothing; the bulk flag chooses between ContentResolver.bulkInsert and
	 * DataBaseUtils.insertValue on the account's messages URI.
	 */
	private static void insertMsgsToDB(Context context, List<Message> msgs, boolean bulkInsert ,String accoundId){
		final int size = msgs.size();
		if(size > 0){
			ContentValues[] values = new ContentValues[size];
			for (int i= 0; i<size; ++i){
				Message msg = msgs.get(i);
				// A null message leaves its ContentValues slot null in the array that is passed
				// on.
				if(msg != null){
					msg.setCloud(true);
					values[i] = msg.getContentValues();
				}
			}
			if(bulkInsert){
				context.getContentResolver().bulkInsert(Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, accoundId), values);
			}else{
				DataBaseUtils.insertValue(context, WXMessagesConstract.Messages.CONTENT_URI, accoundId, values);
			}
		}
	}

	/**
	 * <br>
	 * 方法说明：群聊云端消息去重后入库 <br>
	 */
	public static List<Message> InsertCloudTribeMessage(List<IMsg> list, Context context,String conversationId,String accountId, boolean bulkInsert) {
		// Same lookup-and-insert steps as InsertCloudSingleMessage, but it unpacks with the author
		// name; a null input list returns null here instead of an empty list.
		List<Message> rtnMsgs = rmDupTribeMsgs(list, context, accountId, conversationId);
		if(rtnMsgs != null && rtnMsgs.size() > 0)
		{
			StringBuilder builder = new StringBuilder();
			List<String> selectionArgs = new ArrayList<String>();
			for (int j = 0; j < rtnMsgs.size(); j++) {
				long msgId=rtnMsgs.get(j).getMsgId();
				String sendId=rtnMsgs.get(j).getAuthorId();
				rtnMsgs.get(j).setConversationId(conversationId);
				rtnMsgs.get(j).setHasSend(MessageType.SendState.received);
				String dbconversationId=rtnMsgs.get(j).getConversationId();
				long time = rtnMsgs.get(j).getTime();
				if(!TextUtils.isEmpty(sendId) && !TextUtils.isEmpty(dbconversationId) && msgId != 0)
				{
					if (j == 0) {
						builder.append("messageId").append("=").append(msgId).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					} else {
						builder.append(" or ").append("messageId").append("=").append(msgId).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					}
					selectionArgs.add(sendId);
					selectionArgs.add(dbconversationId);
				}else if(msgId == 0){
					if (j == 0) {
						builder.append("time").append("=").append(time).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					} else {
						builder.append(" or ").append("time").append("=").append(time).append(" and ")
								.append("sendId").append("=? and ")
								.append("conversationId").append("=?");
					}
					selectionArgs.add(String.valueOf(sendId));
					selectionArgs.add(String.valueOf(dbconversationId));
				}
			}

			Map<String,Message> msgsMap = new LinkedHashMap<String, Message>(list.size());
			Message msg ;
			Iterator<IMsg> itr=list.iterator();
			MsgPacker mPacker=new MsgPacker(context, accountId);
			while (itr.hasNext()) {
				IMsg mesage = itr.next();
				msg=mPacker.unpackMessage(mesage, mesage.getAuthorName());
				if(msg!=null){
					msg.setConversationId(conversationId);
					msg.setHasSend(MessageType.SendState.received);
					msgsMap.put(msg.getMsgId()+msg.getAuthorId()+msg.getConversationId(), msg);
				}
			}

			Cursor cur =null;
			try{
				cur = DataBaseUtils.doContentResolverQueryWrapper(context, Uri.withAppendedPath(WXMessagesConstract.Messages.CONTENT_URI, accountId), null, builder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
				if ( cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					while(!cur.isAfterLast()){
						long msgId = cur.getLong(cur.getColumnIndex("messageId"));
						String sendId = cur.getString(cur.getColumnIndex("sendId"));
						String dbconversationId = cur.getString(cur.getColumnIndex("conversationId"));
						if(msgsMap.get(msgId+sendId+dbconversationId)!=null){
							msgsMap.remove(msgId+sendId+dbconversationId);
						}
						cur.moveToNext();
					}
				}
			}finally{
				if(cur != null)
					cur.close();
			}
			List<Message> msgs = new ArrayList<Message>();
			for(Map.Entry<String, Message> entry : msgsMap.entrySet()){
				msgs.add(entry.getValue());
			}

			insertMsgsToDB(context, msgs, bulkInsert,accountId);
			return msgs;
		}else{
			return rtnMsgs;
		}
	}

	/**
	 * Unlike rmDupSingleMsgs, this returns null for a null list; InsertCloudTribeMessage passes
	 * that null on.
	 */
	private static List<Message> rmDupTribeMsgs(List<IMsg> list, Context context,String accountId,String conversationId){
		List<Message> msgs = null;
		if(list != null){
			MsgPacker mPacker=new MsgPacker(context, accountId);
			Map<String,Message> msgsMap = new LinkedHashMap<String, Message>(list.size());
			Message msg ;
			msgs = new ArrayList<Message>();
			Iterator<IMsg> itr=list.iterator();
			while (itr.hasNext()) {
				IMsg mesage = itr.next();
				msg=mPacker.unpackMessage(mesage, mesage.getAuthorName());
				if(msg!=null){
					msg.setConversationId(conversationId);
					msgsMap.put(msg.getMsgId()+msg.getAuthorId()+msg.getConversationId(), msg);
				}
			}
			for(Map.Entry<String, Message> entry : msgsMap.entrySet()){
				msgs.add(entry.getValue());
			}
		}

		return msgs;
	}
	/**
	 * Adjusts the edge only before the first successful user pull. For middle or failed-batch
	 * loads it passes a fresh empty edge without clearing mStartEdgeMessage, so that no boundary
	 * messages are filtered.
	 */
	protected List<Message> getFromLocal(long offsetTime,List<Message> edgeMessages,int count,int type) {
		if(!mIsFristTimeUserActionSuc)
		{
			if((mIsFromMiddle || !mIsBatchSuccess)&&(type==SUCCESS_LOCAL||type==ERROR_LOCAL||type==SUCCESS_CLOUD)){
				edgeMessages=new ArrayList<Message>();
			}
			// Moves mOffsetTime to the caller's first shown time for later pages; the read below
			// still uses the offset passed in.
			if(type==ERROR_LOCAL && mTempOffsetTime != 0){
				mOffsetTime = mTempOffsetTime;//只作用于请求失败从本地拿去消息
			}
			if(mIsFromMiddle && mIsBatchSuccess && type==SUCCESS_CLOUD){
				edgeMessages=new ArrayList<Message>();
			}

		}

		return super.getFromLocal(offsetTime, edgeMessages, count);
	}
	/**
	 * 根据本地消息与时间轴确定offsetTime，并设置是否从中间位置取消息
	 */
	private long setOffsetTime(ArrayList<IMessage> msgList,CloudSyncRequestTimeDuration timeduration) {
		// Requires a non-empty list and a successful batch; otherwise the current mOffsetTime is
		// kept. The list's first element is treated as the newest and its last as the oldest.
		long offsetTime = mOffsetTime;
		if(msgList != null && !msgList.isEmpty() && mIsBatchSuccess)
		{
			long minTime=msgList.get(msgList.size()-1).getTime();
			long maxTime=msgList.get(0).getTime();
			long timeduTimeend=timeduration.getEndTime();//拿到拉取消息的最大时间
			// Example: shown times 500..300 with timeline end 400 gives 400 >= 300, so reading
			// continues from the middle and the offset is left unchanged.
			if(timeduTimeend >= minTime)
			{
				mIsFromMiddle=true;
			}else if (maxTime < timeduTimeend)
			{
				//找出时间在timeduTimeend之后且最接近的消息
				offsetTime=0;
				// Chooses the message at the timeline end or the nearest one after it, e.g. end
				// 400 with times 450 and 420 gives 420; if none is found, the offset is 0.
				long minDiff=Long.MAX_VALUE;
				for (IMessage message : msgList) {
					long diff=message.getTime() - timeduTimeend;
					if(diff==0){
						offsetTime=message.getTime();
						break;
					}
					else if (diff>0&&diff < minDiff){
						offsetTime=message.getTime();
						minDiff=diff;
					}
				}
				mIsFromMiddle=true;
				return offsetTime;
			}else{
				// The timeline stops before the oldest shown message, so paging resumes from the
				// newest one.
				mIsFromMiddle=false;
				offsetTime=maxTime;
			}
		}
		return offsetTime;
	}

	/**
	 * Entry point for a pull. A rejected or busy request returns after initManagerCallback has
	 * answered; an accepted one continues on the worker thread, behind the constructor's initial
	 * load.
	 */
	public void getCloudMessage(final IWxCallback callback, final AutoCloudChatNotify notify,final List<IMessage> msgList,final boolean isBatchSuccess,final String elpasedTime, final boolean isTribeblock, final boolean isUserAction,final boolean isFristTimeUserActionSuc,final boolean isFast){
		TBS.Adv.ctrlClicked("WangXin_Chat",
				CT.Button,
				"PullDownMessage"
		);
		if (initManagerCallback(callback, notify, isUserAction)) {
			mThreadHandler.post(new Runnable() {
				public void run() {
					// Mode fields are written on the worker thread, where the sync and read paths
					// use them.
					mIsBatchSuccess=isBatchSuccess;
					mIsFristTimeUserActionSuc= isFristTimeUserActionSuc;
					mIsUserAction=isUserAction;
					mIsFromMiddle=false;
					mTempOffsetTime=0;
					// Before the first successful user pull, the caller's first shown message
					// becomes the fallback offset.
					if(!mIsFristTimeUserActionSuc&&msgList!=null&&!msgList.isEmpty())
					{
						mTempOffsetTime=msgList.get(0).getTime();
					}
					if (isUserAction){
						// The flag is not bumped here: the timeout uses the generation that
						// initManagerCallback just created.
						setTimeOut(false, new TimeOutAction(getRequestFlag(),mTempOffsetTime));
						// Order matters: no network, then local-only mode, then blocked tribe take
						// priority over any sync.
						if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
							if(!mIsFristTimeUserActionSuc)
								mOffsetTime = mTempOffsetTime;
							getMessageFromLocal(NET_ERROR_LOCAL);
						}else if(mIsAlwaysGetFromLocal){//网络可用，云模式是关闭的
							if(!mIsFristTimeUserActionSuc)
							{
								mOffsetTime = mTempOffsetTime;
							}
							getMessageFromLocal(ALWAYS_FROM_LOCAL);
						}else if (isTribeblock) {
							if(!mIsFristTimeUserActionSuc)
							{
								mOffsetTime = mTempOffsetTime;
							}
							getMessageFromLocal(TRIBE_BLOCK_LOCAL);
						} else if(mIsFristTimeUserActionSuc){
							WxLog.d(TAG, "yiqiu.wsh mIsBatchSuccess = "+mIsBatchSuccess+"第一次下拉成功完成，开始走正常的云端化消息收取逻辑");
							startGetSyncCloudMessage(getRequestFlag());
						}else if(isFast){
							// Fast path: skips the timeline and syncs from the current server time
							// in seconds down to MONTH.
							mOffsetTime = mWxAccount.getServerTime() / 1000;
							SyncMessage(mOffsetTime,MONTH);
						}else{
							WxLog.d(TAG, "yiqiu.wsh mIsBatchSuccess = "+mIsBatchSuccess+"没有开始第一次下拉 || 第一次下拉没成功，设定OffsetTime");

							// Without a timeline segment the offset stays as it is; with one,
							// setOffsetTime aligns it to the shown messages.
							CloudSyncRequestTimeDuration timeduration = cloudTimeLineMgr.getLatestTime(mSyncSucTimeLine);
							if(timeduration==null){
								WxLog.d(TAG, "yiqiu.wsh mIsBatchSuccess = "+mIsBatchSuccess+" 时间轴时空的 mOffsetTime =  "+mOffsetTime+" 设定OffsetTime");

							}else{
								ArrayList<IMessage> lastMessage = msgList == null ? null : new ArrayList<IMessage>(msgList);
								mOffsetTime = setOffsetTime(lastMessage, timeduration);
								WxLog.d(TAG, "yiqiu.wsh mIsBatchSuccess = "+mIsBatchSuccess+" 时间轴时空的 mOffsetTime =  "+mOffsetTime+" 设定OffsetTime");
							}
							WxLog.d(TAG, "yiqiu.wsh mNextKey  "+mNextKey +" 设定OffsetTime");
							startGetSyncCloudMessage(getRequestFlag());
						}
					}else{
						{//从本地初始化消息
							// Non-user opens only load the first local page and do not arm the
							// timeout.
							WxLog.d(TAG, "yiqiu.wsh mIsBatchSuccess = "+mIsBatchSuccess+"打开聊天窗口，开始获取漫游消息");
							startGetLocalInitCloudMessage(getRequestFlag());
						}
					}
				}
			});
		}
	}

	/**
	 * Decides whether the next page can be served locally. An empty timeline syncs from
	 * mOffsetTime down to MONTH. A full local page whose span the timeline covers is delivered.
	 * Anything else goes to fixTimeLineHole.
	 */
	private void startGetSyncCloudMessage(int requestFlag){
		if (isInvalidServerTime) {
			getMessageFromLocal(SUCCESS_LOCAL);
		} else {
			if (mSyncSucTimeLine.isEmpty()) {
				SyncMessage(mOffsetTime,MONTH);
			} else {
				List<Message> list = getFromLocal(mOffsetTime, mStartEdgeMessage, PAGE_COUNT,SUCCESS_CLOUD);
				if (list.isEmpty()) {//本地数据库没有消息
					// With no local messages, the hole search starts from the timeline's empty
					// time.
					fixTimeLineHole(cloudTimeLineMgr.getEmptyTime(mSyncSucTimeLine).getStartTime());
				} else {//本地数据库数据已经取出，做比较
					long startTime = list.get(0).getTime();
					// checkTimeLineEmpty returning true for the span from mOffsetTime to the
					// page's first message means no cloud request is needed.
					boolean isEmpty = !(cloudTimeLineMgr.checkTimeLineEmpty(mSyncSucTimeLine, mOffsetTime, startTime));
					if (!isEmpty && list.size()>=PAGE_COUNT) { //不需要发起漫游
						mOffsetTime=list.get(0).getTime();
						if(mIsFristTimeUserActionSuc)
							postFinishMessages(LOAD_MESSAGE_SUCCESS, list);
						else if(!mIsBatchSuccess){
							postFinishMessages(INIT_LOAD_BATCH_MESSAGE, list);
						}else if(mIsBatchSuccess && mIsFromMiddle){
							postFinishMessages(INIT_LOAD_MESSAGE_SUCCESS, list);
						}else{
							postFinishMessages(LOAD_MESSAGE_SUCCESS, list);
						}
					} else {
						// A short page or an uncovered span syncs the hole below mOffsetTime.
						fixTimeLineHole(mOffsetTime);
					}
				}
			}
		}
	}

}
