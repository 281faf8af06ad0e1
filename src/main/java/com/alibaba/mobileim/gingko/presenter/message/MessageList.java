/*
 * Keeps the in-memory, time-ordered message list for one conversation in step with the local
 * message table and with cloud sync. Loading takes one of two routes, picked by mIsCloud in the
 * constructors. One is loadFromDb on an AsyncTask, which puts older rows at the front. The other
 * is a lazily created CloudMessageManager that is given this object and whose results arrive in
 * onFinishSync. Pushed messages are checked for duplicates against a static set of keys shared by
 * all instances and against the loader's mDistinct set, then appended and written to the database.
 * Each change is reported to the registered IMessageListeners, and setMsgTimeIndexer decides which
 * messages show a time label.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IImageContentMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.MessageType.SortType;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.message.IMessagePresenter.IMessageListener;
import com.alibaba.mobileim.utility.LRUSet;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Passes itself to getCloudMessage and cancelLoadMessage; onStartAutoSync and onFinishSync are the
 * overridden notify methods.
 */
public class MessageList extends MessageLoader implements
		AutoCloudChatNotify {
	private static final String TAG = "MessageList";
	/**
	 * Bound to the main looper so the result posted by loadFromLocal reaches the callback on the
	 * UI thread, as the AsyncTask path does.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Receives getLastestMsg() after a successful cloud sync in onFinishSync, and only when the
	 * list is not empty.
	 */
	public static interface ICloudFastCallback {
		public void updateConversation(IMessage msg);
	}

	private ICloudFastCallback mFastCallback;
	/**
	 * Display order, oldest first: loaded history, cloud batches and system messages go in at
	 * index 0, while pushed and added chat messages go at the end. getList returns this same
	 * object, not a copy.
	 */
	private List<IMessage> mList = new ArrayList<IMessage>();
	/**
	 * Mirror of the system messages handled by onPushSysMessage, also returned by getTribeList.
	 */
	public List<IMessage> mTribeList = new ArrayList<IMessage>();
	/**
	 * A HashSet, so adding the same listener twice registers it once, and the notification loops
	 * visit listeners in no fixed order.
	 */
	private Set<IMessageListener> mListeners = new HashSet<IMessagePresenter.IMessageListener>();
	/**
	 * Newest message that is not a -3 hint, refreshed by getLastestMsg; pushMessage also sets it
	 * directly from a message whose id is 0.
	 */
	private IMessage mLastestMsg;
	/**
	 * Static, so every instance and initCacheMessage share these keys; the push paths check it
	 * before mDistinct, so a message already seen by another MessageList is dropped.
	 */
	private static Set<String> mCacheMessages = new LRUSet<String>(100);



	public Set<String> getCacheMessages() {
		return mCacheMessages;
	}

	public Set<String> getSysMsgIds() {
		return sysMsgIds;
	}

	public static Set<String> getTribeSysIds() {
		return tribeSysIds;
	}

	public List<IMessage> getTribeList() {
		return mTribeList;
	}

	/**
	 * Typing indicator with subtype 11, created once and reused by showInputStatus.
	 */
	private Message inputStatusMsg;
	private Message mHintMessage;
	/**
	 * While true the indicator is the last list element, and addMessage inserts new messages in
	 * front of it.
	 */
	private boolean isShowInputStatusMsg = false;
	private boolean mIsCloud = false;//是否走云端消息
	private boolean mIsTribeUnBlocked = true;//群消息屏蔽状态
	/**
	 * Time in seconds of the last appended message that got a visible label; pushMessage,
	 * changeTarget and addMessage carry it forward, and removeAll resets it to 0.
	 */
	private long mIndexTime = 0;
	private CloudMessageManager mCloudMsgMgr;
	/**
	 * Copied from CloudMessageManager.getAutoSyncSuccess for this conversation on each first load,
	 * and set true when a sync ends with result 40.
	 */
	private boolean mIsBatchSuccess = false;
	private boolean mIsFirstTimeUserActionSuccess = false;//记录用户调用前是否已经有数据（请求过最新数据）
	private int mLastTimeResultCode;//记录上次云端加载成功的返回错误码

	/**
	 * Passed unchanged to every getCloudMessage call.
	 */
	private String mNextKey = null;

	/**
	 * Unpacks IMsg into Message; only the two conversation constructors create it.
	 */
	private MsgPacker mPacker;

	/**
	 * Only P2P, Tribe and SHOP conversations use the cloud; every other type loads from the local
	 * database.
	 */
	public MessageList(Context context, WangXinAccount wxAccount, String conversationId, WxConversationType conversationType) {
		super(context, wxAccount, conversationId, conversationType);
		
		if (WxConversationType.P2P == mConversationType ||
				WxConversationType.Tribe == mConversationType ||
				WxConversationType.SHOP == mConversationType) {
			mIsCloud = true;
		}

		mPacker = new MsgPacker(mContext, mUserId);
	}

	/**
	 * Same as the constructor above, plus the timestamp handed to the loader and the initial tribe
	 * blocking state that the cloud loads pass on.
	 */
	public MessageList(Context context, WangXinAccount wxAccount, String conversationId, WxConversationType conversationType, long timeStamp, boolean isTribeUnBlocked) {
		super(context, wxAccount, conversationId, conversationType, timeStamp);
		
		if (WxConversationType.P2P == mConversationType ||
				WxConversationType.Tribe == mConversationType ||
				WxConversationType.SHOP == mConversationType) {
			mIsCloud = true;
		}

		mPacker = new MsgPacker(mContext, mUserId);
		
		this.mIsTribeUnBlocked = isTribeUnBlocked;
	}


	/**
	 * Leaves mPacker null and mIsCloud false; initCacheMessage uses it just to read recent rows.
	 */
	public MessageList(Context context, String userId) {
		super(context, userId);
	}

	/**
	 * On the local path timestampLimin is the row limit: loadFromDb passes it to the loader and
	 * treats fewer rows as the end of history.
	 */
	public void loadMessage(int timestampLimin, int offset, SortType sestype, IWxCallback callback) {
		if (!mIsCloud) {
			loadFromLocal(timestampLimin, offset, sestype, callback);
		} else {
			loadFromCloud(timestampLimin, offset, sestype, callback);
		}
	}
	
	/**
	 * Rereads the per-conversation auto-sync flag before each request. The two calls differ only
	 * in the sixth argument, which is true for a tribe whose messages are blocked; the seventh is
	 * false here and true in loadMoreMessage.
	 */
	private void loadFromCloud(int timestampLimin, int offset, SortType sestype, IWxCallback callback) {
		// 第一遍自动下拉请求数据
		if (WxConversationType.P2P == mConversationType ||
				WxConversationType.Tribe == mConversationType ||
				WxConversationType.SHOP == mConversationType) {
			if (mCloudMsgMgr == null) {
				mCloudMsgMgr = new CloudMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId, mConversationId);
			}
			mIsBatchSuccess = CloudMessageManager.getAutoSyncSuccess(mConversationId);
			if (mConversationType == WxConversationType.Tribe && !mIsTribeUnBlocked) {
				mCloudMsgMgr.getCloudMessage(callback, this, mList, mIsBatchSuccess, mNextKey, true, false, mIsFirstTimeUserActionSuccess, false);
			} else {
				mCloudMsgMgr.getCloudMessage(callback, this, mList, mIsBatchSuccess, mNextKey, false, false, mIsFirstTimeUserActionSuccess, false);
			}
		}
	}

	private void loadFromLocal(final int timestampLimin, final int offset, final SortType sestype, final IWxCallback callback) {
		// 如果最旧的一条记录时间戳大于0，表示在程序的一个运行周期中已经下拉过消息了，那么就不再下拉
		if (this.msgMinTime <= 0) {
			// Resets the loader's state through super, so mList stays as it is and listeners get
			// no onItemChanged.
			super.clear();
			loadFromDb(timestampLimin, sestype, callback, false);// 本地加载上条
		} else {
			// Nothing is reloaded; the callback still gets the current size, posted so it runs on
			// the main thread after this call returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 回调成功
					if (null != callback) {
						callback.onSuccess(mList.size());
					}
				}
			});
		}
	}

	/**
	 * Same as passing toload as false.
	 */
	public void loadMoreMessage(int timestampLimin, SortType sestype, IWxCallback callback) {
		loadMoreMessage(timestampLimin, sestype, callback, false);
	}

	/**
	 * On the cloud path, toload true sends a request with the batch flag false and the last
	 * argument true, ignoring tribe blocking and the conversation type; otherwise it repeats
	 * loadFromCloud's choice with the seventh argument true.
	 */
	public void loadMoreMessage(int timestampLimin, SortType sestype, IWxCallback callback, boolean toload) {
		if (!mIsCloud) {
			loadFromDb(timestampLimin, sestype, callback, true);
		} else {
			if (mCloudMsgMgr == null) {
				mCloudMsgMgr = new CloudMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId, mConversationId);
			}
			if (toload) {
				mCloudMsgMgr.getCloudMessage(callback, this, mList, false, mNextKey, false, true, false, true);
			} else {
				if (WxConversationType.P2P == mConversationType ||
						WxConversationType.Tribe == mConversationType ||
						WxConversationType.SHOP == mConversationType) {
					if (mConversationType == WxConversationType.Tribe && !mIsTribeUnBlocked) {//群消息屏蔽不同步
						mCloudMsgMgr.getCloudMessage(callback, this, mList, mIsBatchSuccess, mNextKey, true, true, mIsFirstTimeUserActionSuccess, false);
					}else {
						mCloudMsgMgr.getCloudMessage(callback, this, mList, mIsBatchSuccess, mNextKey, false, true, mIsFirstTimeUserActionSuccess, false);
					}
				}
			}
		}
	}

	public void setCloudFastCallback(ICloudFastCallback callback) {
		mFastCallback = callback;
	}

	/**
	 * Queries off the main thread and merges the rows into mList in onPostExecute, which runs on
	 * the main thread, so this path touches mList only there.
	 */
	private void loadFromDb(final int timestampLimin, final SortType sestype, final IWxCallback callback, final boolean isLoadMoreMessage) {
		new AsyncTask<Void, Void, Integer>() {

			private List<Message> list = new LinkedList<Message>();

			@Override
			protected void onPreExecute() {
				if (null != callback) {
					callback.onProgress(0);
				}
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				final long startTime = System.currentTimeMillis();

				// The two system conversation types are read through loadSysMessage and all others
				// through loadMessages, with the same limit.
				if (mConversationType == WxConversationType.SysFrdReq
						|| mConversationType == WxConversationType.SysTribe) {
					list = loadSysMessage(timestampLimin);
				} else {
					list = loadMessages(timestampLimin);
				}
				final long use = System.currentTimeMillis() - startTime;
				// For load-more only, a query faster than 700 ms is followed by a sleep of the
				// same length: a 200 ms query finishes after about 400 ms, while one of 800 ms
				// returns at once.
				if (use < 700) {// 加载太快时，加载更多适当延迟
					try {
						if (isLoadMoreMessage) {
							Thread.sleep(use);
						}
					} catch (InterruptedException e) {
						WxLog.w(TAG, "loadFromDb", e);
					}
				}
				return list.size();
			}

			protected void onPostExecute(Integer result) {
				// The indexer starts at 0 for each batch, so the first older row always shows its
				// time once its time exceeds 300 seconds, and labels on rows already shown are not
				// recomputed.
				long timeIndexer = 0;
				int index = list.size();
				for (IMessage msg : list) {
					timeIndexer = setMsgTimeIndexer((Message) msg, timeIndexer);
				}
				// Older rows go in front. The callback gets the number of rows inserted, which
				// equals the index of the first row that was already shown.
				mList.addAll(0, list);
				for (IMessageListener listener : mListeners) {
					// Fewer rows than requested means the start of history: asking for 20 and
					// getting 12 calls onNoMoreMessage on each listener before onItemChanged.
					if (list.size()<timestampLimin){
						WxLog.d(TAG,"yiqiu.wsh listener.onNoMoreMessage() 已经下拉到底");
						listener.onNoMoreMessage();
					}
					listener.onItemChanged();

				}
				if (null != callback) {
					callback.onSuccess(index);
				}
				super.onPostExecute(result);
			};

		}.execute();
	}

	public int size() {
		return mList.size();
	}

	public IMessage get(int position) {
		return mList.get(position);
	}

	public void addListener(IMessageListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(IMessageListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Notifies listeners before resetting the loader's state; the push methods call it when no
	 * listener's onItemComing returns true.
	 */
	public void clear() {
		mList.clear();
		for (IMessageListener listener : mListeners) {
			listener.onItemChanged();
		}
		super.clear();
	}

	/**
	 * Soft-deletes every row of the conversation by setting deleted and hasRead to 1, then
	 * rebuilds the shared duplicate cache for the current account, using an empty id when there is
	 * none. The rebuild runs synchronously on the caller's thread.
	 */
	public void removeAll() {
		mIndexTime = 0;
		mList.clear();
		super.clear();
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		values.put("hasRead", 1);
		DataBaseUtils.updateValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mUserId,
				"conversationId=?",
				new String[] { mConversationId }, values);
		for (IMessageListener listener : mListeners) {
			listener.onItemChanged();
		}
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		String uid = account != null ? account.getWXContext().getID() : "";
		initCacheMessage(IMChannel.getApplication(), uid);
	}

	/**
	 * Returns the new last message when the removal changed the tail, otherwise msg: deleting c
	 * from [a, b, c] returns b, deleting a returns a, and deleting the only message returns null.
	 * A msg that is not a Message is returned with no change made.
	 */
	public IMessage delMessage(IMessage msg, boolean delInDb) {
		if (msg instanceof Message) {
			int lastIndex = mList.size() > 0 ? mList.size() - 1 : 0;
			IMessage lastMessage = mList.size() > 0 ? mList.get(lastIndex)
					: null;
			mList.remove(msg);
			// Dropping the key from mDistinct lets the same message be added again later.
			mDistinct.remove(getDistinctKey(msg.getConversationId(), msg));
			long timeIndexer = 0;
			sysMsgIds.remove(msg.getAuthorId());
			// Labels are recomputed over the whole list from 0, because the removed message may
			// have carried the label that later messages were measured from.
			for (IMessage msgT : mList) {
				timeIndexer = setMsgTimeIndexer((Message) msgT, timeIndexer);
			}
			if (delInDb) {
				deleletFromDB((Message) msg);
			}

			for (IMessageListener listener : mListeners) {
				listener.onItemChanged();
			}
			lastIndex = mList.size() > 0 ? mList.size() - 1 : 0;
			IMessage current = mList.size() > 0 ? mList.get(lastIndex) : null;
			if (current != lastMessage) {
				msg = current;
			}

		}

		return msg;
	}

	/**
	 * Returns whether pushMessage appended anything or saw an id 0 message; the listeners'
	 * onItemComing results decide whether the list is kept.
	 */
	public boolean onPushMessage(String conversationId, List<IMsg> msgList) {
		boolean isNewMessage = pushMessage(conversationId, msgList);
		boolean hasRegistedListener = false;
		for (IMessageListener listener : mListeners) {
			// Every listener is called, as in the other push methods.
			hasRegistedListener = listener.onItemComing() || hasRegistedListener;
		}
		if (!hasRegistedListener) {
			// 如果没有监听器。则清除消息管理，之后会重新从数据库获取。
			clear();
		}
		return isNewMessage;
	}

	/**
	 * Times are seconds, as they are multiplied by 1000 for formatting. The gap is measured from
	 * the last labelled message, not the previous one: starting at 0, times 1000, 1200 and 1301
	 * give a label, none, then a label, since 1301 - 1000 = 301.
	 */
	private long setMsgTimeIndexer(Message message, long timeIndexer) {
		long msgTime = message.getTime();
		// 与上一条显示时间的消息相隔超过300秒才显示时间
		if (msgTime - timeIndexer > 300) {
			timeIndexer = msgTime;
			message.setMessageTimeVisable(Util.getFormatTimeNew(msgTime * 1000,
					mWxAccount.getServerTime()));
		} else {
			message.setMessageTimeVisable(null);
		}
		return timeIndexer;

	}

	/**
	 * Each message takes one of three paths: id 0 only updates mLastestMsg; subtype 7 skips the
	 * duplicate checks and updates rows already stored; any other message is checked for
	 * duplicates, unpacked, labelled and appended. New rows are inserted in one database call
	 * after the loop.
	 */
	private boolean pushMessage(String conversationId, List<IMsg> msgList) {
		Set<Integer> errorMsgTypes = new HashSet<Integer>();
		List<IDBModel> msgs = new ArrayList<IDBModel>();
		Set<Message> imageContentMsgs = new HashSet<Message>();
		boolean isNewMsg = false;
		for (IMsg msg : msgList) {
			if (msg.getMsgId() == 0) {
				mLastestMsg = mPacker.unpackMessage(msg, getAuthorName(msg.getAuthorId(), msg.getAuthorName()));
				isNewMsg = true;
				continue;
			}

			String distinctKey = getDistinctKey(conversationId, msg);
			boolean isContained = mCacheMessages.contains(distinctKey);
			// The key enters the shared cache before the check, so a repeat later in this batch,
			// or in a later push to any instance, is skipped.
			if (msg.getSubType() != 7) {
				mCacheMessages.add(distinctKey);
			}
			if (msg.getSubType() != 7 && (isContained || !mDistinct.add(distinctKey))) {
				WxLog.i(TAG,
						"onpush message duplicate" + msg.getMsgId() + msg.getContent());
				continue;
			}
			if (msg.getSubType() != 7) {

				Message message = mPacker.unpackMessage(msg, getAuthorName(msg.getAuthorId(), msg.getAuthorName()));
				if (null != message) {
					message.setConversationId(conversationId);
					msgs.add(message);
					mIndexTime = setMsgTimeIndexer(message, mIndexTime);
					mList.add(message);
					isNewMsg = true;
				} else {
					if (!errorMsgTypes.contains(msg.getSubType())) {
						errorMsgTypes.add(msg.getSubType());
					}
				}
			} else {
				// One image-content message can yield several Message objects; each is written
				// with updateToDB and none is added to mList.
				List<Message> messages = mPacker.unpackImageContentMsg((IImageContentMsg) msg);
				for (Message message : messages) {
					imageContentMsgs.add(message);
				}
			}
		
		}
		
		if (msgs.size() > 0) {
			DataBaseUtils.insertValue(mContext, WXMessagesConstract.Messages.CONTENT_URI,
					mUserId, msgs);
		}
				
		for (Message message : imageContentMsgs) {
			updateToDB(message);
		}
		
		
		for (int msgType : errorMsgTypes) {
			for (IMessageListener listener : mListeners) {
				listener.onItemError(msgType);
			}
		}
		// Recomputed from mList, which replaces the value set from an id 0 message whenever the
		// list is not empty.
		getLastestMsg();

		return isNewMsg;
	}
	
	/**
	 * 解析消息包
	 */
	public Message unpackMessage (IMsg msg) {
		// Unpacks only, with no duplicate check, list change or database write.
		Message message = mPacker.unpackMessage(msg, getAuthorName(msg.getAuthorId(), msg.getAuthorName()));
		return message;
	}

	/**
	 * 目标身份发生了变化
	 * 
	 * @param target
	 *            当前目标
	 * @param content
	 *            身份变化后的提示，即将要提示的消息
	 */
	public void changeTarget(String target, String content) {
		// At most one changeTarget hint is kept: the previous one is removed before the new one is
		// appended.
		if (mHintMessage != null) {
			mList.remove(mHintMessage);
		}
		mHintMessage = new Message();
		mHintMessage.setMsgId(WXUtil.getUUID());
		mHintMessage.setAuthorId(target);
		mHintMessage.setAuthorName(AccountUtils.getShortUserID(target));
		// Subtype -3 marks a hint, which getLastestMsg skips; the hint is kept only in memory and
		// is not written to the database.
		mHintMessage.setSubType(-3);
		mHintMessage.setTime(mEgoAccount.getServerTime() / 1000);
		mHintMessage.setContent(content);
		mIndexTime = setMsgTimeIndexer(mHintMessage, mIndexTime);
		mList.add(mHintMessage);
		// The onItemComing results are ignored here, so unlike the push methods this never clears
		// the list.
		for (IMessageListener listener : mListeners) {
			listener.onItemComing();
		}
	}

	public boolean onPushSysMessage(String conversationId,
									List<SystemMessage> msgList, int resultCode) {
		// Each system message is keyed by from + authorId + subType. A new key is stored and put
		// first in both lists; a known key updates the existing message and moves it to the front.
		// With resultCode 0, keys already cached are processed again and updates count as new; any
		// other code skips keys that are already in the shared cache.
		boolean isNewMessage = false;
		boolean hasRegistedListener = false;
		for (SystemMessage msg : msgList) {
			String distinctKey = com.alibaba.mobileim.gingko.presenter.message.MessageLoader
					.getDistinctKey(msg.getConversationId(), msg, mUserId);
			boolean isContained = mCacheMessages.contains(distinctKey);
			mCacheMessages.add(distinctKey);
			if ((isContained) && resultCode != 0) {
				WxLog.i(TAG,
						"onpush message duplicate" + msg.getMsgId() + msg.getContent());
				continue;
			}
			WxLog.i(TAG, "tribeList =" + mTribeList.size());
			WxLog.i(
					TAG,
					"key = " + msg.getFrom() + msg.getAuthorId()
							+ msg.getSubType() + msg.getTribeExtraInfo());

			sysMsgIds.add(msg.getFrom()
					+ msg.getAuthorId() + msg.getSubType());
			// tribeSysIds is static, so a key added by any instance sends later copies to the
			// update branch.
			if (tribeSysIds.add(msg.getFrom() + msg.getAuthorId()
					+ msg.getSubType())) {// 未加入消息
				msg.setConversationId(conversationId);
				insertToDB(msg);
				mList.add(0, msg);
				mTribeList.add(msg);
				WxLog.i(TAG, "insertToDB");
				isNewMessage = true;
			} else {// 已存在该消息，更新
				int index = -1;
				IMessage message = null;
				// An update matches on authorId + subType only, without from. mList is searched
				// first, and mTribeList only when mList has no match.
				int size = mList.size();
				for (int i = 0; i < size; i++) {
					IMessage m = mList.get(i);
					if ((msg.getAuthorId() + msg.getSubType())
							.equals((m.getAuthorId() + m.getSubType()))) {
						index = i;
						message = m;
						break;
					}
				}
				if (index != -1) {
					mList.remove(index);
				}
				if (index == -1) {// 去tribeList有没一样数据
					size = mTribeList.size();
					for (int i = 0; i < size; i++) {
						IMessage m = mTribeList.get(i);
						if ((msg.getAuthorId() + msg.getSubType())
								.equals((m.getAuthorId() + m.getSubType()))) {
							index = i;
							message = m;
							break;
						}
					}
					if (index != -1) {
						mTribeList.remove(index);
					}
				}
				// With no match in either list nothing is stored or moved, though the keys stay in
				// sysMsgIds and tribeSysIds.
				if (message != null && message instanceof SystemMessage) {
					SystemMessage sysMsg1 = (SystemMessage) message;
					sysMsg1.setFrom(msg.getFrom());
					sysMsg1.setContent(msg.getContent());
					sysMsg1.setTribeExtraInfo(msg.getTribeExtraInfo());
					sysMsg1.setTime(msg.getTime());
					sysMsg1.setSubType(msg.getSubType());
					sysMsg1.setAuthorName(msg.getAuthorName());
					sysMsg1.setRecommender(msg.getRecommender());
					sysMsg1.setMimeType(msg.getMimeType());
					updateToDB(sysMsg1);
					mList.add(0, message);
					mTribeList.add(message);
					if (resultCode == 0)// 缓存消息不需要返回true，提示更新
						isNewMessage = true;
					WxLog.i(TAG, "updateToDB");
				}
			}
		}
		for (IMessageListener listener : mListeners) {
			hasRegistedListener = listener.onItemComing()
					|| hasRegistedListener;
		}
		if (!hasRegistedListener) {
			clear();
		}
		return isNewMessage;
	}

	/**
	 * A new key is stored at once and appended without calling setMsgTimeIndexer; a duplicate,
	 * found in the shared cache or in mDistinct, is only logged. Listeners are notified either
	 * way.
	 */
	public void onPushMessage(String conversationId, Message msg) {
		String distinctKey = getDistinctKey(conversationId, msg);
		boolean isContained = mCacheMessages.contains(distinctKey);
		mCacheMessages.add(distinctKey);
		if (!isContained && mDistinct.add(distinctKey)) {
			msg.setConversationId(conversationId);
			insertToDB(msg);
			mList.add(msg);
		} else {
			WxLog.i(TAG,
					"onpush message duplicate" + msg.getMsgId() + msg.getContent());
		}

		boolean hasRegistedListener = false;
		for (IMessageListener listener : mListeners) {
			hasRegistedListener = listener.onItemComing()
					|| hasRegistedListener;
		}
		if (!hasRegistedListener) {
			// 如果没有监听器。则清除消息管理，之后会重新从数据库获取。
			clear();
		}
	}

	public void insertToDB(Message msg) {
		DataBaseUtils.insertValue(mContext, WXMessagesConstract.Messages.CONTENT_URI,
				mUserId, msg);
	}

	/**
	 * Soft delete: the full content values, with deleted and hasRead set to 1, are written to the
	 * row matching the message id and author id.
	 */
	protected void deleletFromDB(Message msg) {
		ContentValues values = msg.getContentValues();
		values.put("deleted", 1);
		values.put("hasRead", 1);
		DataBaseUtils.updateValue(mContext, WXMessagesConstract.Messages.CONTENT_URI,
				mUserId, "messageId=? and sendId=?", new String[] { String.valueOf(msg.getMsgId()),
						msg.getAuthorId() }, values);
	}

	public List<IMessage> getList() {
		return mList;
	}

	/**
	 * Static and synchronous: reads up to 100 recent messages through a throwaway instance, then
	 * empties the shared cache for every instance and refills it with their keys.
	 */
	public static void initCacheMessage(Context context, String userId) {
		MessageList messageList = new MessageList(context, userId);
		List<Message> msgList = messageList.loadMessages(100);
		if (mCacheMessages != null)
			mCacheMessages.clear();
		else
			mCacheMessages = new LRUSet<String>(100);
		for (Message msg : msgList) {
			mCacheMessages.add(getDistinctKey(msg.getConversationId(), msg));
		}
	}

	/**
	 * Returns false, with no list change or notification, when the key is already in mDistinct;
	 * the key goes into the shared cache either way. refreshAll decides whether the message is
	 * also inserted into the database.
	 */
	public boolean addMessage(IMessage message, boolean refreshAll) {
		String distinctKey = getDistinctKey(message.getConversationId(), message);
		mCacheMessages.add(distinctKey);
		if (mDistinct.add(distinctKey)) {
			// With the typing indicator showing, [m1, typing] becomes [m1, new, typing], which
			// keeps the indicator last.
			if (isShowInputStatusMsg) {
				if (mList.size() > 0) {
					mList.add(mList.size() - 1, message);
				} else {
					mList.add(message);
				}
			} else {
				mList.add(message);
			}
			if (refreshAll) {
				insertToDB((Message) message);
			}
			// The label is set after insertion, measured from mIndexTime, the last labelled
			// appended message.
			mIndexTime = setMsgTimeIndexer((Message) message, mIndexTime);
			for (IMessageListener listener : mListeners) {
				listener.onItemChanged();
			}
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Places a fixed notice with subtype -3 right after the first message with msgId, giving it id
	 * msgId + 1 and that message's time and author. With no match, the returned Message is blank
	 * and not in the list.
	 */
	public Message insertMessage(long msgId, boolean refreshAll) {
		Message message = new Message();
		for (IMessage msg : mList) {
			if (msg.getMsgId() == msgId) {
				int index = mList.indexOf(msg);
				message.setMsgId(msg.getMsgId() + 1);
				message.setConversationId(msg.getConversationId());
				message.setTime(msg.getTime());
				message.setAuthorId(msg.getAuthorId());
				message.setSubType(-3);
				message.setContent("您的消息无法发送给对方，因其中可能包含了恶意网址、违规广告及其他类关键词，请停止发送类似消息。");
				mList.add(index + 1, message);
				if (refreshAll) {
					insertToDB(message);
				}
				for (IMessageListener listener : mListeners) {
					listener.onItemChanged();
				}
				// Leaving the loop right after mList.add is required: continuing a for-each over a
				// list that was changed in its body would throw ConcurrentModificationException.
				break;
			}
		}
		return message;
	}

	public Message insertMessage(long msgId, List<String> data,
			boolean refreshAll, int index) {
		// Adds one hint per string after the message with msgId, with ids msgId + i + index: msgId
		// 100, index 5 and two strings give 105 and 106. pos moves only when a hint is inserted,
		// so hints keep data's order. Returns the last hint made, or a blank Message if none was
		// made.
		Message message = new Message();
		for (IMessage msg : mList) {
			if (msg.getMsgId() == msgId) {
				int pos = mList.indexOf(msg);
				for (int i = 0; i < data.size(); i++) {
					// Inserts unless the next element has non-null content equal to data[i],
					// ignoring case.
					if (mList.size() <= pos + 1
							|| (mList.size() > pos + 1
									&& (mList.get(pos + 1) == null || mList
											.get(pos + 1).getContent() == null)) ||
							(mList.size() > pos + 1
									&& mList.get(pos + 1) != null && mList
									.get(pos + 1).getContent() != null && !mList.get(pos + 1).getContent().equalsIgnoreCase(data.get(i)))) {
						message = new Message();
						message.setMsgId(msg.getMsgId() + i + index);
						message.setConversationId(msg.getConversationId());
						message.setTime(msg.getTime());
						message.setAuthorId(msg.getAuthorId());
						message.setSubType(-3);
						message.setContent(data.get(i));
						pos++;
						mList.add(pos, message);
						if (refreshAll) {
							insertToDB(message);
						}
					}
				}
				for (IMessageListener listener : mListeners) {
					listener.onItemChanged();
				}
				break;
			}
		}
		return message;
	}

	public IMessage getLastestMsg() {
		// Walks back from the end past -3 hints, so [a, h1, h2] gives a. If every element is a
		// hint the first one is returned; an empty list leaves the previous value.
		if (mList.size() > 0) {
			mLastestMsg = mList.get(mList.size() - 1);
			int i = mList.size() - 1;
			// 跳过末尾的提示消息
			while (mLastestMsg.getSubType() == -3) {
				i--;
				if (i < 0)
					break;
				mLastestMsg = mList.get(i);
			}
		}
		return mLastestMsg;
	}

	/**
	 * 标记所有已读
	 */
	public void markAllRead() {
		// Rewrites to the database only subtype 2 messages whose in-memory state is already read;
		// no flag is changed here.
		for (IMessage msg : mList) {
			if (msg.getSubType() == 2
					&& msg.getHasRead() == MessageType.ReadState.read) {
				updateToDB((Message) msg);
			}
		}
	}

	/**
	 * Time is server milliseconds divided by 1000, the same seconds that setMsgTimeIndexer works
	 * with.
	 */
	private Message createInputStatusMessage(IWxContact account) {
		Message inputStatus = new Message();
		inputStatus.setMsgId(WXUtil.getUUID());
		inputStatus.setTime(mWxAccount.getServerTime() / 1000);// 服务器时间
		inputStatus.setAuthorId(account.getLid());
		inputStatus.setAuthorName(account.getUserName());
		inputStatus.setConversationId(mConversationId);
		inputStatus.setSubType(11);
		return inputStatus;
	}

	/**
	 * Does nothing while the indicator is shown; otherwise it reuses the object with the new
	 * author and appends it. Listeners are not notified and nothing is stored.
	 */
	public void showInputStatus(IWxContact account) {
		if (!isShowInputStatusMsg) {
			if (inputStatusMsg == null) {
				inputStatusMsg = createInputStatusMessage(account);
			} else {

				inputStatusMsg.setAuthorId(account.getLid());
				inputStatusMsg.setAuthorName(account.getUserName());

			}
			isShowInputStatusMsg = true;
			mList.add(inputStatusMsg);
		}
	}

	/**
	 * Removes the indicator wherever it is, so addMessage appends at the end again.
	 */
	public void stopInputStatus() {
		isShowInputStatusMsg = false;
		mList.remove(inputStatusMsg);
	}

	@Override
	public void onStartAutoSync(IWxCallback callback) {
		if (callback != null) {
			callback.onProgress(0);
		}
	}

	/**
	 * 返回去重后的消息
	 */
	private List<IMessage> removeRepetition(List<IMessage> cloudList) {
		if (cloudList != null && !cloudList.isEmpty()) {
			// 去除重复
			List<IMessage> cloudRepetitionList = new ArrayList<IMessage>();
			for (IMessage cloudMessage : cloudList) {
				boolean canInsert = mDistinct.add(getDistinctKey(cloudMessage.getConversationId(), cloudMessage));
				if (!canInsert)
					cloudRepetitionList.add(cloudMessage);
			}

			for (IMessage cloudMessage : cloudRepetitionList) {
				cloudList.remove(cloudMessage);
			}
		}
		return cloudList;
	}

	@Override
	public void onFinishSync(String tribeId, int resultCode,
			List<IMessage> cloudList, IWxCallback callback) {
		// Does nothing without a callback. Codes 0 and 21 succeed without changing the list. 8, 42
		// and unlisted codes fail without calling the callback, and 9 and 10 call onError with 5
		// and 4. On success the fast callback gets the newest message, listeners are notified, and
		// the callback gets the total size.
		if (IMChannel.DEBUG) {
			WxLog.d(TAG,
					"yiqiu.wsh onFinishSync:" + resultCode + " " + tribeId);
		}

		if (callback != null) {
			boolean isSuccess = false;
			if (mList == null) {
				callback.onSuccess(0);
				return;
			}

			cloudList = removeRepetition(cloudList);
			// Time of the last message in the deduplicated batch, or 0 when it is empty; used as
			// the cut-off for removeDuplicate.
			long lasttimeStamp = 0;
			if(cloudList!=null&&!cloudList.isEmpty()){
				lasttimeStamp = cloudList.get(cloudList.size() - 1).getTime();
			}
			switch (resultCode) {
			case 0:
			case 21:
				isSuccess = true;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 17:
			case 18:
			case 19:
			case 33:
			case 34:
				if (cloudList != null) {
					setIndexerAndDistinct(cloudList);
					// mLastTimeResultCode still holds the previous sync's code here, so the
					// cut-off applies only right after a 16 result.
					if (mLastTimeResultCode == 16) {
						// 删除缓存中同步时的时间戳的消息，避免重复消息
						removeDuplicate(lasttimeStamp, mList);
					}
					mList.addAll(0, cloudList);
				}
				mIsFirstTimeUserActionSuccess = true;
				mLastTimeResultCode = resultCode;
				isSuccess = true;
				break;
			case 8:
			case 42:
				isSuccess = false;
				break;
			case 9:
				callback.onError(5, "");
				isSuccess = false;
				break;
			case 10:
				callback.onError(4, "");
				isSuccess = false;
				break;
			case 16:
				// Code 16 merges instead of prepending: cloud messages that match a local one by
				// id and time are dropped, then the list is sorted.
				if (cloudList != null && !cloudList.isEmpty()) {
					setIndexerAndDistinct(cloudList);
					removeDuplicateAndSort(cloudList, mList);
				}
				mLastTimeResultCode = resultCode;
				mIsFirstTimeUserActionSuccess = false;
				isSuccess = true;
				break;
			case 26:
			case 28:
				// These codes always apply the cut-off: with lasttimeStamp 500, local messages at
				// 400 and 500 are removed and one at 600 is kept before the batch is prepended.
				if (cloudList != null) {
					setIndexerAndDistinct(cloudList);
					removeDuplicate(lasttimeStamp, mList);
					mList.addAll(0, cloudList);
				}
				mIsFirstTimeUserActionSuccess = true;
				mLastTimeResultCode = resultCode;
				isSuccess = true;
				break;
			case 40:
				// Code 40 prepends and then sorts, and records for the conversation that auto sync
				// succeeded, which later loads read through getAutoSyncSuccess.
				if(cloudList != null){
					setIndexerAndDistinct(cloudList);
					mList.addAll(0,cloudList);
					sortList(mList);
				}
				CloudMessageManager.setAutoSyncSuccess(mConversationId);
				mIsFirstTimeUserActionSuccess = true;
				mIsBatchSuccess = true;
				CloudMessageManager.setAutoSyncSuccess(mConversationId);
				mLastTimeResultCode = resultCode;
				isSuccess = true;
				break;
			default:
				isSuccess = false;
				break;
			}

			if (isSuccess) {
				// 更新会话列表
				if (mList != null && !mList.isEmpty() && mFastCallback != null) {
					mFastCallback.updateConversation(getLastestMsg());
				}
				for (IMessageListener listener : mListeners) {
					// Codes 3, 19 and 34 also tell each listener that there is no more history,
					// before onItemChanged.
					if (resultCode == 3||
						resultCode == 19||
						resultCode == 34){
						listener.onNoMoreMessage();
						WxLog.d(TAG,"yiqiu.wsh listener.onNoMoreMessage() 已经下拉到底");
					}
					listener.onItemChanged();
				}
				callback.onSuccess(mList.size());
			}
		}
	}

	/**
	 * Only time labels are set here, restarting at 0 for the batch; removeRepetition has already
	 * put the keys in mDistinct.
	 */
	private void setIndexerAndDistinct(List<IMessage> cloudList) {
		long timeIndexer = 0;
		for (IMessage msg : cloudList) {
			timeIndexer = setMsgTimeIndexer((Message) msg, timeIndexer);
		}
	}

	/**
	 * Removes every message with a time at or below lasttimeStamp and returns how many remain, or
	 * 0 for an empty list.
	 */
	private int removeDuplicate(long lasttimeStamp, List<IMessage> list) {
		int size = 0;
		if (!list.isEmpty()) {
			List<IMessage> removeList = new ArrayList<IMessage>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTime() <= lasttimeStamp) {
					removeList.add(list.get(i));
				}
			}
			list.removeAll(removeList);
			size = list.size();
		}
		return size;
	}

	/**
	 * Compares every cloud message with every local one, so the cost grows with both sizes. Both
	 * lists change in place: cloudList loses the entries matching by id and time, and localList
	 * gains the rest and is sorted.
	 */
	private int removeDuplicateAndSort(final List<IMessage> cloudList, List<IMessage> localList) {
		int size = 0;
		if (localList == null|| cloudList == null || cloudList.isEmpty()) {
			return size;
		}
		//判断消息id和时间戳
		List<IMessage> cloudRepetitionList = new ArrayList<IMessage>();
		for (IMessage cloudMsg : cloudList) {
			for (IMessage localMsg : localList) {
				if (localMsg.getMsgId() == cloudMsg.getMsgId()&&localMsg.getTime() == cloudMsg.getTime()){
					cloudRepetitionList.add(cloudMsg);
					WxLog.d(TAG,"yiqiu.wsh cloudMsg == "+cloudMsg.getContent());
				}
			}
		}
		cloudList.removeAll(cloudRepetitionList);
		localList.addAll(0, cloudList);
		sortList(localList);
		size = localList.size();
		return size;
	}

	/**
	 * Sorts ascending by time, then by message id: (t10, id5), (t10, id3), (t9, id8) becomes (t9,
	 * id8), (t10, id3), (t10, id5).
	 */
	private void sortList(List<IMessage> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		Collections.sort(list, new Comparator<IMessage>() {

			@Override
			public int compare(IMessage lhs, IMessage rhs) {

				if (lhs.getTime() <= rhs.getTime()) {
					if (lhs.getTime() < rhs.getTime())
						return -1;
					else if (lhs.getTime() == rhs.getTime()) {
						if (lhs.getMsgId() == rhs.getMsgId()) {
							return 0;
						} else if (lhs.getMsgId() < rhs.getMsgId()) {
							return -1;
						}
					} else {
						return 0;
					}
				}
				return 1;
			}
		});
	}

	/**
	 * The next cloud load creates a new manager lazily.
	 */
	public void recycle(){
		if(mCloudMsgMgr != null) {
			mCloudMsgMgr.recycleManager();
			mCloudMsgMgr = null;
		}
	}

	/**
	 * Forwards only when a manager exists, and leaves mIsTribeUnBlocked unchanged;
	 * setIsTribeUnBlocked changes that.
	 */
	public void setSyncState(boolean isTribeUnblocked, IWxCallback cb){
		if(mCloudMsgMgr != null){
			mCloudMsgMgr.setSyncState(isTribeUnblocked, cb);
		}
	}

	/**
	 * Read by later cloud loads to choose the sixth getCloudMessage argument.
	 */
	public void setIsTribeUnBlocked(boolean isTribeUnBlocked) {
		this.mIsTribeUnBlocked = isTribeUnBlocked;
	}
    
	/**
	 * Does nothing before the first cloud load or after recycle.
	 */
	public void cancelLoadMessage(String tribeId, Object token, IWxCallback iWxCallback){
		if(mCloudMsgMgr != null) {
			mCloudMsgMgr.cancelLoadMessage(tribeId, token, this, iWxCallback);
		}
	}

}
