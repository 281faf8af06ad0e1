/*
 * Pulls recent messages for a set of conversations from the cloud and reports them to one
 * caller-supplied callback. The caller's list is split into one-to-one (P2P and SHOP)
 * conversations and unblocked tribe conversations, keeping only the unread ones or only the read
 * ones. One batch request covers up to 40 one-to-one conversations, and each tribe conversation
 * gets its own request. Replies are decoded and stored on a private worker thread, while the
 * pending-request counter and all onSuccess/onError calls to the caller run on the main thread.
 * When the counter reaches zero, the 120-second timeout fires, or setup fails, the shared instance
 * quits its thread and is discarded, so the next getInstance builds a new one.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 同步最近消息管理器
 */
public class CloudConversationRecentMsgMgr {

	/**
	 * 拉取未读消息
	 */
	public static final int LOAD_UNREAD_MESSAGE = 0;
	/**
	 * 拉取已读消息
	 */
	public static final int LOAD_READ_MESSAGE = 1;

	/**
	 * 最大批量同步未读会话数量，只能小于40
	 */
	private static final int MAX_UNREAD_BATCH_COUNT = 40;
	/**
	 * 最大批量同步已读会话数量，只能小于40
	 */
	private static final int MAX_READ_BATCH_COUNT = 40;
	/**
	 * 每次拉取20条消息
	 */
	private static final int LOAD_MESSAGE_COUNT = 20;
	/**
	 * 拉取成功，开始拉取消息
	 */
	private static final int START_LOAD = 6;
	/**
	 * 没有拉取的会话
	 */
	private static final int NO_CONVERSATION = 3;
	/**
	 * 加载错误
	 */
	private static final int LOAD_ERROR = 3;
	/**
	 * 批量拉取群消息错误
	 */
	private static final int LOAD_FAST_ERROR = 5;
	/**
	 * 批量拉单聊消息错误
	 */
	private static final int LOAD_BATCH_ERROR = 4;
	/**
	 * 设置请求超时时间
	 */
	private static final int TIME_OUT = 1000 * 120;
	/**
	 * Worker thread, started in the constructor. Decoding, storage and timeline work run on its
	 * looper through mWorkHandler, and recycle quits it.
	 */
	private HandlerThread mThread = new HandlerThread("CloudRecentMsgMgr");
	private Handler mWorkHandler;
	/**
	 * Main-thread handler. Every change to mTotalReqCount and every result callback goes through
	 * it, so the counter is only touched on one thread.
	 */
	private Handler mUIHandler;
	/**
	 * Callback for the run in progress. While it is non-null, a new loadRecentMessage call only
	 * reports progress 50 and starts nothing.
	 */
	private IWxCallback mCallBack;
	/**
	 * Shared instance. recycleMgr clears it, so each finished or timed-out run leaves a fresh one
	 * to be built.
	 */
	private static CloudConversationRecentMsgMgr mMgr;
	private MsgPacker mPacker;
	private String mUserId;
	private EgoAccount mAccount;
	private Context mContext;
	/**
	 * Outstanding replies: one per tribe conversation plus one per one-to-one conversation in the
	 * batch. For example, 3 tribes and 50 one-to-one chats give 3 + min(50, 40) = 43.
	 */
	private int mTotalReqCount = 0;
	private long mSyncTribeMessagesTime;
	private long mSyncBatchP2PMessagesTime;
	/**
	 * Server timestamp taken from the batch one-to-one reply. It is passed along with every result
	 * map and reset to 0 when a run ends.
	 */
	private long mTimeStamp = 0;
	/**
	 * Statistics for the run: conversations selected, one-to-one messages received, start time in
	 * milliseconds, byte count from the batch reply, and the load type.
	 */
	private int ConversationCount = 0;
	private int msgsCount = 0;
	private long costTime = 0;
	private int bytes = 0;
	private int type = 0;

	/**
	 * 超时后回收管理器
	 */
	private Runnable mTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			// Abandons the run without a final result. Once the callback is cleared, replies that
			// still arrive find mCallBack null and report nothing.
			recycleMgr();
		}
	};

	/**
	 * The thread is started before its handler is created, because getLooper waits for a running
	 * thread. The main looper comes from the supplied context.
	 */
	private CloudConversationRecentMsgMgr(Context context, EgoAccount account) {
		mContext = context;
		mThread.start();
		mWorkHandler = new Handler(mThread.getLooper());
		mUIHandler = new Handler(mContext.getMainLooper());
		mUserId = account.getID();
		mAccount = account;
		mPacker = new MsgPacker(mContext, mUserId);
	}

	/**
	 * Lazily builds the shared instance. When one already exists, the context and account
	 * arguments are ignored, so a run keeps the account it was created with.
	 */
	public static CloudConversationRecentMsgMgr getInstance(Context context, EgoAccount account) {
		if (mMgr == null) {
			mMgr = new CloudConversationRecentMsgMgr(context, account);
		}

		return mMgr;
	}

	/**
	 * Reports one conversation's result. It decrements the pending count and hands the caller a
	 * one-entry map with the nextKey; the map is empty when the id or the list is null. When the
	 * count hits exactly zero, it sends the no-argument onSuccess, cancels the timeout and
	 * discards the manager.
	 */
	private void updateResult(final String conversationId, final List<Message> msglist, final String nextKey) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, List<Message>> msgMap = new HashMap<>();
				mTotalReqCount--;

				if (conversationId != null && msglist != null) {
					msgMap.put(conversationId, msglist);
				}
				if (null != mCallBack) {
					mCallBack.onSuccess(mTimeStamp, msgMap, nextKey);
				}
				if (mTotalReqCount == 0 && mCallBack != null) {
					if (IMChannel.DEBUG) {
						NotificationUtils.showToast("批量请求消息全部结束 成功", mContext);
					}
					WxLog.d("", "alex.dev " + "批量请求消息全部结束 成功");
					mCallBack.onSuccess();
					mUIHandler.removeCallbacks(mTimeOutRunnable);
					mTimeStamp = 0;
					mTotalReqCount = 0;
					recycleMgr();
				}
			}

		});
	}

	/**
	 * Reports a batch of one-to-one results by lowering the count by the number of conversations
	 * in the map, so a 5-entry map takes 12 pending down to 7. A null or empty map leaves the
	 * count unchanged. Ending on <= 0 means a count driven below zero still finishes the run.
	 */
	private void updateResult(final Map<String, List<Message>> msgMap) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (msgMap == null || msgMap.isEmpty()) {
					return;
				}
				mTotalReqCount = mTotalReqCount - msgMap.size();

				if (null != mCallBack) {
					mCallBack.onSuccess(mTimeStamp, msgMap, "");
				}
				if (mTotalReqCount <= 0 && mCallBack != null) {
					if (IMChannel.DEBUG) {
						NotificationUtils.showToast("批量请求消息全部结束 成功", mContext);
					}
					WxLog.d("", "alex.dev " + "批量请求消息全部结束 成功");
					mCallBack.onSuccess();
					mUIHandler.removeCallbacks(mTimeOutRunnable);
					mTimeStamp = 0;
					mTotalReqCount = 0;
					recycleMgr();
				}
			}

		});
	}

	/**
	 * Reports one failed request: decrements by one and passes the error type and info to onError.
	 * If this was the last pending request, the run still ends through onSuccess(info), which
	 * marks a partly failed run.
	 */
	private void updateResultOnError(final int type, final String info) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mTotalReqCount--;
				if (null != mCallBack) {
					mCallBack.onError(type, info);
				}
				if (mTotalReqCount == 0 && mCallBack != null) {
					if (IMChannel.DEBUG) {
						NotificationUtils.showToast("批量请求消息全部结束 部分失败", mContext);
					}
					WxLog.d("", "alex.dev " + "批量请求消息全部结束 部分失败");
					mCallBack.onSuccess(info);
					mUIHandler.removeCallbacks(mTimeOutRunnable);
					mTimeStamp = 0;
					mTotalReqCount = 0;
					recycleMgr();
				}
			}

		});
	}

	/**
	 * 请求出错时的处理
	 * 
	 * @param code
	 * @param info
	 */
	private void finishReqOnError(final int code, final String info) {
		// Ends the whole run at once, whatever replies are still pending. Because NO_CONVERSATION
		// and LOAD_ERROR both equal 3, an empty selection reaches the caller as onSuccess(info),
		// while other codes go to onError.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// 遇到错误时
				if (code == LOAD_ERROR) {
					if (null != mCallBack) {
						mCallBack.onSuccess(info);
					}
				} else if (null != mCallBack) {
					mCallBack.onError(code, info);
				}
				mUIHandler.removeCallbacks(mTimeOutRunnable);
				mTimeStamp = 0;
				mTotalReqCount = 0;
				recycleMgr();
			}

		});
	}

	/**
	 * 加载最近会话中的消息
	 * 
	 * @param loadMsgType
	 *            加载类型 {@link #LOAD_UNREAD_MESSAGE} / {@link #LOAD_READ_MESSAGE}
	 * @param conversationList
	 *            会话集合
	 * @param callBack
	 */
	public void loadRecentMessage(final int loadMsgType, List<IConversation> conversationList, IWxCallback callBack) {
		WxLog.d("", "alex.dev " + "loadMsgType == " + loadMsgType + " start");
		// A run is already in progress, so the existing callback gets progress 50 and the new list
		// and callback are dropped.
		if (mCallBack != null) {
			mCallBack.onProgress(50);
		}else {
			mCallBack = callBack;
			mCallBack.onProgress(0);
			// With nothing to load, the run ends immediately: finishReqOnError with code 3 calls
			// onSuccess(null) and recycles the manager.
			if ((conversationList == null) || conversationList.isEmpty()) {
				finishReqOnError(NO_CONVERSATION, null);
				return;
			}
			// Copied into a new list, so the worker thread iterates its own list even if the
			// caller changes theirs afterwards.
			final List<IConversation> csvCopyList = new ArrayList<IConversation>(conversationList);
			// Timeout armed on the main handler. Every normal or failed completion removes it
			// before recycling.
			mUIHandler.postDelayed(mTimeOutRunnable, TIME_OUT);
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					WxLog.d("", "alex.dev " + "loadMsgType == " + loadMsgType + " startloadMsgs");
					// loadMsgs returns START_LOAD only after the requests have been issued. Any
					// other code ends the run.
					int errorCode = loadMsgs(loadMsgType, csvCopyList);
					if (errorCode != START_LOAD) {
						finishReqOnError(errorCode, null);
					}else{
						costTime = System.currentTimeMillis();
						TBS.Adv.ctrlClicked("批量漫游会话", CT.Button, "批量获取次数" );
					}
				}
			});
		}
	}

	/**
	 * Adds the conversation when it matches the load type: unread mode needs an unread count above
	 * 0, read mode needs exactly 0. Any other load type adds nothing.
	 */
	private void addConversationByType(int loadMsgType, List<IConversation> conversationList, IConversation mConversation) {
		if (conversationList == null) {
			return;
		}
		switch (loadMsgType) {
		case LOAD_UNREAD_MESSAGE:
			if (mConversation.getUnreadCount() > 0) {
				conversationList.add(mConversation);
			}
			break;
		case LOAD_READ_MESSAGE:
			if (mConversation.getUnreadCount() == 0) {
				conversationList.add(mConversation);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载会话消息
	 * 
	 * @param loadtype
	 * @param conversationList
	 */
	private int loadMsgs(int loadtype, List<IConversation> conversationList) {
		if (conversationList == null) {
			return NO_CONVERSATION;
		}
		// 单聊会话
		List<IConversation> mP2PConversationList = new ArrayList<IConversation>();
		// 群聊会话
		List<IConversation> mTribeConversationList = new ArrayList<IConversation>();
		for (IConversation mConversation : conversationList) {
			// P2P and SHOP conversations go to the batch list. Tribe conversations go in only if
			// they are ITribeConversation and not blocked. Other types are dropped.
			ConversationType.WxConversationType type = mConversation.getConversationType();
			switch (type) {
			case P2P:
			case SHOP:
				addConversationByType(loadtype, mP2PConversationList, mConversation);
				break;
			case Tribe:
				if (mConversation instanceof ITribeConversation) {
					if (!((ITribeConversation) mConversation).isTribeBlocked()) {
						addConversationByType(loadtype, mTribeConversationList, mConversation);
					}
				}
				break;
			default:
				break;
			}

		}
		int tribeSize = mTribeConversationList.size();
		int p2pSize = mP2PConversationList.size();
		ConversationCount = tribeSize + p2pSize;
		// No match after filtering, for example read mode when every conversation has unread
		// messages.
		if (ConversationCount == 0) {
			return NO_CONVERSATION;
		}
		// Only the first 40 one-to-one conversations are requested, so only they are counted. This
		// is posted to the main handler before any request is sent, so it runs ahead of every
		// decrement the callbacks post there.
		setReqCount(tribeSize, Math.min(p2pSize, MAX_UNREAD_BATCH_COUNT));
		type = loadtype;
		loadP2PBatchMessage(mP2PConversationList);
		loadTribeFastMessage(mTribeConversationList);
		return START_LOAD;
	}

	private void setReqCount(final int TribeSize, final int P2PSize) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mTotalReqCount = TribeSize + P2PSize;
				mTimeStamp = 0;
			}
		});
	}

	/**
	 * Queued decrement used by the batch one-to-one paths. It is posted before the one-step update
	 * that follows it, so the two together remove the batch's full share.
	 */
	private void countDownReq(final int count) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mTotalReqCount -= count;
			}
		});
	}

	/**
	 * 请求批量群消息
	 * 
	 * @param conversationList
	 */
	private void loadTribeFastMessage(List<IConversation> conversationList) {
		String conversationId;
		if (conversationList != null && !conversationList.isEmpty()) {

			// 群发送参数
			Map<String, Long> reqMap = new HashMap<String, Long>();
			// Start time for the tribe timing event, which the last tribe's callback commits.
			mSyncTribeMessagesTime = SystemClock.elapsedRealtime();

			int i = 0;
			int size = conversationList.size();
			for (IConversation conversation : conversationList) {
				conversationId = conversation.getConversationId();
				// Times are in seconds, and 2592000 seconds is 30 days, so with no stored timeline
				// a request covers the last 30 days.
				long date_end = System.currentTimeMillis() / 1000;
				// 默认从30天前开始同步
				long date_start = date_end - 2592000L;
				List<CloudSyncRequestTimeDuration> mSucTimeLine = null;
				mSucTimeLine = CloudTimeLineManager.getInstance().getSyncSucTimeLine(conversationId, mUserId, mContext);
				// If the first entry of the stored successful sync range starts later than the
				// 30-day bound, date_start moves to that entry's start time.
				if (!mSucTimeLine.isEmpty()) {
					if (mSucTimeLine.get(0).getStartTime() > date_start) {
						date_start = mSucTimeLine.get(0).getStartTime();
					}
				}
				reqMap.put(conversationId, date_start);
				i++;
				if (conversation instanceof ITribeConversation) {
					// Only the last conversation's callback commits the timing event, so the event
					// is sent once for the tribe requests.
					if (i == size) {
						// The arguments go in as date_end then date_start, so the callback's
						// mStartTime holds the newer bound and mEndTime the older one. This is the
						// order bindTimeLine takes them in.
						HttpChannel.getInstance().syncTribeMessages(mAccount, ((ITribeConversation) conversation).getTribeId(), date_end, date_start,
								LOAD_MESSAGE_COUNT, null, false, new TribleMessageCallback(date_end, date_start, conversationId, true));
					} else {
						HttpChannel.getInstance().syncTribeMessages(mAccount, ((ITribeConversation) conversation).getTribeId(), date_end, date_start,
								LOAD_MESSAGE_COUNT, null, false, new TribleMessageCallback(date_end, date_start, conversationId));
					}
				}
			}

		}
	}

	/**
	 * 请求批量单聊消息
	 * 
	 * @param conversationList
	 */
	private void loadP2PBatchMessage(List<IConversation> conversationList) {
		// 一次批量请求最多MAX_UNREAD_BATCH_COUNT个会话
		if (conversationList != null && !conversationList.isEmpty()) {
			Map<String, Long> reqParamMap = new HashMap<String, Long>();
			int size = conversationList.size();
			for (int i = 0; i < size; i++) {
				// Stops at 40 entries, matching the min used in setReqCount. Later conversations
				// are not requested in this run.
				if (i == MAX_UNREAD_BATCH_COUNT) {
					break;
				}
				String tmpCoversationId = conversationList.get(i).getConversationId();
				// 默认从30天前开始同步
				long date_start = (System.currentTimeMillis() / 1000) - 2592000L;
				List<CloudSyncRequestTimeDuration> mSucTimeLine = null;
				mSucTimeLine = CloudTimeLineManager.getInstance().getSyncSucTimeLine(tmpCoversationId, mUserId, mContext);
				if (mSucTimeLine != null && !mSucTimeLine.isEmpty() && mSucTimeLine.get(0).getStartTime() > date_start) {
					date_start = mSucTimeLine.get(0).getStartTime();
				}
				String coverstationID;
				// Ids that AccountUtils recognizes as hupan ids are sent in their converted tb
				// form. P2PMessageCallback converts tb ids back before storing.
				if (AccountUtils.isCnhHupanUserId(tmpCoversationId)) {
					coverstationID = AccountUtils.hupanIdToTbId(tmpCoversationId);
				} else {
					coverstationID = tmpCoversationId;
				}
				reqParamMap.put(coverstationID, date_start);
			}

			mSyncBatchP2PMessagesTime = SystemClock.elapsedRealtime();
			// One request covers the whole batch. The map handed to the callback also serves as
			// the set of requested ids and their start bounds.
			HttpChannel.getInstance().syncBatchP2PMessages(mAccount, reqParamMap, LOAD_MESSAGE_COUNT, new P2PMessageCallback(reqParamMap));
		}
	}

	/**
	 * Handles the reply for one tribe conversation. The work moves to the worker thread, and each
	 * reply or error lowers the pending count by one.
	 */
	class TribleMessageCallback implements IWxCallback {

		private long mStartTime = 0;
		private long mEndTime = 0;
		private String mConverstationId = null;
		private boolean mNeedTBS;

		public TribleMessageCallback(long startTime, long endTime, String converstationId) {
			mStartTime = startTime;
			mEndTime = endTime;
			mConverstationId = converstationId;
		}

		public TribleMessageCallback(long startTime, long endTime, String converstationId, boolean needTBS) {
			this(startTime, endTime, converstationId);
			mNeedTBS = needTBS;
		}

		@Override
		public void onSuccess(final Object... result) {
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					// Expected reply: [0] the message list and [1] the next-page key. Any other
					// shape counts as a failure for this tribe.
					if (result != null && result.length == 2) {

						List<IMsg> msgs = (List<IMsg>) result[0];
						String nextKey = (String) result[1];
						List<Message> messageList = unpackCloudMsg(msgs);
						// In fast-interface mode, bindTimeLine also stores the messages in the
						// tribe table and writes this conversation's timeline file.
						bindTimeLine(false, mStartTime, mEndTime, msgs, mConverstationId, true);
						updateResult(mConverstationId, messageList, nextKey);
						if(mNeedTBS){
							UTWrapper.commitTBSEvent(65119, "Page_SessionList", 1.0, null, "1", String.valueOf(SystemClock.elapsedRealtime() - mSyncTribeMessagesTime), null,
									IMChannel.isWxAppId());
						}
					} else {
						updateResultOnError(LOAD_FAST_ERROR, mConverstationId);
						if(mNeedTBS){
							UTWrapper.commitTBSEvent(65119, "Page_SessionList", 1.0, null, "0", String.valueOf(SystemClock.elapsedRealtime() - mSyncTribeMessagesTime), null,
									IMChannel.isWxAppId());
						}
					}

				}
			});

		}

		@Override
		public void onError(int errCode, String info) {
			// Runs on the calling thread without moving to the worker thread; updateResultOnError
			// posts to the main handler anyway.
			updateResultOnError(LOAD_FAST_ERROR, mConverstationId);
			if(mNeedTBS){
				UTWrapper.commitTBSEvent(65119, "Page_SessionList", 1.0, null, "0", String.valueOf(SystemClock.elapsedRealtime() - mSyncTribeMessagesTime), null,
						IMChannel.isWxAppId());
			}
		}

		@Override
		public void onProgress(int progress) {

		}

	}

	/**
	 * Handles the single batch reply for up to 40 one-to-one conversations. Failures and empty
	 * replies lower the count by the number of requested ids; a stored result lowers it by the
	 * number of conversations in the result map.
	 */
	class P2PMessageCallback implements IWxCallback {

		private Map<String, Long> mReqTimeMap;

		public P2PMessageCallback(Map<String, Long> reqTimeMap) {
			mReqTimeMap = reqTimeMap;
		}

		@Override
		public void onSuccess(final Object... result) {
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					long t1 = System.currentTimeMillis();

					try {
						// Expected reply: [0] Long server timestamp, [1] map of id to messages,
						// [2] map of id to next key, [3] Integer byte count. Any other shape is a
						// failure.
						if (result != null && result.length == 4) {
							mTimeStamp = (Long) result[0];
							Map<String, List<IMsg>> msgMap = new HashMap<String, List<IMsg>>();
							Map<String, List<CloudSyncRequestTimeDuration>> timeLineMap = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
							Map<String, List<IMsg>> resultMap = (Map<String, List<IMsg>>) result[1];
							// 参数一 imsg 参数二 newKeysMap
							Map<String, String> newKeysMap = (Map<String, String>) result[2];
							if (resultMap != null && !resultMap.isEmpty()) {
								Iterator it = resultMap.entrySet().iterator();
								Map.Entry entry;
								while (it.hasNext()) {
									entry = (Map.Entry<String, List<IMsg>>) it.next();
									String userId = (String) entry.getKey();
									List<IMsg> msgList = (List<IMsg>) entry.getValue();
									// Ids that were not part of the request are skipped.
									if (!mReqTimeMap.containsKey(userId)) {
										continue;
									}
									unpackCloudMsg(msgList);
									String nextKey = null;
									if (newKeysMap != null && newKeysMap.containsKey(userId)) {
										nextKey = newKeysMap.get(userId);
									}
									// 返回的userId是否為tbId
									String localUserId = userId;
									// tb ids from the server are mapped back to hupan ids so the
									// results match local conversation ids.
									if (AccountUtils.isCnTaobaoUserId(userId)) {
										localUserId = AccountUtils.tbIdToHupanId(userId);
									}
									msgMap.put(localUserId, msgList);

									// 更新同步时间线
									long endTime = mReqTimeMap.get(userId);
									List<CloudSyncRequestTimeDuration> TimeLine = null;
									// In non-fast mode only the in-memory timeline is merged here.
									// Timelines and messages for all conversations are written
									// below, in one transaction each.
									TimeLine = bindTimeLine(true, mTimeStamp, endTime, msgList, localUserId, false);
									timeLineMap.put(localUserId, TimeLine);
									if (msgList != null && !msgList.isEmpty()) {
										msgsCount += msgList.size();
									}

								}
							} else {
								// An empty batch reply counts down every requested conversation,
								// so the count can still reach zero.
								countDownReq(mReqTimeMap.size() - 1);
								updateResult(null, null, null);
							}
							bytes = (Integer) result[3];
							// 批量方式写入时间线表
							CloudTimeLineManager.insertBatchTimeLineWithOneTransaction(timeLineMap, mUserId, mContext);
							// The returned map, keyed by conversation, drives the decrement in
							// updateResult. If it is null or empty, that update changes nothing.
							Map<String, List<Message>> messageMap = CloudMessageManager.InsertMsgsWithOneTransaction(mContext, msgMap, null, mUserId);
							updateResult(messageMap);
							UTWrapper.commitTBSEvent(65118, "Page_SessionList", 1.0, null, "1", String.valueOf(SystemClock.elapsedRealtime() - mSyncBatchP2PMessagesTime), null,
									IMChannel.isWxAppId());

						} else {
							UTWrapper.commitTBSEvent(65118, "Page_SessionList", 1.0, null, "0", String.valueOf(SystemClock.elapsedRealtime() - mSyncBatchP2PMessagesTime), null,
									IMChannel.isWxAppId());
							// size - 1 here plus the one in updateResultOnError removes every
							// requested id. For example, 8 pending with 5 requested gives 8 - 4 -
							// 1 = 3.
							countDownReq(mReqTimeMap.size() - 1);
							updateResultOnError(LOAD_BATCH_ERROR, mUserId);
						}
					} catch (Throwable e) {
						UTWrapper.commitTBSEvent(65118, "Page_SessionList", 1.0, null, "0", String.valueOf(SystemClock.elapsedRealtime() - mSyncBatchP2PMessagesTime), null,
								IMChannel.isWxAppId());
						WxLog.d("CloudConversationRecentMsgMgr", e.getMessage());
						countDownReq(mReqTimeMap.size() - 1);
						updateResultOnError(LOAD_BATCH_ERROR, mUserId);
					}
					long t2 = System.currentTimeMillis() - t1;
					WxLog.d("P2PMessageCallback ", "" + t2);
				}
			});

		}

		@Override
		public void onError(int errCode, String info) {
			// Same two-step decrement as the failure branches, queued before the error report.
			countDownReq(mReqTimeMap.size() - 1);
			updateResultOnError(LOAD_BATCH_ERROR, mUserId);
			UTWrapper.commitTBSEvent(65118, "Page_SessionList", 1.0, null, "0", String.valueOf(SystemClock.elapsedRealtime() - mSyncBatchP2PMessagesTime), null,
					IMChannel.isWxAppId());
		}

		@Override
		public void onProgress(int progress) {

		}

	}

	/**
	 * Merges one reply into a conversation's stored sync timeline, with startTime as the newer
	 * bound and endTime as the older. A full page of 20 or more messages moves endTime to the last
	 * message's time: 20 messages with the last at time T record startTime..T instead of the
	 * 30-day bound. With isfastInterface set, the messages are also inserted into the one-to-one
	 * or tribe table and the timeline file is written. Otherwise the caller persists the returned
	 * list.
	 */
	private List<CloudSyncRequestTimeDuration> bindTimeLine(boolean isSingle, long startTime, long endTime, List<IMsg> msgslist, String coversationId,
			boolean isfastInterface) {
		List<CloudSyncRequestTimeDuration> mSucTimeLine = null;

		mSucTimeLine = CloudTimeLineManager.getInstance().getSyncSucTimeLine(coversationId, mUserId, mContext);
		int size = 0;
		if ((msgslist != null) && !msgslist.isEmpty()) {
			// 批量同步会话最近消息处理
			if (msgslist.size() >= LOAD_MESSAGE_COUNT) {
				endTime = msgslist.get(msgslist.size() - 1).getTime();
				size = msgslist.size();
			}
		}
		WxLog.d("bindTimeLine", coversationId + "alex.dev " + "合并时间 startTime == " + startTime + " endTime == " + endTime + " list.size() == " + size);
		CloudTimeLineManager.getInstance().bindTime(mSucTimeLine, startTime, endTime);
		if (isfastInterface) {
			if (isSingle) {
				CloudMessageManager.InsertCloudSingleMessage(msgslist, mContext, coversationId, mUserId, true, true);
			} else {
				CloudMessageManager.InsertCloudTribeMessage(msgslist, mContext, coversationId, mUserId, true);
			}
			CloudTimeLineManager.getInstance().writeTimeLineFile(coversationId, mSucTimeLine, mUserId, mContext);
		}
		// Marks the conversation synced on every call, whether or not any message came back.
		CloudMessageManager.setAutoSyncSuccess(coversationId);// 标记同步云端完毕
		return mSucTimeLine;
	}

	/**
	 * Decodes each message with mPacker, drops any that decode to null and marks the rest as read.
	 */
	private List<Message> unpackCloudMsg(List<IMsg> msgslist) {
		List<Message> messageList = new ArrayList<Message>();
		List<Message> returnMessageList = new ArrayList<Message>();
		if ((msgslist != null) && (msgslist.size() > 0)) {
			for (IMsg msg : msgslist) {
				Message message = mPacker.unpackMessage(msg, null);
				if (null != message) {
					message.setHasRead(MessageType.ReadState.read);
					messageList.add(message);
					returnMessageList.add(message);
				}
			}
		}

		return returnMessageList;
	}

	/**
	 * Static so the timeout runnable and the finishing paths can discard the shared instance. A
	 * second call finds mMgr null and does nothing.
	 */
	public static void recycleMgr() {
		if (mMgr != null) {
			WxLog.d("recycleMgr", "alex.dev " + "回收同步最近消息管理器");
			mMgr.recycle();
			mMgr = null;
		}
	}

	private void recycle() {
		if (bytes > 0 && costTime > 0 && ConversationCount > 0) {
		}
		// Clearing the callback silences replies still queued on the main handler. Once the thread
		// quits, work posted to it afterwards is not delivered.
		mCallBack = null;
		if (mThread != null) {
			mThread.quit();
		}
	}
}
