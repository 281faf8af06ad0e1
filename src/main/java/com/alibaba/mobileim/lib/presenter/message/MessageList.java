/*
 * Keeps the in-memory, time-ordered message list of one conversation and keeps it in step with the
 * local database, the cloud roaming store and pushed messages. Loads go either to the database
 * through an AsyncTask in loadFromDb or, for P2P, Tribe, SHOP and HJTribe conversations with cloud
 * enabled, to a cloud message manager. That manager's results are merged, de-duplicated and sorted
 * into mList by onFinishSync or doFinishSync. Pushed messages pass through pushMessage or the
 * system-message handlers. These drop duplicates using a static LRU key cache shared by all
 * instances together with the inherited distinct set, write rows and @-mention bookkeeping to the
 * database, and add to mList. Changes are announced to registered IMessageListener objects, and on
 * push paths their onItemComing answers decide whether the list is cleared.
 */
package com.alibaba.mobileim.lib.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IImageContentMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MsgFeatureUtil;
import com.alibaba.mobileim.channel.message.dynamic.DynamicMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.datamodel.IAtTargetDBModel;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;
import com.alibaba.mobileim.lib.model.message.AddDynamicMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.message.UpdateDynamicMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.AutoSyncInfo;
import com.alibaba.mobileim.lib.presenter.cloud.CloudManagerFactory;
import com.alibaba.mobileim.lib.presenter.cloud.CloudMessageManager;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.cloud.callback.ICloudAtMessageManager;
import com.alibaba.mobileim.lib.presenter.cloudmessage.CloudMessageABTestSwitch;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.UIThreadArrayList;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.UIHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import com.alibaba.mobileim.lib.presenter.message.MsgPacker;
import com.alibaba.mobileim.lib.presenter.message.MessageLoader;
import com.alibaba.mobileim.gingko.presenter.message.IMessagePresenter;

/**
 * Implements AutoCloudChatNotify and passes itself to the cloud manager calls, which gives them
 * onStartAutoSync and onFinishSync to report back through.
 */
public class MessageList extends MessageLoader implements AutoCloudChatNotify {

	private static final String        TAG      = "MessageList";

	/**
	 * Messages of the conversation with the oldest at index 0: database and cloud loads prepend
	 * older pages with addAll(0, …), while pushes and sends append at the end. The system-message
	 * handlers instead insert at index 0, so in those conversations the head is the newest item,
	 * which getLatestSysMsg relies on.
	 */
	private List<YWMessage>   mList    = new UIThreadArrayList<YWMessage>();
	/**
	 * System messages of the "sysTribe" conversation, kept beside mList by onPushSysMessage and
	 * searched there when an updated message is not found in mList.
	 */
	public  List<YWMessage>	mTribeList = new ArrayList<YWMessage>();
	//缓存云旺At消息
	private List<YWMessage> mAtMsgList = new ArrayList<YWMessage>();
	/**
	 * A HashSet, so registering the same listener twice has no effect and the order of
	 * notification is not defined.
	 */
	private Set<IMessagePresenter.IMessageListener> mListeners = new HashSet<IMessagePresenter.IMessageListener>();
    /**
     * Told through OnInvisibleItemComing when a template message is stored for special display
     * instead of being added to mList.
     */
    private Set<IMessageInvisibleListener> messageInvisibleListeners = new HashSet<IMessageInvisibleListener>();

	/**
	 * When true, addMessage inserts new messages before the last element so that a trailing
	 * input-status item stays at the bottom.
	 */
	private boolean isShowInputStatusMsg = false;
	private Message inputStatusMsg;
	
	/**
	 * Set by the constructors; it decides whether loadMessage and loadMoreMessage go to the cloud
	 * or to the local database.
	 */
	private boolean mIsCloud = false;                         // 是否开启漫游
	/**
	 * For Tribe conversations it selects the first flag passed to getCloudMessages in
	 * loadMoreMessage and the flag passed to getCloudMsgContextMsgs.
	 */
	private boolean mIsTribeUnBlocked = true;                 // 群消息是否未被屏蔽
	/**
	 * State code of the last onFinishSync call that stored one; when it is 16, the next state in
	 * the 1…88 group first drops older entries from mList.
	 */
	private int mLastTimeResultCode;
	/**
	 * Created lazily by the load methods and released by recycle; reloadLatestMsg uses its own
	 * short-lived manager instead.
	 */
	private ICloudMessageManager mCloudMsgMgr;
	private ICloudAtMessageManager mCloudAtMsgMgr;

    /**
     * When set, receives getLastestMsg() after onFinishSync updates a non-empty list.
     */
    private ICloudFastCallback mFastCallback;

	/**
	 * Running time indexer for messages appended at the end of mList. Each setMsgTimeIndexer call
	 * takes the previous value and returns the next one, and removeAll resets it to 0.
	 */
	private long mIndexTime = 0;
	/**
	 * Whether automatic full sync has succeeded for this conversation; it is re-read from
	 * AutoSyncInfo before cloud requests and set by state 40.
	 */
	private boolean mIsBatchSuccess = false;
	/**
	 * Set by the onFinishSync states that prepend a cloud page and cleared by state 16; it is
	 * passed through to getCloudMessages.
	 */
	private boolean mIsFirstTimeUserActionSuccess = false;
	private String mNextKey = null;


	/**
	 * Set by onFinishSync when state 1 yields no new messages, and by doFinishSync only for state
	 * 3.
	 */
	private boolean isNoMoreMessage = false;			//漫游消息全部拉取完毕标记
	private boolean isRemoveInitData = false;
	/**
	 * Messages remembered by dealWithInitMessage on state 28 so they can be taken out of mList
	 * once when the next state arrives; isRemoveInitData makes sure that removal happens only
	 * once.
	 */
	private List<YWMessage> initMessageList = new ArrayList<YWMessage>();

	/**
	 * At most one hint item (subtype -3) created by changeTarget; the previous one is removed
	 * before a new one is added.
	 */
	private Message mHintMessage;
	/**
	 * Latest message for display. It is set by pushMessage for msgId 0 and for withdraw messages,
	 * and recomputed by getLastestMsg and getLatestSysMsg.
	 */
	private YWMessage mLastestMsg;
	/**
	 * Packer bound to mUserId; the two-argument constructor does not set it.
	 */
	private MsgPacker mPacker;

	public Set<String> getSysMsgIds() {
		return sysMsgIds;
	}

	public Set<String> getTribeSysIds() {
		return tribeSysIds;
	}

	public List<YWMessage> getTribeList() {
		return mTribeList;
	}

	/**
	 * Enables cloud loading for P2P, Tribe, SHOP and HJTribe conversations, then turns it off
	 * again for Tribe when the channel app id is 100. All other types load only from the local
	 * database.
	 */
	public MessageList(Context context, Account account,
					   String conversationId, YWConversationType conversationType) {
		super(context, account, conversationId, conversationType);
		if (mConversationType == YWConversationType.P2P
				|| mConversationType == YWConversationType.Tribe
				|| mConversationType == YWConversationType.SHOP
				|| mConversationType == YWConversationType.HJTribe
				) {
			mIsCloud = true;
		}
		
		// appId 为 100 时群聊不开启漫游
		if( YWChannel.getAppId() == 100 
			&& mConversationType == YWConversationType.Tribe) {
			mIsCloud = false;
		}

		mPacker=MsgPacker.getMsgPacker(mUserId);

	}

	/**
	 * Applies the same cloud rules as the four-argument constructor, and also takes a start index
	 * time for the loader and whether the tribe's messages are unblocked.
	 */
	public MessageList(Context context, Account account,
					   String conversationId, YWConversationType conversationType,
					   long indexTime, boolean isTribeUnBlocked) {
		super(context, account, conversationId, conversationType, indexTime);

		if (mConversationType == YWConversationType.P2P
				|| mConversationType == YWConversationType.Tribe
				|| mConversationType == YWConversationType.SHOP
				|| mConversationType == YWConversationType.HJTribe
				) {
			mIsCloud = true;
		}
		if( YWChannel.getAppId() == 100
				&& mConversationType == YWConversationType.Tribe) {
			mIsCloud = false;
		}

		mPacker=MsgPacker.getMsgPacker(mUserId);
		this.mIsTribeUnBlocked = isTribeUnBlocked;
	}
	
	/**
	 * Minimal instance with cloud off and no packer; initCacheMessage uses it only to read stored
	 * messages through loadMessages.
	 */
	public MessageList(Context context, String userId) {
		super(context, userId);
	}

	/**
	 * msgId is used only on the cloud path, as the anchor for getCloudMessages; the local path
	 * ignores it.
	 */
	public void loadMessage(final int count, final IWxCallback callback, long msgId) {
		if (!mIsCloud) {// 有漫游的消息不用该方法加载，其他的都用这个
			loadFromLocal(count, callback);
		} else {
			loadFromCloud(count, callback, msgId);
		}
	}
	
	/**
	 * Refreshes the newest messages from the cloud for P2P and SHOP conversations only, using a
	 * fresh manager that is recycled after the reply. Times are in seconds (server time divided by
	 * 1000). The request asks for up to count messages between now and now minus 311040000. On
	 * success the list is posted to onFinishSync with state 43; on error only the manager is
	 * recycled and the caller's callback is not invoked.
	 */
	public void reloadLatestMsg(int count, final IWxCallback callback){
		if(mConversationType==YWConversationType.P2P||mConversationType==YWConversationType.SHOP){
				final ICloudMessageManager cloudMessageManager=CloudManagerFactory.createCloudMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId, mConversationId, count);
				long currentTime = mWxAccount.getServerTime() / 1000;
				cloudMessageManager.onlySyncMsgAndSave(currentTime, currentTime - 311040000L, count, new IWxCallback() {
					
					@Override
					public void onSuccess(Object... result) {
						List<YWMessage> rsultList = (List<YWMessage>) result[0];
						onReloadLatesgMsg(rsultList, callback);
						cloudMessageManager.recycleManager();
					}
					
					@Override
					public void onProgress(int progress) {
						
					}
					
					@Override
					public void onError(int errCode, String description) {
						cloudMessageManager.recycleManager();
					}
				});
			
		}
		
	}
	
	/**
	 * Posting to the shared UI handler runs onFinishSync on that handler's thread; state 43 makes
	 * listeners receive onItemComing instead of onItemChanged.
	 */
	private void onReloadLatesgMsg(final List<YWMessage> msgList,final IWxCallback callback){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				onFinishSync(mConversationId, 43, msgList, callback);
			}
		});
		
	}

	/**
	 * Stores msgId into the inherited msgMinTime, which loadFromLocal also checks, then reads
	 * count messages from the database without the load-more delay.
	 */
	public void loadMessageFromlocal(int count,long msgId, boolean queryLatestMsg, IWxCallback callback) {
			msgMinTime = msgId;
			loadFromDb(count,queryLatestMsg, callback, false);
	}

	/**
	 * Uses the stored @-message list and paging state rather than an anchor message.
	 */
	public void loadAtMessage(final int count, final IWxCallback callback) {
		loadAtMsgFromCloud(count,callback);
	}
	
	/**
	 * Creates the @-message manager lazily for Tribe and HJTribe, but only Tribe conversations
	 * send a request, with msg wrapped in a one-element list as the anchor. The manager is built
	 * only once, so count affects its construction only on the first call.
	 */
	public void loadAtMessage(YWMessage msg,final int count, final IWxCallback callback) {
        if (mConversationType == YWConversationType.Tribe
                || mConversationType == YWConversationType.HJTribe) {
            if (mCloudAtMsgMgr == null) {
                mCloudAtMsgMgr = CloudManagerFactory.createCloudAtMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId,count);
            }
            if (mCloudAtMsgMgr != null) {
                List<YWMessage> list = new ArrayList<YWMessage>();
                list.add(msg);
                if (mConversationType == YWConversationType.Tribe) {
                    mCloudAtMsgMgr.getCloudAtMessages(callback, list, mNextKey, 1, false, count);
                }
            }
        }
	}
	
	/**
	 * Works like the three-argument form, but the manager is sized with asyncCount and the request
	 * carries both asyncCount and count.
	 */
	public void loadAtMessage(YWMessage msg,final int count, final int asyncCount, final IWxCallback callback) {
        if (mConversationType == YWConversationType.Tribe
                || mConversationType == YWConversationType.HJTribe) {
            if (mCloudAtMsgMgr == null) {
                mCloudAtMsgMgr = CloudManagerFactory.createCloudAtMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId,asyncCount);
            }
            if (mCloudAtMsgMgr != null) {
                List<YWMessage> list = new ArrayList<YWMessage>();
                list.add(msg);
                if (mConversationType == YWConversationType.Tribe) {
                    mCloudAtMsgMgr.getCloudAtMessages(callback, list, mNextKey, 1, false, asyncCount, count);
                }
            }
        }
	}


	/**
	 * 加载At消息
	 */
	private void loadAtMsgFromCloud(final int count,final IWxCallback callback) {
        // Only Tribe and HJTribe are handled. The batch flag is re-read from AutoSyncInfo before
        // each request, and HJTribe conversations create a manager but send no request.
        if (mConversationType == YWConversationType.Tribe
                || mConversationType == YWConversationType.HJTribe) {
            if (mCloudAtMsgMgr == null) {
                mCloudAtMsgMgr = CloudManagerFactory.createCloudAtMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId,count);
            }
            if (mCloudAtMsgMgr != null) {
                mIsBatchSuccess = AutoSyncInfo.getAutoSyncSuccess(mConversationId);
                if (mConversationType == YWConversationType.Tribe) {
                    mCloudAtMsgMgr.getCloudAtMessages(callback, this, mAtMsgList, mIsBatchSuccess, mNextKey, 1, false,
                            mIsFirstTimeUserActionSuccess, false);
                }
            }
        }
	}

	/**
	 * 加载漫游消息
	 */
	private void loadFromCloud(final int count, final IWxCallback callback, long msgId) {
        // Does nothing for conversation types outside the four cloud types.
        if (mConversationType == YWConversationType.P2P
                || mConversationType == YWConversationType.Tribe
                || mConversationType == YWConversationType.SHOP
                || mConversationType == YWConversationType.HJTribe
                ) {

            if (mCloudMsgMgr == null) {
                mCloudMsgMgr = CloudManagerFactory.createCloudMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId, mConversationId, count);
            }
            if (mCloudMsgMgr != null) {
                // With the AB switch on, an unshielded conversation loads around msgId, while a
                // shielded Tribe loads the page before the current server time in seconds. With
                // the switch off, the request carries mList, the batch flag and the paging key.
                // The flags differ by type: Tribe passes true first, HJTribe passes a fixed set,
                // and the others pass false first.
                if (CloudMessageABTestSwitch.getInstance(mWxAccount.getLid()).getSwitch()) {
                    if (!isShieldTribe()) {
                        mCloudMsgMgr.getCloudMessages(callback, this, msgId, count);
                    } else {
                        WxLog.i(TAG, "loadShieldTribe Message");
                        mCloudMsgMgr.loadMoreCloudMessages(callback, this, mWxAccount.getServerTime() / 1000, count);
                    }
                } else {
                    mIsBatchSuccess = AutoSyncInfo.getAutoSyncSuccess(mConversationId);
                    if (mConversationType == YWConversationType.Tribe) {
                        mCloudMsgMgr.getCloudMessages(callback, this, mList, mIsBatchSuccess, mNextKey, true,
                                !mIsBatchSuccess, mIsFirstTimeUserActionSuccess, false, msgId);
                    } else if (mConversationType == YWConversationType.HJTribe) {
                        mCloudMsgMgr.getCloudMessages(callback, this, mList, mIsBatchSuccess, mNextKey, false,
                                true, false, true, msgId);
                    } else {
                        mCloudMsgMgr.getCloudMessages(callback, this, mList, mIsBatchSuccess, mNextKey, false,
                                !mIsBatchSuccess, mIsFirstTimeUserActionSuccess, false, msgId);
                    }
                }
            }
        }
	}
	
	
	/**
	 * 屏蔽群消息返回true
	 * @return
	 */
	private boolean isShieldTribe(){
		boolean bShield =false;
		if(mConversationType == YWConversationType.Tribe){
			// Expects mConversationId to be "tribe" followed by a numeric id; otherwise
			// Long.parseLong throws NumberFormatException. For example, "tribe12345" yields 12345.
			// A tribe that is not found locally counts as unshielded, and only msgRecType 0 counts
			// as shielded.
			int prefixLen = "tribe".length();
			long tribeId = Long.parseLong(mConversationId.substring(prefixLen));
			YWTribe tribe = mWxAccount.getTribeManager().getSingleTribe(tribeId);
			if( tribe != null && tribe.getMsgRecType() == 0){
				bShield = true;
			}
		}
		
		return bShield;
		
	}

	/**
	 * 未加载过时从数据库读取，否则直接返回当前列表
	 */
	private void loadFromLocal(final int count, final IWxCallback modelResult) {

		// A msgMinTime of zero or less means the database has not been read yet. In that case base
		// state is reset through super.clear, which leaves mList and the listeners untouched, and
		// the newest count messages are read. Otherwise the current mList is handed back, posted
		// to the UI handler rather than called directly.
		if ( msgMinTime <= 0 ) {
			super.clear();
			loadFromDb(count, true, modelResult, false);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (modelResult != null) {
						modelResult.onSuccess(mList);
					}
				}
			});
		}
	}

	/**
	 * Loads prevCount messages before baseMsg and nextCount after it from the cloud, identified by
	 * its time, msgId and formatted author id. The second argument is mIsTribeUnBlocked for Tribe
	 * conversations and true for every other type. The manager is created with prevCount only if
	 * none exists yet.
	 */
	public void loadMsgContext(YWMessage baseMsg, int prevCount, int nextCount, final IWxCallback callback) {

        if (mCloudMsgMgr == null) {
            mCloudMsgMgr = CloudManagerFactory.createCloudMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId, mConversationId, prevCount);
        }
        if (mCloudMsgMgr != null) {
            String author = formatUserId(baseMsg.getAuthorId());
            if (mConversationType == YWConversationType.Tribe) {
                if (!mIsTribeUnBlocked) {
                    mCloudMsgMgr.getCloudMsgContextMsgs(callback, false, nextCount, baseMsg.getTime(), author, baseMsg.getMsgId(), prevCount);
                } else {
                    mCloudMsgMgr.getCloudMsgContextMsgs(callback, true, nextCount, baseMsg.getTime(), author, baseMsg.getMsgId(), prevCount);
                }
            } else if (mConversationType == YWConversationType.HJTribe) {
                mCloudMsgMgr.getCloudMsgContextMsgs(callback, true, nextCount, baseMsg.getTime(), author, baseMsg.getMsgId(), prevCount);
            } else {
                mCloudMsgMgr.getCloudMsgContextMsgs(callback, true, nextCount, baseMsg.getTime(), author, baseMsg.getMsgId(), prevCount);
            }
        }
	}
	
	/**
	 * 漫游消息是否已全部拉取
	 * @return
	 */
	public boolean isNoMoreMessage(){
		return isNoMoreMessage;
	}

	/**
	 * 加载更多消息，回调经过一层代理转发
	 */
	public void loadMoreMessage(final int count, final IWxCallback callback) {

		// Wrapper that forwards each event to callback and drops it when callback is null, so the
		// load paths below need no null checks.
		final IWxCallback delegateCallback = new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if(callback!=null){
					callback.onSuccess(result);
				}				
			}
			
			@Override
			public void onProgress(int progress) {
				if(callback!=null){
					callback.onProgress(progress);
				}				
			}
			
			@Override
			public void onError(int code, String info) {
				if(callback!=null){
					callback.onError(code, info);
				}
			}
		};
		
		if (!mIsCloud) {// 有漫游的消息不用该方法加载，其他的都用这个
			loadFromDb(count, true, delegateCallback, true);
		} else {
			// An existing manager is reused, but its page size is updated when it is a
			// CloudMessageManager so that a different count takes effect.
			if (mCloudMsgMgr == null) {
				mCloudMsgMgr = CloudManagerFactory.createCloudMessageManager(mConversationId, mContext, mWxAccount, mConversationType, mTribeId, mConversationId, count);
			}else {
				if (mCloudMsgMgr instanceof CloudMessageManager) {
					((CloudMessageManager)mCloudMsgMgr).setMsgCount(count);
				}
			}
			if (mCloudMsgMgr != null) {
				if (CloudMessageABTestSwitch.getInstance(mWxAccount.getLid()).getSwitch()) {
					if (mConversationType == YWConversationType.P2P
							|| mConversationType == YWConversationType.Tribe
							|| mConversationType == YWConversationType.SHOP
							|| mConversationType == YWConversationType.HJTribe) {
						// Anchors the page at the oldest loaded message (index 0 of mList), or at
						// the current server time in seconds when the list is empty. For example,
						// if mList starts with a message of time 500, the request is made with
						// time 500.
						long time = (mList!= null && mList.size() >0) ? mList.get(0).getTime() : mWxAccount.getServerTime() / 1000;
						mCloudMsgMgr.loadMoreCloudMessages(delegateCallback,this,time,count);
					}
				}else {					
					if (mConversationType == YWConversationType.P2P
							|| mConversationType == YWConversationType.Tribe
							|| mConversationType == YWConversationType.SHOP
							|| mConversationType == YWConversationType.HJTribe
							) {
						// For Tribe the first flag is true only when the tribe is blocked
						// (mIsTribeUnBlocked is false); every call passes msgId 0 and the same
						// remaining flags.
						if (mConversationType == YWConversationType.Tribe) {
                            if (!mIsTribeUnBlocked) {
                                mCloudMsgMgr.getCloudMessages(delegateCallback, this, mList, mIsBatchSuccess, mNextKey, true,
                                        true, mIsFirstTimeUserActionSuccess, false, 0);
                            } else {
                                mCloudMsgMgr.getCloudMessages(delegateCallback, this, mList, mIsBatchSuccess, mNextKey, false,
                                        true, mIsFirstTimeUserActionSuccess, false, 0);
                            }
                        }else {
                            mCloudMsgMgr.getCloudMessages(delegateCallback, this, mList, mIsBatchSuccess, mNextKey, false,
                                    true, mIsFirstTimeUserActionSuccess, false, 0);
                        }
                    }
				}
			}
		}
	}

	@Override
	public void loadLatestMessagesFromDB(int count, long time, IWxCallback callback) {
		super.loadLatestMessagesFromDB(count, time, callback);
	}

	@Override
	public void loadLatestMessagesFromDBWithSendId(int count, long time, String sendId, IWxCallback callback) {
		super.loadLatestMessagesFromDBWithSendId(count, time, sendId, callback);
	}

	/**
	 * An empty author name on the incoming message is replaced by getAuthorName's lookup before
	 * the packer builds the Message; a null msg returns null.
	 */
	public Message unpackMsg(IMsg msg) {
		Message message = null;
		if (msg == null) {
			return message;
		}

		String displayName=msg.getAuthorName();
		if(TextUtils.isEmpty(displayName)){
			displayName=getAuthorName(msg.getAuthorId(),msg.getAuthorName());
		}
		message=mPacker.unpackMessage(msg,displayName);

		return message;
	}

	/**
	 * Reads on a background thread and merges in the post-execute step. The conversations
	 * "sysfrdreq" and "sysTribe" use loadSysMessage, and all others use loadMessages with
	 * bQueryFlag. onProgress(0) is reported before the read starts.
	 */
	private void loadFromDb(final int count, final boolean bQueryFlag, final IWxCallback modelResult, final boolean isLoadMoreMessage) {
		new AsyncTask<Void, Void, Integer>() {

			private List<Message> list = new LinkedList<Message>();

			@Override
			protected void onPreExecute() {
				if (modelResult != null) {
					modelResult.onProgress(0);
				}
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				long start = System.currentTimeMillis();
				if (TextUtils.equals(mConversationId, "sysfrdreq")
						|| TextUtils.equals(mConversationId, "sysTribe")
						) {
					list = loadSysMessage(count);
				} else {
					WxLog.d(TAG, "start loadFromDb!");
					list = loadMessages(count, bQueryFlag, true);
				}
				long delt = System.currentTimeMillis() - start;
                boolean isQuickLoad;
                // A read under 200 ms counts as quick. A quick read during load-more then sleeps
                // for the same time again, so an 80 ms read returns after about 160 ms. Slower
                // reads and initial loads return at once.
                if( delt < 200 ){
                    isQuickLoad = true;
                } else {
                    isQuickLoad = false;
                }
                // 加载更多时，读取过快则额外等待同样时长
                if( isQuickLoad ) {
                    try {
						if(isLoadMoreMessage) {
							Thread.sleep(delt);
						}
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

				return list.size();
			}

			@Override
			protected void onPostExecute(Integer err) {
				// Indexers are set on the loaded page before it is prepended, so older pages land
				// above the existing messages. Listeners are told before the callback receives the
				// whole mList.
				IMMessageUtil.setMsgTimeIndexer(list, mWxAccount.getServerTime());
				WxLog.w(TAG, "end loadFromDb!");
				mList.addAll(0, list);
				for (IMessagePresenter.IMessageListener listener : mListeners) {
					listener.onItemChanged();
				}
				if (modelResult != null) {
					modelResult.onSuccess(mList);
				}
				super.onPostExecute(err);
			}
		}.execute();
	}

	public int size() {
		return mList.size();
	}

	/**
	 * The push handlers treat a true answer from onItemComing as a reason to keep the list;
	 * otherwise they call clear().
	 */
	public void addListener(IMessagePresenter.IMessageListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(IMessagePresenter.IMessageListener listener) {
		mListeners.remove(listener);
	}

    public void addListener(IMessageInvisibleListener listener) {
        messageInvisibleListeners.add(listener);
    }

    public void removeListener(IMessageInvisibleListener listener) {
        messageInvisibleListeners.remove(listener);
    }

	/**
	 * Unlike removeAll, this leaves the database and mIndexTime untouched. The push handlers call
	 * it when no listener returns true from onItemComing.
	 */
	@Override
	public void clear() {
		mList.clear();
		for (IMessagePresenter.IMessageListener listener : mListeners) {
			listener.onItemChanged();
		}
		super.clear();
	}

	/**
	 * Empties memory and resets the time indexer to 0, then soft-deletes every stored row of the
	 * conversation by setting deleted and hasRead to 1.
	 */
	public void removeAll() {
		mIndexTime = 0;
		mList.clear();
		super.clear();
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		values.put("hasRead", 1);
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mUserId, "conversationId=?", new String[]{mConversationId}, values);
		for (IMessagePresenter.IMessageListener listener : mListeners) {
			listener.onItemChanged();
		}
	}

	/**
	 * Removes msg from memory, the distinct set and sysMsgIds, then recomputes every time indexer
	 * from 0 so each one follows its new predecessor. With bDelDb the row is soft-deleted, and
	 * @-rows are removed when atFlag is above 0. If the removed message was the last one, the
	 * method returns the new last message, or null when the list becomes empty. Otherwise, and for
	 * any input that is not a Message, it returns msg.
	 */
	public IMsg delMessage(IMsg msg, boolean bDelDb) {
		if (msg instanceof Message) {
			YWMessage lastMsg = null;
			if (mList.size() > 0) {
				lastMsg = mList.get(mList.size() - 1);
			}
			mList.remove(msg);
			mDistinct.remove(getDistinctKey(((Message) msg).getConversationId(), msg));
			sysMsgIds.remove(msg.getAuthorId());

			long indexer = 0;
			for (YWMessage message : mList) {
				indexer = setMsgTimeIndexer((Message) message, indexer);
			}
			if (bDelDb) {
				deleteFromDB((Message) msg);
				if (msg.getAtFlag() > 0)
					deleteAtMsgFromDB((Message) msg);
			}

			for (IMessagePresenter.IMessageListener listener : mListeners) {
				listener.onItemChanged();
			}

			IMsg currentMsg = null;
			if (mList.size() > 0) {
				currentMsg = mList.get(mList.size() - 1);
			}
			if (currentMsg != lastMsg) {
				return currentMsg;
			}
		}
		return msg;
	}

	/**
	 * Handles contact system messages, keeping one entry per author. When msgCmdType is above 0, a
	 * message whose distinct key is already cached is skipped; the key is cached either way. A new
	 * author id in sysMsgIds inserts a row and puts the message at index 0. A known author removes
	 * the first list entry with that author, refreshes it from the new message, saves it and moves
	 * it to index 0.
	 */
	public boolean onPushContactSysMessage(String conversationId,
			List<SystemMessage> msgList, int msgCmdType) {
		boolean bExist = false;
		boolean bNeedAddNewMessage = false;
		for (SystemMessage msg : msgList) {
			boolean isSendOk = false;
			String distinctKey = getDistinctKey(msg.getConversationId(), msg);
			boolean exist = isMessageKeyExist(distinctKey);
			addMessageKey(distinctKey);
			if (exist && msgCmdType > 0) {
				WxLog.i(TAG, "onpush message duplicate" + msg.getMsgId()
						+ msg.getContent());
				continue;
			}

			if (sysMsgIds.add(msg.getAuthorId())) {
				bNeedAddNewMessage = true;
				msg.setConversationId(conversationId);
				insertToDB(msg);
				mList.add(0, msg);
				WxLog.d(TAG, "onPushSysMessage, add to list");
			} else {
				YWMessage Oldmsg = null;
				int i = 0;
				for (int size = mList.size(); i < size; i++) {
					Oldmsg = mList.get(i);
					if (msg.getAuthorId().equals(Oldmsg.getAuthorId())) {
						mList.remove(i);
						isSendOk = true;
						break;
					}
				}
				// isSendOk guards this step, because after a failed search Oldmsg still points at
				// the last element examined.
				if (isSendOk && Oldmsg instanceof SystemMessage) {
					SystemMessage sysmsg = (SystemMessage) Oldmsg;
					sysmsg.setContent(msg.getContent());
					sysmsg.setTime(msg.getTime());
					sysmsg.setSubType(msg.getSubType());
					sysmsg.setAuthorName(msg.getAuthorName());
					sysmsg.setRecommender(msg.getRecommender());
					sysmsg.setMimeType(msg.getMimeType());
					// 更新已有加好友请求
					updateToDB(sysmsg);
					mList.add(0, Oldmsg);
					WxLog.d(TAG, "onPushSysMessage, add to list");
				}
			}
		}
		for (IMessagePresenter.IMessageListener listener : mListeners) {
			boolean ret = listener.onItemComing();
			if (bExist == false) {
				bExist = ret;
			}
		}
		if (bExist == false) {
			clear();
		}
		return bNeedAddNewMessage;
	}

	/**
	 * Handles tribe system messages. Subtype 128 skips de-duplication and is always inserted at
	 * index 0, and also appended to mTribeList for "sysTribe". Other subtypes are keyed by from +
	 * authorId + subType: the first occurrence of a key in tribeSysIds inserts a new row, and a
	 * repeated key updates the existing entry. For example, from "a", author "b" and subtype 3
	 * give the key "ab3".
	 */
	public boolean onPushSysMessage(String conversationId,
			List<SystemMessage> msgList, int msgCmdType) {
		boolean bExist = false;
		boolean bNeedAddNewMessage = false;
		for (SystemMessage msg : msgList) {
			if (msg.getSubType() == 128) {
				msg.setConversationId(conversationId);
				insertToDB(msg);
				mList.add(0, msg);
				if ("sysTribe".equals(conversationId)) {
					mTribeList.add(msg);
				}
				WxLog.i(TAG, "insertToDB");
				bNeedAddNewMessage = true;
			} else {
				String distinctKey = getDistinctKey(msg.getConversationId(), msg);
			    boolean exist = isMessageKeyExist(distinctKey);
			    addMessageKey(distinctKey); 
				// Any non-zero msgCmdType enables the duplicate skip here, whereas the contact
				// handler requires a value above 0.
				if (exist && msgCmdType != 0) {
					WxLog.i(TAG, "onpush message duplicate" + msg.getMsgId()
							+ msg.getContent());
					continue;
				}
				WxLog.i(TAG, "tribeList =" + mTribeList.size());
				WxLog.i(TAG, "key = " + msg.getFrom() + msg.getAuthorId()
						+ msg.getSubType() + msg.getTribeExtraInfo());
				sysMsgIds.add(msg.getFrom() + msg.getAuthorId()
						+ msg.getSubType());
				if (tribeSysIds.add(msg.getFrom() + msg.getAuthorId()
						+ msg.getSubType())) {
					bNeedAddNewMessage = true;
					msg.setConversationId(conversationId);
					insertToDB(msg);
					mList.add(0, msg);
					if ("sysTribe".equals(conversationId)) {
						mTribeList.add(msg);
					}
					WxLog.i(TAG, "insertToDB");
				} else {
					YWMessage oldMsg = null;
					// 找到列表中的旧消息
					int i = 0;
					for (int size = mList.size(); i < size; i++) {
						YWMessage listMsg = mList.get(i);
						// Existing entries are matched by authorId + subType only, ignoring from,
						// and the match is removed so it can be re-added at the front.
						if ((msg.getAuthorId() + msg.getSubType()).equals(listMsg
								.getAuthorId() + listMsg.getSubType())) {
							mList.remove(i);
							oldMsg = listMsg;
							break;
						}
					}
					// 列表中未找到时，在群系统消息列表中查找
					if (oldMsg == null
							&& "sysTribe".equals(conversationId)) {
						i = 0;
						for (int size = mTribeList.size(); i < size; i++) {
							YWMessage tribeMsg = mTribeList.get(i);
							if ((msg.getAuthorId() + msg.getSubType())
									.equals(tribeMsg.getAuthorId()
											+ tribeMsg.getSubType())) {
								mTribeList.remove(i);
								oldMsg = tribeMsg;
								break;
							}
						}
					}
					if (oldMsg != null && oldMsg instanceof SystemMessage) {
						SystemMessage sysmsg = (SystemMessage) oldMsg;
						sysmsg.setFrom(msg.getFrom());
						sysmsg.setContent(msg.getContent());
						sysmsg.setTribeExtraInfo(msg.getTribeExtraInfo());
						sysmsg.setTime(msg.getTime());
						sysmsg.setSubType(msg.getSubType());
						sysmsg.setAuthorName(msg.getAuthorName());
						sysmsg.setRecommender(msg.getRecommender());
						sysmsg.setMimeType(msg.getMimeType());
						// 更新已有加群消息
						updateToDB(sysmsg);
						// The refreshed message goes to index 0 of mList but to the end of
						// mTribeList. An update counts as new content only when msgCmdType is 0.
						mList.add(0, oldMsg);
						if ("sysTribe".equals(conversationId)) {
							mTribeList.add(oldMsg);
						}
						if (msgCmdType == 0) {
							bNeedAddNewMessage = true;
						}
						WxLog.i(TAG, "updateToDB");
					}
				}
			}
		}
		for (IMessagePresenter.IMessageListener listener : mListeners) {
			boolean ret = listener.onItemComing();
			if (bExist == false) {
				bExist = ret;
			}
		}
		if (bExist == false) {
			clear();
		}
		return bNeedAddNewMessage;
	}

	/**
	 * When there is new content, listeners are asked in turn until one returns true from
	 * onItemComing, and the later ones are not asked. If none does, or there are no listeners, the
	 * list is cleared. Without new content, only IMessageUIListener instances receive onUIChanged.
	 */
	public boolean onPushMessage(String conversationId, List<IMsg> msgs) {
		boolean isSendOk = pushMessage(conversationId, msgs);
		if (isSendOk) {
			boolean bNeed = false;
			for (IMessagePresenter.IMessageListener listener : mListeners) {
				bNeed = bNeed ? bNeed : listener.onItemComing(); // 新消息
			}
			if (!bNeed) {
				clear();
			}
		} else {

            /*UI逻辑*/
            for (IMessagePresenter.IMessageListener listener : mListeners) {
                if (listener != null && listener instanceof IMessagePresenter.IMessageUIListener) {
                    ((IMessagePresenter.IMessageUIListener) listener).onUIChanged();
                }
            }
		}
		WxLog.d(TAG, "flag = " + isSendOk);
		return isSendOk;
	}

	/**
	 * Delegates to IMMessageUtil with the current server time; the returned value is the indexer
	 * to pass for the next message.
	 */
	private long setMsgTimeIndexer(Message msg, long indexer) {
		return IMMessageUtil.setMsgTimeIndexerImpl(msg, indexer, mWxAccount.getServerTime());
	}

    /**
     * 消息收取核心逻辑
     */
	private boolean pushMessage(String conversationId, List<IMsg> msgs) {
		// Records subtypes for which the packer returned null.
		Set<Integer> unknowMessageSet = new HashSet<Integer>();

        //存储要做DB插入操作的消息
		List<IDBModel> popedObjs = new ArrayList<IDBModel>();
        //存储带@标记的消息
		List<Message> eliteMessages = new ArrayList<Message>(msgs.size());
		// @-acknowledgement messages, which update existing rows instead of being inserted.
		List<IDBModel> updateTargets = new ArrayList<IDBModel>();

        //图片及撤回类消息，需要更新入库
		Set<Message> currentMsg = new HashSet<Message>();

		boolean bNeedAddNewMessage = false;
		// Each message goes through these steps in order: a placeholder-content filter, handling
		// of msgId 0, the template show-type diversion, de-duplication, and then type-specific
		// unpacking. Database writes are batched after the loop.
		for (IMsg msg : msgs) {
			WxLog.d(TAG, "pushMessage: msg = " + msg);

			// Subtype 9 messages whose content is exactly "itemsId=" or "$bizOrder.itemID:" are
			// dropped.
			if (msg.getSubType() == 9
					&& (("itemsId=".equals(msg.getContent())) || ("$bizOrder.itemID:"
							.equals(msg.getContent())))) {
				continue;
			}

			// Such a message only becomes mLastestMsg and is neither stored nor added to mList.
			// getLastestMsg at the end replaces it again when mList is non-empty.
			if (msg.getMsgId() == 0) { // 消息0，最新消息
				mLastestMsg = unpackMsg(msg);
				bNeedAddNewMessage = true;
			} else {
				// When the chat menu is enabled, templates 20001, 20002 and 20014 with one of the
				// four handled show types are diverted. Their content is saved in the
				// "showTypeContent" preferences under the account id + conversation id + a
				// per-type suffix, and the invisible listeners are told. The message is then
				// neither stored nor shown.
				if (msg.getSubType() == 65 && msg instanceof TemplateMsg) { //模板消息
					resolveMessageShowType(msg);
					if (needResolveType(msg.getShowType()) && ConfigUtils.enableChatMenu(mWxAccount.getLid())
							&& (((TemplateMsg) msg).getTmpid() == 20001
							|| ((TemplateMsg) msg).getTmpid() == 20002
							|| ((TemplateMsg) msg).getTmpid() == 20014)) {
						String content  = msg.getContent();
						SharedPreferences preferences = IMPrefsTools.getPreferences(IMChannel.getApplication(),"showTypeContent");
						if (msg.getShowType().getValue() == YWEnum.MessageShowType.DIALOG.getValue()) {
							preferences.edit().putString(mWxAccount.getLid()+ conversationId + "showTypeDialogTmp", content).apply();
						}else if (msg.getShowType().getValue() == YWEnum.MessageShowType.CHATTOP.getValue()){
							preferences.edit().putString(mWxAccount.getLid()+ conversationId + "showTypeChatTopTmp", content).apply();
						}else if (msg.getShowType().getValue() == YWEnum.MessageShowType.UNDERINPUT.getValue()){
							preferences.edit().putString(mWxAccount.getLid()+ conversationId + "showTypeUnderInputTmp", content).apply();
						}else if (msg.getShowType().getValue() == YWEnum.MessageShowType.UPONINPUT.getValue()){
							preferences.edit().putString(mWxAccount.getLid()+ conversationId + "showTypeUponInputTmp", content).apply();
						}
						for (IMessageInvisibleListener listener : messageInvisibleListeners) {
							listener.OnInvisibleItemComing();
						}
                  /* 在设置过showtype的情况下模板消息一般的UI显示不做处理了 */
						continue;
					}
				}

				String distinctKey = getDistinctKey(conversationId, msg);

				LogHelper.i("im@msgrecv", "[MsgRecv-pushMessage]接收到消息, msgId = " + msg.getMsgId() + ", msgTime = " + msg.getTime());
				// The cache check runs before the key is added, so the first arrival is not
				// reported as cached. Subtype 7 is never cached, and together with 65360 it skips
				// the duplicate test, so repeated deliveries of these are processed again.
				boolean existInCacheMsg = isMessageKeyExist(distinctKey);
				LogHelper.i("im@msgrecv", "[MsgRecv-pushMessage]on push message, key = " + distinctKey + ", existInCacheMsg = "  + existInCacheMsg + ", msg.getSubtype = " + msg.getSubType());
				if (msg.getSubType() != 7) {  //图片消息不记录key
				    addMessageKey(distinctKey);
				}
				if (msg.getSubType() != 7  && msg.getSubType() != 65360 && (existInCacheMsg  || !addToDistinct(distinctKey, msg))) {
					LogHelper.d("im@msgrecv", "[MsgRecv-pushMessage]onpush message duplicate" + msg.getMsgId() + msg.getContent());
					continue;
				}
				//动态消息卡片 新增和更新消息
				if(msg.getSubType() == 112 && ConfigUtils.enableDynamicCardMessage(mUserId)) {
					bNeedAddNewMessage = handleDynamicMsg((DynamicMsg)msg, conversationId, popedObjs);


				} else {
					if (msg.getSubType() == 7 || msg.getSubType() == 65360) {
						if (msg.getSubType() == 7) {
							// Image content is unpacked into one or more Message objects, which
							// are only updated in the database after the loop; nothing is appended
							// to mList here.
							List<Message> messageList = mPacker.unpackImageContentMsg((IImageContentMsg) msg);
							for (Message messageBody : messageList) {
								currentMsg.add(messageBody);
							}
							continue;
						} else {
							// Withdraw messages are resolved against mList and may add entries to
							// popedObjs; the resulting message becomes mLastestMsg and is saved
							// after the loop.
							mPacker.setAccount(mWxAccount);
							Message message = mPacker.unpackWithdrawMessage(mList, popedObjs, msg);
							if (message != null) {
								currentMsg.add(message);
								mLastestMsg = message;
							}
							bNeedAddNewMessage = true;
							continue;
						}
					}
					Message message = unpackMsg(msg);
					if (message != null) {
						message.setConversationId(conversationId);
						WxLog.d(TAG, "message:"+message.getMsgId());

                        //标记为@去向消息则加入updateTargets（更新），否则加入popedObjs（新插入消息）
						if (message.isAtMsgAck()) {
							updateTargets.add(message);
						} else {
							popedObjs.add(message);
						}

                        //带@标记的消息
						if (message.getAtFlag() > 0) {
							eliteMessages.add(message);
						}

						// The indexer is chained through mIndexTime even for acknowledgements,
						// which are not appended.
						mIndexTime = setMsgTimeIndexer(message, mIndexTime);

						if (!message.isAtMsgAck()) {
							if(IMChannel.DEBUG) {
								WxLog.d("MessageList@OriginalPic", "message.getMsgId() = " + message.getMsgId()+"message.getSubType() = "+message.getSubType());
							}
							// Listeners receive onItemChanged once for each appended message, not
							// once per batch.
							mList.add(message);
							for (IMessagePresenter.IMessageListener listener : mListeners) {
								listener.onItemChanged();
							}
						} else {//at消息确认
							//更新
							for (int i = 0; i< mList.size(); i++) {
								YWMessage existMessage = mList.get(i);
								if (existMessage instanceof Message) {
									String uuid = message.getAtMsgAckUUid();
									if (String.valueOf(existMessage.getMsgId()).equals(uuid)) {
										if (needUpdateUnreadCount(existMessage.getConversationId(), uuid,message.getAuthorId())) {

											int unReadCount = existMessage.getUnreadCount();
											int readCount = existMessage.getReadCount();
											if (unReadCount > 0) {
												((Message) existMessage).setUnreadCount(--unReadCount);
												((Message) existMessage).setReadCount(++readCount);
											}

										}

										if (message.getAuthorId().equals(mUserId)) {
											((Message) existMessage).setAtMsgHasRead(true);
										}
									}
								}
							}
						}
						bNeedAddNewMessage = true;
					} else {
						unknowMessageSet.add(msg.getSubType());
					}
				}
			}
		}

		// Batched inserts: first the new message rows, then one AtMessageRelated row per @-flagged
		// message, then the @-member rows from saveAtMsgUsers.
		if (popedObjs.size() > 0) {
			DataBaseUtils.insertValue(mContext, Constract.Messages.CONTENT_URI,mUserId, popedObjs);
		}

		if (eliteMessages.size() > 0) {
            ContentValues[] cvs = new ContentValues[eliteMessages.size()];
            int i = 0;
            for (Message msg : eliteMessages) {
                cvs[i++] = msg.getAtMsgContentValues();
            }
            DataBaseUtils.insertValue(mContext,Constract.AtMessageRelated.CONTENT_URI, mUserId, cvs);
            saveAtMsgUsers(eliteMessages);
        }

		// Acks from other users become target rows, while acks by mUserId leave a null slot. For
		// example, three acks with the second from mUserId give [a, null, c], index 2 and validCvs
		// [a, c]. Unread counts are then updated for all acks, including the user's own.
		if (updateTargets.size() > 0) {
			ContentValues[] cvs = new ContentValues[updateTargets.size()];
			int index  = 0;
			for (int i = 0 ; i < updateTargets.size(); i++) {
				if (!((updateTargets.get(i) instanceof Message) && ((Message) updateTargets.get(i)).getAuthorId().equals(mUserId))) {
					index++;
					cvs[i]=((IAtTargetDBModel)updateTargets.get(i)).getAtMsgTargetAckValues();
				}
			}
			if (index > 0) {
				int j = 0;
				ContentValues[] validCvs = new ContentValues[index];
				for (ContentValues cv : cvs) {
					if (cv != null) {
						validCvs[j++] = cv;
					}
				}
				DataBaseUtils.replaceValue(mContext,Constract.AtUserList.CONTENT_URI, mUserId, validCvs);
			}

			updateUnreadCount(updateTargets);
		}

		// Image and withdraw results are saved here, except member-nick updates.
		for (Message msg : currentMsg) {
			if (msg.getSubType() != WXType.WXTribeMsgType.updateMemberNick.getValue()) {
				updateToDB(msg);
			}
		}

		// Recomputes mLastestMsg from the tail of mList, overriding values set in the loop
		// whenever the list has entries.
		getLastestMsg();

		return bNeedAddNewMessage;
	}

	/**
	 * @return 是否有新增动态卡片消息
	 */
	private boolean handleDynamicMsg(DynamicMsg cloudMsg, String conversationId, List<IDBModel> popedObjs){
		// Returns true only for add messages, which are queued for insertion and appended to
		// mList. Update messages change existing cards, and any other packed type only triggers
		// onItemChanged.
		boolean hasAddDynamic = false;
		Message message = mPacker.unpackMessage(cloudMsg,cloudMsg.getAuthorName());
		message.setConversationId(conversationId);
		if(message instanceof AddDynamicMessage) {
			handleAddDynamicMsg(message, popedObjs);

			hasAddDynamic = true;
		} else if(message instanceof  UpdateDynamicMessage){
			handleUpdateDynamicMsg(message);
		} else {
			notifyMsgListChanged();
		}


        return hasAddDynamic;
	}

	/**
	 * 更新内存和数据库中对应的动态卡片消息
	 */
	private void handleUpdateDynamicMsg(Message message) {
		UpdateDynamicMessage updateDyanmicMsg = (UpdateDynamicMessage) message;
		WxLog.i(TAG, "收到update消息 msgid=" + updateDyanmicMsg.getMsgId()
				+ ",bizUuid=" + updateDyanmicMsg.bizUuid
				+ ",bizType=" + updateDyanmicMsg.bizType
				+ "bizAccount,=" +  updateDyanmicMsg.originMsgId);

		// Updates the in-memory add card whose msgId, as text, equals the update's origin id. This
		// happens only when the update is newer than the card's last update time, and sets status
		// 1 and needUpdateUI true.
		for (YWMessage msg : mList) {
			if ((msg.getMsgId() + "").equals(updateDyanmicMsg.getOriginMsgId()) && msg instanceof AddDynamicMessage) {
				AddDynamicMessage addDyanmicMsg = (AddDynamicMessage) msg;
				if (addDyanmicMsg.getRecentUpdateTime() < updateDyanmicMsg.getTime()) {
					WxLog.i(TAG, "内存中找到 msgid=" + updateDyanmicMsg.getOriginMsgId() + " to update");

					addDyanmicMsg.setStatus(1);
					addDyanmicMsg.setRecentUpdateTime(updateDyanmicMsg.getTime());
					addDyanmicMsg.setNeedUpdateUI(true);
				}
			}

		}


		// The stored card is updated separately. The earliest matching row by time and then _id is
		// read (the limit is appended to the sort clause) and its template is updated only when
		// the update is newer. For example, a stored time of 200 with an incoming time of 150 is
		// skipped.
		String selection =  new String("messageId=? and sendId=? and conversationId=?");
		String userid = mWxAccount.getLid();
		String [] select = {String.valueOf(updateDyanmicMsg.getOriginMsgId()), message.getAuthorId(), message.getConversationId()};
		Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(
				YWChannel.getApplication(), Constract.Messages.CONTENT_URI,
				userid, null, selection,
				select, "time asc, _id asc  limit 1");
		if(cursor != null
				&& cursor.moveToFirst()) {
			AddDynamicMessage addDynamic = new AddDynamicMessage(cursor);
			WxLog.i(TAG, "数据库中找到 msgid=" + addDynamic.getMsgId() + " to update");
			if (addDynamic.getRecentUpdateTime() >= updateDyanmicMsg.getTime()) {
				WxLog.i(TAG, "" + (updateDyanmicMsg.getTime()) + " newsest update time is older than last " + addDynamic.getRecentUpdateTime());
			} else {


				addDynamic.setRecentUpdateTime(updateDyanmicMsg.getTime());
				addDynamic.setStatus(1);

				addDynamic.updateTemplate(mContext, mUserId);
			}
		} else {
			WxLog.i(TAG, "can not find msgid=" + updateDyanmicMsg.getOriginMsgId() + " to update");
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void handleAddDynamicMsg(Message message, List<IDBModel> popedObjs) {
		AddDynamicMessage addDyanmicMsg = (AddDynamicMessage) message;
		WxLog.i(TAG, "收到add消息 msgid=" + addDyanmicMsg.getMsgId()
				+ ",bizUuid=" + addDyanmicMsg.bizUuid
				+ ",bizType=" + addDyanmicMsg.bizType);

		// createAddExpand prepares the card before it is queued in popedObjs for pushMessage's
		// batch insert.
		addDyanmicMsg.createAddExpand();

		popedObjs.add(addDyanmicMsg);
		mList.add(message);
	}

	private void saveAtMsgUsers(List<Message> eliteMessages) {
		for (int i = 0; i < eliteMessages.size(); i++) {
			Message msg = eliteMessages.get(i);
			// Only messages with atFlag 1 and direction 1 store their @-member list. Each member
			// map supplies uid and displayName for one AtUserList row.
			if (msg.getAtFlag() != 1 || msg.getDirection() != 1)
				continue;
			if (msg.getAtMemberList() != null) {
				ContentValues[] values = new ContentValues[msg.getAtMemberList().size()];
				for (int j = 0; j < values.length; j++) {
					ContentValues value = new ContentValues();
					value.put("atMsgCvsId", msg.getConversationId());
					value.put("atMsgId", msg.getMsgId());
					value.put("uid", (String) ((HashMap) msg.getAtMemberList().get(j)).get("uid"));
					value.put("showName", (String) ((HashMap) msg.getAtMemberList().get(j)).get("displayName"));
					values[j] = value;
				}
				DataBaseUtils.replaceValue(mContext, Constract.AtUserList.CONTENT_URI, mUserId, values);
			}
		}
	
	}
	

	/**
	 * Replaces the previous hint with a new subtype -3 item. It gets a UUID msgId, the short user
	 * id as author name, name as content and the current server time in seconds. Listeners receive
	 * onItemComing, and their answers are ignored.
	 */
	public void changeTarget(String id, String name) {
		if (mHintMessage != null) {
			mList.remove(mHintMessage);
		}
		mHintMessage = new Message();
		mHintMessage.setMsgId(WXUtil.getUUID());
		mHintMessage.setAuthorId(id);
		mHintMessage.setAuthorName(AccountUtils.getShortUserID(id));
		mHintMessage.setSubType(-3);
		mHintMessage.setTime(mEgoAccount.getServerTime() / 1000);
		mHintMessage.setContent(name);
		mIndexTime = setMsgTimeIndexer(mHintMessage, mIndexTime);
		mList.add(mHintMessage);

		for (IMessagePresenter.IMessageListener listener : mListeners) {
			listener.onItemComing();
		}
	}

	/**
	 * Inserts the message row, then the @-bookkeeping. With atFlag 1, read is set to 0 and unread
	 * to the size of the @-user list (Ali group accounts) or of the @-member list, and the target
	 * rows are inserted. With atFlag 2, targets are built from the members of mTribeId. Any atFlag
	 * above 0 adds one AtMessageRelated row.
	 */
	private void insertToDB(Message msg) {
		DataBaseUtils.insertValue(mContext, Constract.Messages.CONTENT_URI,
				mUserId, msg);
		if (msg.getAtFlag() == 1) {
			msg.setReadCount(0);
			if (AccountUtils.isAliGroupAccount(mUserId)) {
				msg.setUnreadCount(msg.getAtUserList().size());
			} else {
				msg.setUnreadCount(msg.getAtMemberList().size()); 
			}

			ContentValues[] values = msg.getAtMsgTargetsValues();
			DataBaseUtils.insertValue(mContext,
					Constract.AtUserList.CONTENT_URI, mUserId, values);
		}

		if (msg.getAtFlag() == 2) { // 全部@所有人

			Cursor cur = null;
			try {
				cur = DataBaseUtils.doContentResolverQueryWrapper(
						mContext, TribesConstract.TribeUsers.CONTENT_URI,
						mUserId, new String[] { "user_id" },
					"tribe_id=?",
					new String[] { String.valueOf(mTribeId) }, null);
				if (cur != null) {
					if (cur.moveToFirst()) {
						ContentValues[] values = new ContentValues[cur
								.getCount()];
						// The array is sized for all members, but the current user is skipped, so
						// only the first j entries are inserted. For example, 5 members including
						// mUserId give j = 4, unread 4 and a 4-row copy. Query or insert failures
						// are logged and skipped.
						msg.setReadCount(0);
						int j = 0;
						do {
							String user = cur
									.getString(cur
											.getColumnIndex("user_id"));
							if (!user.equals(mUserId)) {
								ContentValues value = new ContentValues();
								value.put("atMsgCvsId", msg.getConversationId());
								value.put("uid", user);
								value.put("atMsgId", msg.getMsgId());
								value.put("readState", 0);
								values[j++] = value;
							}
						} while (cur.moveToNext());
						msg.setUnreadCount(j);
						DataBaseUtils.insertValue(mContext,Constract.AtUserList.CONTENT_URI, mUserId, Arrays.copyOf(values, j));
					}
				}
			} catch (Exception e) {
				WxLog.d(TAG, e.toString());
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}

		if (msg.getAtFlag() > 0) {
			ContentValues values = msg.getAtMsgContentValues();
			DataBaseUtils.insertValue(mContext,
					Constract.AtMessageRelated.CONTENT_URI, mUserId, values);
		}
	}

	/**
	 * Soft delete: the row stays and is flagged deleted and read. It is matched by msgId, author,
	 * conversation and time, so messages with the same id at other times are kept.
	 */
	private void deleteFromDB(Message msg) {
		ContentValues values = msg.getContentValues();
		values.put("deleted", 1);
		values.put("hasRead", 1);
		DataBaseUtils.updateValue(
				mContext,
				Constract.Messages.CONTENT_URI,
				mUserId,
				"messageId = ? and sendId = ? and conversationId = ? and time = ?",
				new String[] { String.valueOf(msg.getMsgId()),
						msg.getAuthorId(), msg.getConversationId(),String.valueOf(msg.getTime()) }, values);
	}

	/**
	 * @-related rows are removed outright, unlike the message row.
	 */
	private void deleteAtMsgFromDB(Message msg) {
		DataBaseUtils.deleteValue(mContext,Constract.AtMessageRelated.CONTENT_URI, mUserId,
						 "msgId=? and conversationId=? and senderId=?",
						 new String[]{String.valueOf(msg.getMsgId()), msg.getConversationId(), msg.getAuthorId()});
		DataBaseUtils.deleteValue(mContext, Constract.AtUserList.CONTENT_URI, mUserId, "atMsgId=? and atMsgCvsId=?",
				new String[]{String.valueOf(msg.getMsgId()), msg.getConversationId()});
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes are seen here.
	 */
	public List<YWMessage> getList() {
		return mList;
	}


	/**
	 * Shared handler that carries posted callbacks for all instances.
	 */
	private static Handler handler = UIHandler.handler;

	
	private static final int MAX_CACHE=50; //默认记录最近的50条消息
	/**
	 * Static LRU of recent distinct keys, shared by every MessageList; each value equals its key
	 * and only presence is checked. Past 50 keys the least recently used one is dropped, so older
	 * duplicates pass this check and pushMessage then relies on addToDistinct.
	 */
	private static LruCache<String, String> mCacheMessages=new LruCache<String, String>(MAX_CACHE); //最近消息的key
	
	/**
	 * Rebuilds the key cache from the newest MAX_CACHE stored messages. The cache is cleared after
	 * loading and before the keys are added, so keys from other conversations are dropped.
	 */
	public static void initCacheMessage(Context context, String conversationId) {
		MessageList messages = new MessageList(context, conversationId);
		List<Message> msgs = messages.loadMessages(MAX_CACHE, true, false);
		clearMesssageKey();
		for (Message message : msgs) {
			addMessageKey(getDistinctKey(message.getConversationId(), message, conversationId));
		}
	}

	
	/**
	 * A null key is never reported as present.
	 */
	private static boolean isMessageKeyExist(String key){
		return key!=null&&mCacheMessages.get(key)!=null;
	}
	
	public static void addMessageKey(String key) {
		if (key != null) {
			mCacheMessages.put(key, key);
		}
	}

	
	public static void removeMessageKey(String key) {
		if (key != null) {
			mCacheMessages.remove(key);
		}
	}
	
	private static void clearMesssageKey(){
		mCacheMessages.evictAll();
	}

	/**
	 * The key goes into the static cache before the distinct check, and only a first-time key adds
	 * the message. For example, with isShowInputStatusMsg true and three items, the message goes
	 * to index 2, ahead of the last item. Listeners also receive onItemUpdated when the message is
	 * inserted into the database. Returns whether the message was added.
	 */
	public boolean addMessage(YWMessage msg, boolean insertDB) {
		boolean flag = false;
		String distinctKey = getDistinctKey(msg.getConversationId(), msg);
		addMessageKey(distinctKey);
		if (addToDistinct(distinctKey, msg)) {
			LogHelper.d("im@msgsend", "[MsgSend-addMessage]message list addMessage mDistinct add");
			flag = true;
			if (isShowInputStatusMsg) {
				if (mList.size() > 0) {
					mList.add(mList.size() - 1, msg);
				} else {
					mList.add(msg);
				}
			} else {
				mList.add(msg);
			}
			if (insertDB) {
				LogHelper.d("im@msgsend", "[MsgSend-addMessage]message list addMessage insertToDB");
				LogHelper.i("im@msgsend", "[MsgSend-addMessage]消息入库！");
				insertToDB((Message) msg);
			}
			mIndexTime = setMsgTimeIndexer((Message) msg, mIndexTime);
			for (IMessagePresenter.IMessageListener listener : mListeners) {
				listener.onItemChanged();// 完成“加载更多”和初始化时显示，否则不会显示
				if (insertDB) {
					listener.onItemUpdated();
				}
			}
		}
		return flag;
	}

	/**
	 * Places a fixed notice (subtype -3) right after the first message with msgId, copying its
	 * conversation, time and author and using msgId + 1 as its id. The notice is stored only when
	 * msgOk. If no message matches, an empty Message that was not added is returned.
	 */
	public Message insertMessage(long msgId, boolean msgOk) {
		Message msg = new Message();
		for (YWMessage m : mList) {
			if (m.getMsgId() == msgId) {
				int index = mList.indexOf(m);
				msg.setMsgId(m.getMsgId() + 1);
				msg.setConversationId(m.getConversationId());
				msg.setTime(m.getTime());
				msg.setAuthorId(m.getAuthorId());
				msg.setSubType(-3);
				msg.setContent("您的消息无法发送给对方，因其中可能包含了恶意网址、违规广告及其他类关键词，请停止发送类似消息。");
				mList.add(index + 1, msg);
				if (msgOk) {
					insertToDB(msg);
				}
				for (IMessagePresenter.IMessageListener listener : mListeners) {
					listener.onItemChanged();
				}
				break;
			}
		}
		return msg;
	}

	/**
	 * For the matched message, hasBadWord 1 sets its send state from subtype (2 sent, 1 failed),
	 * and the message is saved in every case. Each condition string then becomes a subtype -3
	 * notice when the next item is missing or has null content, or when it is an image-content
	 * message whose content differs, ignoring case. Returns the last notice created, or an empty
	 * Message.
	 */
	public Message insertMessage(long msgId,List<String> conditionMsgId,boolean msgOk, int subtype,int hasBadWord) {
		Message msg = new Message();
		for (YWMessage m : mList) {
			if (m.getMsgId() == msgId) {
				if(hasBadWord == 1){
					if(subtype == 2){
						((Message) m).setHasSend(YWMessageType.SendState.sended);
					}else if(subtype == 1){
						((Message) m).setHasSend(YWMessageType.SendState.failed);
					}
				}
				
				updateToDB((Message)m);
				
				int index = mList.indexOf(m);
				for(int i=0;i<conditionMsgId.size();i++){
					// index moves past each inserted notice, so the next check looks at the item
					// after it. For example, msgId 1000, subtype 2 and two strings at the end of
					// the list insert notices 1002 and 1003 in that order.
					if (mList.size() <= index + 1 || mList.size() > index + 1 &&( mList.get(index + 1) == null || mList.get(index + 1).getMessageBody().getContent() == null)) {
						//插入消息
						msg = new Message();
						
						msg.setMsgId(m.getMsgId() + i + subtype);
						msg.setConversationId(m.getConversationId());
						msg.setTime(m.getTime());
						msg.setAuthorId(m.getAuthorId());
						msg.setSubType(-3);
						msg.setContent(conditionMsgId.get(i));
						index++;
						mList.add(index, msg);
						if (msgOk) {
							insertToDB(msg);
						}
					} else {
						//判断消息条件是否一致，比如不一致则插入消息，如果一致则取消
						if (mList.size() > index + 1 && mList.get(index + 1) != null && mList.get(index + 1) instanceof IImageContentMsg) {
							if (mList.get(index + 1).getContent() != null && !mList.get(index + 1).getMessageBody().getContent().equalsIgnoreCase(conditionMsgId.get(i))) {
								msg = new Message();
								
								msg.setMsgId(m.getMsgId() + i + subtype);
								msg.setConversationId(m.getConversationId());
								msg.setTime(m.getTime());
								msg.setAuthorId(m.getAuthorId());
								msg.setSubType(-3);
								msg.setContent(conditionMsgId.get(i));
								index++;
								mList.add(index, msg);
								if (msgOk) {
									insertToDB(msg);
								}
							}
						}
					}
				}
				for (IMessagePresenter.IMessageListener listener : mListeners) {
					listener.onItemChanged();
				}
				break;
			}
		}
		return msg;
	}


	/**
	 * Walks back from the tail past hint items (-3), messages flagged by isNoLastRct, and
	 * member-nick updates. If every item is skipped, the loop stops holding the first item anyway.
	 * On an empty list the previous mLastestMsg is returned.
	 */
	public YWMessage getLastestMsg() {
		if (mList.size() > 0 ) {
			mLastestMsg = mList.get(mList.size() - 1);
			int index = mList.size() - 1;
			// 跳过不作为最新消息显示的消息
			while (mLastestMsg.getSubType() == -3
					|| MsgFeatureUtil.isNoLastRct(mLastestMsg)
					|| mLastestMsg.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()) {
				index--;
				if (index < 0)
					break;
				mLastestMsg = mList.get(index);
			}
		}
		return mLastestMsg;
	}
	
	/**
	 * System conversations insert new items at index 0, so the head is the newest. An empty list
	 * returns null and leaves mLastestMsg unchanged.
	 */
	public YWMessage getLatestSysMsg() {
		if (mList.size() > 0 ) {
			mLastestMsg = mList.get(0);
			return mLastestMsg;
		}
		return null;
	}

	/**
	 * Saves subtype 2 messages whose body, cast to YWAudioMessageBody, is already in the read
	 * state.
	 */
	public void markAllRead() {
		for (YWMessage msg : mList) {
			if (msg.getSubType() == 2 && ((YWAudioMessageBody) msg.getMessageBody()).getHasRead() == YWMessageType.ReadState.read) {
				updateToDB((Message) msg);
			}
		}
	}
	
	/**
	 * Builds an input-status item (subtype 11) for contact, with a UUID id and the current server
	 * time in seconds; it is not added to mList here.
	 */
	private Message createInputStatusMessage(IContact contact){
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setTime(mWxAccount.getServerTime()/1000);
		msg.setAuthorId(contact.getLid());
		msg.setAuthorName(contact.getShowName());
		msg.setConversationId(mConversationId);
		msg.setSubType(11);
		return msg;
	}
	
	
	public void showInputStatus(IContact contact) {
	}

	public void stopInputStatus() {
	}


	/**
	 * Only reports progress 0 to the caller when a cloud sync starts.
	 */
	@Override
	public void onStartAutoSync(IWxCallback callback) {
		if (callback != null) {
			callback.onProgress(0);
		}
	}

	/**
	 * 去掉重复的消息
	 */
	private List<YWMessage> removeRepetition(List<YWMessage> msgList) {
		// Messages whose distinct key is already known (addToDistinct returns false) are removed
		// in place. New keys are recorded as a side effect, so a second pass over the same
		// messages would remove them all.
		if (msgList == null || msgList.isEmpty()) {
			return msgList;
		}

		List<YWMessage> tempList = new ArrayList<YWMessage>();

		for (YWMessage msg : msgList) {
			String distinctKey = getDistinctKey(msg.getConversationId(), msg);
			boolean duplicate = !addToDistinct(distinctKey, msg);
			if (duplicate) {
				tempList.add(msg);
			}
		}

		// 去掉重复的消息
		for (YWMessage msg : tempList) {
			msgList.remove(msg);
		}

		return msgList;
	}

	/**
	 * Limits the state 17 error in doFinishSync to one report per instance.
	 */
	private int notifyNetErrorCount = 0;

	/**
	 * Merges a finished cloud page into mList when the AB switch is off; with the switch on,
	 * doFinishSync handles everything. Duplicates are removed first. msgId takes the time of the
	 * last returned message, and removeDuplicate uses it as a time cutoff. Listeners and the
	 * callback are notified only for states that set isUpdate.
	 */
	@Override
	public void onFinishSync(String conversationId, int state,
			List<YWMessage> msgList, IWxCallback callback) {

		if (IMChannel.DEBUG) {
			WxLog.d(TAG, "dev.sync onFinishSync:" + state+" "+conversationId);
		}

		boolean isUpdate = false;
		//漫游新策略
		if (CloudMessageABTestSwitch.getInstance(mWxAccount.getLid()).getSwitch()) {
			doFinishSync(state,msgList, callback);
			return;
		}

		// 数据未初始化
		if (mList == null) {
			if (callback != null) {
				callback.onSuccess(0);
			}
			return;
		}

		msgList = removeRepetition(msgList);

		if ((msgList == null || msgList.isEmpty()) && state == 1) {
			isNoMoreMessage = true;
		} else {
			isNoMoreMessage = false;
		}

		long msgId = 0;

		if (msgList != null && !msgList.isEmpty()) {
			msgId = msgList.get(msgList.size() - 1).getTime();
		}

		switch (state) {
		case 0:
		case 21:
			isUpdate = true;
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
		case 88:
			// These states prepend the page after removing messages already in mList with the same
			// id, time and author. If the previous stored state was 16, mList first loses items
			// older than the page's last time; for example, a last time of 500 removes list items
			// below 500.
			if (msgList != null) {
				setIndexerAndDistinct(msgList);
				if (mLastTimeResultCode == 16) {
					removeDuplicate(msgId, mList);
				}
				removeDuplicateById(mList,msgList);
				WxLog.e("CloudMessageLoadManager", "removeDuplicateById 后 size is "+msgList.size());
				mList.addAll(0, msgList);
			}
			mIsFirstTimeUserActionSuccess = true;
			mLastTimeResultCode = state;
			isUpdate = true;
			break;
		// State 9 only reports error 5; listeners are not notified.
		case 9:
			if (callback != null) {
				callback.onError(5, "漫游密码错误");
			}
			break;
		// State 16 merges by id and time, sorts the list, and clears the first-action flag.
		case 16:
			if (msgList != null && !msgList.isEmpty()) {
				setIndexerAndDistinct(msgList);
				removeDuplicateAndSort(msgList,mList);
			}
			mLastTimeResultCode = state;
			mIsFirstTimeUserActionSuccess = false;
			isUpdate = true;
			break;
		// States 26 and 28 always drop list items older than the page's last time before
		// prepending, and skip the id check.
		case 26:
		case 28:
			if (msgList != null) {
				setIndexerAndDistinct(msgList);
				removeDuplicate(msgId, mList);
				mList.addAll(0, msgList);
			}
			mIsFirstTimeUserActionSuccess = true;
			mLastTimeResultCode = state;
			isUpdate = true;
			break;
		// State 40 prepends the page, sorts the list, and records the auto sync as succeeded for
		// this conversation.
		case 40:
			if (msgList != null) {
				setIndexerAndDistinct(msgList);
				mList.addAll(0, msgList);
				sortList(mList);
			}
			AutoSyncInfo.setAutoSyncSuccess(mConversationId);
			mIsFirstTimeUserActionSuccess = true;
			mIsBatchSuccess = true;
			// 自动全漫游标识
			AutoSyncInfo.setAutoSyncSuccess(mConversationId);
			mLastTimeResultCode = state;
			isUpdate = true;
			break;
		// State 43, which comes from reloadLatestMsg, merges and sorts without changing
		// mLastTimeResultCode or the first-action flag.
		case 43:
			if (msgList != null && !msgList.isEmpty()) {
				setIndexerAndDistinct(msgList);
				removeDuplicateAndSort(msgList,mList);
			}
			isUpdate = true;
			break;
		case 8:
		case 10:
		case 42:
		default:
			break;
		}

		if (isUpdate) {
			if (mList != null && !mList.isEmpty() && mFastCallback != null)
				mFastCallback.updateConversation(getLastestMsg()); // 更新快速回复显示

			for (IMessagePresenter.IMessageListener listener : mListeners) {
				if (state == 43) {
					listener.onItemComing();
				} else {
					listener.onItemChanged();
				}
			}
			if (callback != null) {
				// The callback receives the de-duplicated page, not the whole list.
				callback.onSuccess(msgList);
			}
		}
	}
	/**
	 * Variant used when the AB switch is on: after the null check, every state merges the page
	 * into mList and re-sorts, then notifies the listeners and the callback. Only state 3 marks
	 * the end of history, and state 28 skips removeRepetition. States 2 and 17 also call onError
	 * after onSuccess, with 17 reported only once per instance.
	 */
	private void doFinishSync(int state,List<YWMessage> msgList, IWxCallback callback) {
		if (msgList != null) {
			WxLog.i("CloudMessageLoadManager", "MessageList message size is " + msgList.size()+"code is "+state);
		}

		if (mList == null) {
			if (callback != null) {
				callback.onSuccess(0);
			}
			return;
		}

		// 漫游完毕标识
		switch (state) {
			case 3:
				isNoMoreMessage = true;
				break;
			default:
				isNoMoreMessage = false;
				break;
		}

		if (state != 28) {
			msgList = removeRepetition(msgList);
		}

		if (msgList != null) {
			// 设置好setMsgTimeIndexer
			setIndexerAndDistinct(msgList);
			removeDuplicateById(mList, msgList);
			WxLog.e("CloudMessageLoadManager", "removeDuplicateById 后 size is "+msgList.size());
			mList.addAll(0, msgList);
			sortList(mList);
		}

		for (IMessagePresenter.IMessageListener listener : mListeners) {
			if (state == 43) {
				listener.onItemComing();
			} else {
				listener.onItemChanged();
			}
		}
		if (callback != null) {
			callback.onSuccess(msgList);
		}

		switch (state) {
			case 2:
				if (callback != null)
					callback.onError(2, "");
				break;
			case 17:
				if (notifyNetErrorCount <= 0&&callback!=null) {
					notifyNetErrorCount++;
					callback.onError(17, "");
				}
				break;
			default:
				break;
		}
	}


	/**
	 * On state 28 it remembers msgList as the initial data. The first later call with another
	 * state removes those items from mList once, until the next state 28 resets it.
	 */
	private void dealWithInitMessage(int state, List<YWMessage> msgList) {
		if (state== 28) {
			isRemoveInitData = false;
			initMessageList.clear();
			initMessageList.addAll(msgList);
		} else if (!isRemoveInitData) {
			mList.removeAll(initMessageList);
			initMessageList.clear();

			WxLog.e("CloudMessageLoadManager", "漫游消息来了 简单处理删除初始化的消息 " + mList.size());
			isRemoveInitData = true;
		}
	}
	
	/*** 
	 * 从messageList中去掉mList里已有的消息
	 * @param mList
	 * @param messageList
	 */
	private void removeDuplicateById(List<YWMessage> mList, List<YWMessage> messageList) {
		// Scans every pair of messages; a message counts as present when msgId, time and author
		// all match. Nothing is removed when either list is empty.
		if (messageList == null || messageList.size() <= 0 || mList == null || mList.size() <= 0) {
			return;
		}
		
		List<YWMessage> tempArrayList = new ArrayList<YWMessage>();
		
		for (YWMessage msg : messageList) {
			for (YWMessage existMsg : mList) {
				if (msg.getMsgId() == existMsg.getMsgId()
						&& msg.getTime() == existMsg.getTime()
						&& msg.getAuthorId().equals(existMsg.getAuthorId())) {
					tempArrayList.add(msg);
					WxLog.d(TAG, "removeDuplicateById: " +
							"msgId = " + msg.getMsgId()
							+ " msgTime = " + msg.getTime()
							+ " msg.getAuthorId = " + msg.getAuthorId());
				}
			}
		}
		
		messageList.removeAll(tempArrayList);
	}


	/**
	 * Chains time indexers from 0 across tempList in order, independently of mIndexTime.
	 */
	private void setIndexerAndDistinct(List<YWMessage> tempList) {
		long indexer = 0;
		for (YWMessage message : tempList) {
			indexer = setMsgTimeIndexer((Message) message, indexer);
		}
	}

	/**
	 * 去掉早于指定时间的消息
	 */
	private int removeDuplicate(long msgId, List<YWMessage> mList) {
		// msgId here holds a time value, and items strictly older than it are removed. Returns the
		// remaining size, or 0 for an empty list.
		int listIndex = 0;
		if (!mList.isEmpty()) {
			List<YWMessage> dupList = new ArrayList<YWMessage>();
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).getTime() < msgId) {
					dupList.add(mList.get(i));
				}
			}
			mList.removeAll(dupList);
			listIndex = mList.size();
		}

		return listIndex;

	}
	
	/**
	 * Matches on msgId and time only, whereas removeDuplicateById also compares authors. The
	 * remaining cloud messages are prepended and the list is sorted. Returns the new list size, or
	 * 0 when no messages are given.
	 */
	private int removeDuplicateAndSort(List<YWMessage> msgList,List<YWMessage> mList ){
		int size=0;
		if(mList==null||msgList==null||msgList.isEmpty()){
			return size;
		}
		List<YWMessage> dupList = new ArrayList<YWMessage>();
		for (YWMessage cloudMsg : msgList) {
			for(YWMessage localMsg:mList){
				if((localMsg.getMsgId()==cloudMsg.getMsgId())
						&&(localMsg.getTime()==cloudMsg.getTime())){
					dupList.add(cloudMsg);
					WxLog.d(TAG, "dev.sync cloudMsg == "+cloudMsg.getMessageBody().getContent());
				}
			}
		}
		msgList.removeAll(dupList);
		
		mList.addAll(0,msgList);
		sortList(mList);
		size=mList.size();
		return size;
	}
	
	private void sortList( List<YWMessage> mList ) {
		if( mList == null || mList.isEmpty() ) return;
		// Sorts ascending by time, with ties broken by msgId. Collections.sort is stable, so items
		// equal on both keep their order. For example, two messages with time 5 and ids 9 and 7
		// end up as 7 then 9.
		Collections.sort(mList, new Comparator<YWMessage>() {
            @Override
            public int compare(YWMessage lhs, YWMessage rhs) {
            	//在时间相同时，将新的消息排列在离旧的消息的下方
				if (lhs.getTime() > rhs.getTime()) {
					return 1;
				} else if (lhs.getTime() < rhs.getTime()) {
					return -1;
				} else {
					if (lhs.getMsgId() > rhs.getMsgId()) {
						return 1;
					} else if (lhs.getMsgId() < rhs.getMsgId()) {
						return -1;
					} else {
						return 0;
					}
				}
            }
        });
	}

	/**
	 * Releases the cloud manager; the next cloud load builds a new one.
	 */
	public void recycle() {
		if (mCloudMsgMgr != null) {
			mCloudMsgMgr.recycleManager();
			mCloudMsgMgr = null;
		}
	}

	/**
	 * 
	 * 设置漫游同步状态
	 * 
	 * @param isEnable
	 * @param callback
	 */
	public void setSyncState(boolean isEnable, IWxCallback callback) {
		// Does nothing until a cloud manager exists.
		if (mCloudMsgMgr != null) {
			mCloudMsgMgr.setCloudState(isEnable, callback);
		}
	}

	/**
	 * 
	 * 取消读取云端数据
	 * 
	 * @param caller
	 * @param object
	 * @param callback
	 */
	public void cancelLoadMessage(String caller, Object object, IWxCallback callback) {
		// Does nothing until a cloud manager exists; this list is passed along with caller and
		// object.
		if (mCloudMsgMgr != null) {
			mCloudMsgMgr.cancelLoadMessage(caller, object, this, callback);
		}
	}

	/**
	 * Receives the latest displayable message from onFinishSync.
	 */
	public interface ICloudFastCallback {
		public void updateConversation(YWMessage msg);
	}

	/**
	 * For each ack, reads the AtMessageRelated row of the acknowledged message, adds one read and
	 * removes one unread (never going below 0). It writes the row back using the senderId from
	 * that row; for example, read 2 and unread 3 become 3 and 2. An ack from the current user also
	 * sets readState 1. A failing row is skipped and its cursor closed.
	 */
	private void updateUnreadCount(List<IDBModel> updateTargets) {
		Cursor cursor = null;
		for (IDBModel model : updateTargets) {
			if (model instanceof Message) {
				Message msg = (Message)model;
				try {
					cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
							Constract.AtMessageRelated.CONTENT_URI,
							mUserId, new String[] { "readCount" , "unReadCount", "senderId"}, "msgId=? and conversationId=?", new String[] {String.valueOf(msg.getAtMsgAckUUid()),msg.getConversationId()}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int readCount = cursor.getInt(cursor.getColumnIndex("readCount"));
						int unreadCount = cursor.getInt(cursor.getColumnIndex("unReadCount"));
						String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
						readCount ++;
						
						if( unreadCount > 0 ) {
							unreadCount--;
						}

						ContentValues values = new ContentValues();
						if (msg.getAuthorId().equals(mUserId)) {
							values.put("readState", 1);
						}
						values.put("readCount", readCount);
						values.put("unReadCount", unreadCount);
						DataBaseUtils.updateValue(mContext, Constract.AtMessageRelated.CONTENT_URI, mUserId,
								"msgId=? and conversationId=? and senderId=?",
								new String[]{msg.getAtMsgAckUUid(), msg.getConversationId(), senderId}, values);


					}
				} catch (Exception e) {
					// 单条失败时继续处理下一条
				} finally {
					if ( cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	
	/**
	 * Returns false when the ack's author already has readState 1 in the @-target rows, or when no
	 * row belongs to that author. For example, rows for A, B and C with author D count 3 of 3 as
	 * other users and return false. When there are no rows or the query fails, it returns true.
	 */
	private boolean needUpdateUnreadCount(String conversationId, String uuid,
			String authorId) {
		// a. 该用户已读时不需要更新
		// b. 该用户不在@列表中时不需要更新
		
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(
					mContext, Constract.AtUserList.CONTENT_URI, mUserId,
					new String[] { "uid", "readState" },
					"atMsgCvsId=? and atMsgId=?", new String[] {
							conversationId, uuid }, null);

			if (cursor != null && cursor.moveToFirst()) {
				// readCount here counts the rows of other users, not the read ones.
				int totalCount = cursor.getCount();
				int readCount = 0;
				do {
					String uid = cursor.getString(cursor
							.getColumnIndex("uid"));
					int readState = cursor.getInt(cursor
							.getColumnIndex("readState"));

					if (authorId.equals(uid)
							&& readState == 1) {
						// a
						return false;
					}

					if (!authorId.equals(uid)) {
						readCount++;
					}
				} while (cursor.moveToNext());

				if (readCount == totalCount) {// b
					return false;
				}

				return true;
			}

			return true;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}
	
	//格式化用户ID
	private String formatUserId(String userId){
		// Ids with the "cntaobao" prefix are returned as they are, ids with the AccountUtils hupan
		// prefix are converted with hupanIdToTbId, and all others pass through unchanged.
		if(!userId.startsWith("cntaobao")){
			//湖畔账号转换成淘宝id
			if(userId.startsWith(AccountUtils.getHupanPrefix())){
				userId = AccountUtils.hupanIdToTbId(userId);
			}
		}
		return userId;
	}


    /**
     * handleDynamicMsg calls this for packed types that are neither add nor update messages.
     */
    public void notifyMsgListChanged() {
        for (IMessagePresenter.IMessageListener listener : mListeners) {
            listener.onItemChanged();
        }
    }

    /////////////////////////////////////
    /////处理show_type模板消息相关提供的方法///
    /////////////////////////////////////

    /**
     * 消息展示类型是否为需处理的类型
     * @param type 消息展示类型
     */
    boolean needResolveType(YWEnum.MessageShowType type) {
    	// True for DIALOG, CHATTOP, UNDERINPUT and UPONINPUT, compared by numeric value;
    	// pushMessage diverts only these types.
    	return  (type.getValue() == YWEnum.MessageShowType.DIALOG.getValue() || type.getValue() == YWEnum.MessageShowType.CHATTOP.getValue()
			|| type.getValue() == YWEnum.MessageShowType.UNDERINPUT.getValue() ||type.getValue() == YWEnum.MessageShowType.UPONINPUT.getValue());
    }



    /**
     * 从IMsg的扩展属性中取出模板消息对应的show_type
     * @param msg 消息
     */
    void resolveMessageShowType(IMsg msg) {
    	// Reads "show_type" from the extension map as a string and converts it through its integer
    	// value. Any failure, such as a missing map or non-numeric text, is printed and leaves the
    	// show type unchanged.
    	try {
			String showType = (String)msg.getMsgExInfo().get("show_type");
			if (!TextUtils.isEmpty(showType)) {
			   msg.setShowType(YWEnum.MessageShowType.valueOf(Integer.parseInt(showType)));
       		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
