package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IOfflineMsg;
import com.alibaba.mobileim.channel.message.MsgFeatureUtil;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.upload.UploadManager;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.HandlerInstance;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationDraft;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSecurityMessageSender;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.message.YWSystemMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloudmessage.CloudMessageABTestSwitch;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.message.IMessagePresenter;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.mobileim.lib.presenter.message.MessageLoader;
import com.alibaba.mobileim.gingko.presenter.message.MessagePresenter;
import com.alibaba.mobileim.lib.presenter.message.MsgPacker;
import com.alibaba.mobileim.monitor.msgstruturedlog.MsgStructuredLogUtil;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.IMSyncRunInMainThread;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.xplugin.support.CreatorUtil;
import com.alibaba.mobileim.xplugin.support.IXDeviceInfoHelper;
import com.alibaba.util.MessageShowTypeProtocolProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.UIHandler;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.mobileim.gingko.presenter.conversation.ITribeConversation;

public class Conversation extends YWConversation implements ISearchable<String>, IConversation, Comparable<Conversation>{
	private static final String TAG = "Conversation";
	protected static final String ES_FLAG_KEY = "es_flag";
	protected static final String ES_GROPU_KEY = "es_groupid";
	protected CopyOnWriteArraySet<IYWMessageListener> mConversationListeners = new CopyOnWriteArraySet<IYWMessageListener>();
	private  Set<IYWSecurityListener> mSercurityListener = new HashSet<IYWSecurityListener>();
    public static final String DINGDONG_EVENT = "com.alibaba.openim.dingdong.EVENT";
	protected MessageList mMessageList;
	protected IMessagePresenter mMessagePresenter = new MessagePresenter();
	public Account mWxAccount;
	protected ConversationModel mConversationModel;
	protected IContactManager mContactManager;
	protected Context mContext;
	protected EServiceContact eServiceContact = null;
	/**
	 * Synchronized because send callbacks can add and remove from threads other than the one that
	 * queries.
	 */
	private Set<YWMessage> mSendingMessageSet = Collections.synchronizedSet(new HashSet<YWMessage>());

	public boolean isSendingMessage(YWMessage message) {
		return mSendingMessageSet.contains(message);
	}

	public boolean sendingMessageFinished(YWMessage message) {
		return mSendingMessageSet.remove(message);
	}
	
	protected static Handler handler  = UIHandler.handler;

	public static final String SPELL_SPLIT = "\r";
	private String nameSpell;
	private String nameSpells[];
	protected transient String shortNames[];
	private String userId;
	private String firstChar = "";
	private boolean isFirstCharEnglish;
	private boolean isFirstCharChinese;
	private static final Collator collator = Collator.getInstance();
	private static final long TIME_MONTH = 30 * 24 * 60 * 60;
	private static long sLastSetTopTime = System.currentTimeMillis();
	private boolean msgTimeVisible;
	private boolean isTemp;
	private MessageTimeVisibilityChangeListener visibilityChangeListener;
	//deviceInfo helper
	private IXDeviceInfoHelper deviceInfoHelper = CreatorUtil.createDeviceInfoHelper();
	/**
	 * The listeners set is copy-on-write, so a listener may remove itself inside a callback. The
	 * return values tell MessageList whether anyone is listening.
	 */
	protected IMessagePresenter.IMessageListener mListener = new IMessagePresenter.IMessageListener() {

		@Override
		public boolean onItemUpdated() {
			return false;
		}

		@Override
		public boolean onItemComing() {
			for ( IYWMessageListener listener : mConversationListeners ) {
				listener.onItemComing();
			}
			return mConversationListeners.size() > 0;
		}

		@Override
		public boolean onItemChanged() {
			for ( IYWMessageListener listener : mConversationListeners ) {
				listener.onItemUpdated();
			}
			return mConversationListeners.size() > 0;
		}

		@Override
		public boolean onNoMoreMessage() {
			return false;
		}

		@Override
		public boolean onItemError(int errorCode) {
			return false;
		}
	};

	private int loadCount = 20;
	/**
	 * Public send entry. It stamps server time in seconds, gives the lifecycle listener a chance
	 * to replace the message, and routes files not yet in app storage through sendImageMessage.
	 */
	private YWMessageSender sender = new YWSecurityMessageSender() {
		@Override
		public void sendMessage(final YWMessage msg,final long timeout,final IWxCallback callback) {
			((Message)msg).setTime(mWxAccount.getServerTime()/1000);
			//没有mimeType且内容不是网络地址的图片消息直接删除，不再发送
			if(((Message)msg).getSubType() == 1 && TextUtils.isEmpty(((Message)msg).getMimeType()) && !((Message)msg).getContent().startsWith("http"))
			{
				// Neither the caller's callback nor the lifecycle listener hears about a message
				// dropped here.
				Conversation.this.deleteMessage(msg);
				return;
			}
			IYWMessageLifeCycleListener messageLifeCycleListener = getMessageLifeCycleListener();
			YWMessage sendMsg = msg;
			// The listener may return a different message to send. If it returns null, nothing is
			// sent and the callback is never invoked.
			if(messageLifeCycleListener != null) {
				sendMsg = messageLifeCycleListener.onMessageLifeBeforeSend(Conversation.this, msg);
			}
			IWxCallback wrapCallback = new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					if(callback != null) {
						callback.onSuccess(result);
					}
					MsgStructuredLogUtil.recSendMsgAck(mWxAccount, getConversationId(), msg, mWxAccount.getServerTime());
				}

				@Override
				public void onError(int errCode, String description) {
					if(callback != null) {
						callback.onError(errCode, description);
					}
				}

				@Override
				public void onProgress(int progress) {
					if(callback != null) {
						callback.onProgress(progress);
					}
				}
			};

			if(sendMsg != null) {
				if(TextUtils.isEmpty(sendMsg.getAuthorId()) && sendMsg instanceof Message && mWxAccount != null && mWxAccount.getLid() != null){
					((Message) sendMsg).setAuthorId( AccountUtils.tbIdToHupanId(mWxAccount.getLid()));
				}
				// Subtypes 1 and 4 whose content is outside StorageConstant.getFilePath() are
				// copied into storage first. sendImageMessage then calls Conversation.sendMessage
				// directly, not this sender, so it cannot loop back here.
				if((sendMsg.getSubType() == 1 ||
						sendMsg.getSubType() == 4) && !sendMsg.getContent().startsWith(StorageConstant.getFilePath())) {
					Conversation.this.sendImageMessage(sendMsg,timeout,wrapCallback);
				} else {
					Conversation.this.sendMessage(sendMsg,timeout,wrapCallback);
				}
				MsgStructuredLogUtil.sendMsg(mWxAccount, getConversationId(), sendMsg, mWxAccount.getServerTime());
			}
		}

		@Override
		public void addSecurityListener(IYWSecurityListener listener) {
			Conversation.this.addSecurityListener(listener);
		}

		@Override
		public void removeSecurityListener(IYWSecurityListener listener) {
			Conversation.this.removeSecurityListener(listener);
		}
	};


	private YWMessageLoader loader = new YWMessageLoader() {
		@Override
		public void addMessageListener(IYWMessageListener listener) {
			Conversation.this.addMessageListener(listener);
		}

		@Override
		public void loadAtMessages(int start,IWxCallback callback) {
			Conversation.this.loadAtMessage(start, callback);
		}

		@Override
		public void updateMessageTODB(YWMessage msg) {
			Conversation.this.updateToDB((Message)msg);
		}

		@Override
		public void removeMessageListener(IYWMessageListener listener) {
			Conversation.this.removeMessageListener(listener);
		}

		@Override
		public void loadMoreMessage(int start, IWxCallback callback) {
			Conversation.this.loadMoreMessage(start, callback);
		}

        @Override
        public void loadMoreMessage(IWxCallback callback) {
            Conversation.this.loadMoreMessage(loadCount, callback);
        }

        @Override
		public List<YWMessage> loadMessage(int start, IWxCallback callback) {
			return Conversation.this.loadMessage(start, callback);
		}

		@Override
		public List<YWMessage> loadMessage(final int start, final long msgId, final boolean forward,final IWxCallback callback) {
			return Conversation.this.loadMessage(start, msgId,forward, callback);
		}

		@Override
		public List<YWMessage> loadMsgContext(final YWMessage msg, final int before, final int after, final IWxCallback callback) {
			return Conversation.this.loadMsgContext(msg, before, after, callback);
		}

		@Override
		public void loadAllImageMessage(final IWxCallback callback) {
			Conversation.this.loadAllImageMessage(callback);
		}

		@Override
		public void deleteMessage(YWMessage msg) {
			Conversation.this.deleteMessage(msg);
		}

		@Override
		public void deleteAllMessage() {
			Conversation.this.deleteAllMessage();
		}
		
		@Override
		public void loadAllCustomMessage(IWxCallback callback,long msgId) {
			Conversation.this.loadAllCustomMessage(callback,msgId);
		}

		@Override
		public void loadAtMessages(YWMessage msg,int count,IWxCallback callback) {
			Conversation.this.loadAtMessage(msg, count, callback);
		}

		@Override
		public void loadAtMessages(YWMessage msg, int relation, int count, IWxCallback callback) {
			Conversation.this.loadAtMessages(msg, relation, count, callback);
		}

		@Override
		public void loadLatestMessagesFromDB(int start, long timeStamp, IWxCallback callback) {
			Conversation.this.loadLatestMessagesFromDB(start, timeStamp, callback);
		}
	};


	/**
	 * The model must be set before MessageList is built, since its id and type come from it.
	 */
	protected Conversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
		mConversationModel = model;
		mConversationListListener = listener;
		mContactManager = account.getContactManager();
		mContext = context;
		mWxAccount = account;
		mMessageList = new MessageList(mContext, account, mConversationModel.getConversationId(), getConversationType());
		mMessageList.addListener(mListener);
	}

	protected IYWMessageLifeCycleListener getMessageLifeCycleListener() {
		return mWxAccount.getConversationManager().getMessageLifeCycleListener();
	}

	public MessageList getMessageList() {
		return mMessageList;
	}

	@Override
	public String getLatestContent() {
		return mConversationModel.getContent();
	}

	@Override
	public String[] getContactLids() {
		return mConversationModel.getContactLids();
	}

	@Override
	public int getUnreadCount() {
		// The shown count is the server counter plus the locally kept counter.
		return mConversationModel.getUnreadCount() + mConversationModel.getLocalUnreadCount();
	}

	@Override
	public String getConversationId() {
		return mConversationModel.getConversationId();
	}

	@Override
	public String getConversationName() {
		return mConversationModel.getConversationName();
	}

	@Override
	public long getLatestTime() {
		return mConversationModel.getLatestTime();
	}
	@Override
	public long getLatestTimeInMillisecond(){
		// The model keeps seconds.
		return mConversationModel.getLatestTime() * 1000;
	}

	@Override
	public long getLatestOperationTime() {
		return mConversationModel.getLatestOpTime();
	}

	@Override
	public void setLatestOperationTime(long time) {
		mConversationModel.setLatestOpTime(time);
	}

	@Override
	public YWConversationType getConversationType() {
		return mConversationModel.getConversationType();
	}

	public void setConversationType(YWConversationType type) {
		mConversationModel.setConversationType(type);
	}

	/**
	 * retainLocalUnreadCount keeps the local counter. The DB is written only if either counter was
	 * non-zero, but the list is always marked read.
	 */
	protected void markAllRead(boolean retainLocalUnreadCount) {
		if ( mConversationModel.getUnreadCount() > 0
			|| mConversationModel.getLocalUnreadCount() > 0 ) {
			mConversationModel.setUnReadCount(0);
			if (!retainLocalUnreadCount)
			    mConversationModel.setLocalUnreadCount(0);
			updateToDB();
		}
		mMessageList.markAllRead();
	}

	public void updateToDB() {
		DataBaseUtils.updateValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(), "conversationId=?", new String[]{mConversationModel.getConversationId()}, mConversationModel.getContentValues());
	}

	protected void insertToDB() {
		DataBaseUtils.replaceValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(), mConversationModel.getContentValues());
	}

	protected void insertOrUpdateToDB(){
	    DataBaseUtils.insertOrUpdateValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(), mConversationModel.getContentValues(), "conversationId=?", new String[]{mConversationModel.getConversationId()});
	}
	
	/**
	 * Also deletes this conversation's @ message records.
	 */
	protected void deleteFromDB() {
		DataBaseUtils.deleteValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(), "conversationId=?", new String[]{mConversationModel.getConversationId()});
		DataBaseUtils.deleteValue(mContext,Constract.AtMessageRelated.CONTENT_URI,mWxAccount.getLid(),"conversationId=?",new String[]{mConversationModel.getConversationId()});
		
	}

	public void loadMoreMessage(int startId , IWxCallback callback ) {
		mMessageList.loadMoreMessage(startId, callback);
	}

	public boolean isNoMoreMessage() {
		return mMessageList.isNoMoreMessage();
	}

	@Override
	public boolean isTop() {
		return mConversationModel.getSetTopTime() > 0;
	}

	/**
	 * isTop depends on the stored time being > 0, so unpinning always stores 0 and a pin never
	 * stores 0.
	 */
	public void setTop(boolean top) {
		if ( top ) {
			long time = System.currentTimeMillis() / 1000;
			// Each pin gets a value strictly greater than the last one handed out, so two pins in
			// the same second still sort in call order. If the last value was 1000 and now is
			// 1000, this pin gets 1001.
			if (time <= Conversation.sLastSetTopTime) {
				time = Conversation.sLastSetTopTime + 1;
			}
			Conversation.sLastSetTopTime = time ; 
			mConversationModel.setSetTopTime(time);
		} else {
			mConversationModel.setSetTopTime(0);
		}
	}

	public ConversationModel getConversationModel() {
		return mConversationModel;
	}

	protected void updateConversation() {
		mConversationListListener.onSelfAdded(this);
	}
	protected IConversationListListener mConversationListListener;

	/**
	 * Fills author, time, conversation id and send states, and attaches e-service, shop and
	 * feedback extras, before the message is listed or sent.
	 */
	protected void initMessage(YWMessage msg) {
		if ( msg instanceof Message ) {
			Message message = (Message) msg;
			// An empty author id marks the message as our own: the author is filled from the
			// logged-in account, with the name taken from the profile and falling back to the
			// account show name. Messages that already have an author add their local unread count
			// to the conversation instead.
			if ( TextUtils.isEmpty(message.getAuthorId()) ) {
				message.setAuthorId( AccountUtils.tbIdToHupanId(mWxAccount.getLid()));
				IYWContact tempContact = mWxAccount.getYwAccount().getContactManager().getContactProfileInfo(mWxAccount.getSid(), mWxAccount.getAppkey());
				if (tempContact != null) {
					message.setAuthorName( tempContact.getShowName() );
				}
				if ( TextUtils.isEmpty( message.getAuthorName() )) {
					message.setAuthorName( mWxAccount.getShowName() );
				}
			} else {
				mConversationModel.setLocalUnreadCount(mConversationModel.getLocalUnreadCount() + message.getLocalMessageUnreadCount());
			}
			// Times are in seconds. A missing or non-positive time is replaced with server time /
			// 1000.
			if ( message.getTime() <= 0 ) {
				message.setTime(mWxAccount.getServerTime()/1000);
			}
			message.setConversationId(mConversationModel.getConversationId());
			message.setHasDownload(YWMessageType.DownloadState.success);
			if (!message.getIsLocal()){
				message.setHasSend(YWMessageType.SendState.sending);
			}
			// es_flag is 1 when bypass is needed, otherwise 0. The pair is added only when bypass
			// is off or a group id exists, and es_groupid only when the group id is > 0.
			if (eServiceContact != null && (!eServiceContact.isNeedByPass() || eServiceContact.getGroupId() > 0)) {
				WxLog.d(TAG, "eServiceContact =" + eServiceContact.toString());
				if (eServiceContact.isNeedByPass()) {
					message.addMsgExInfo(ES_FLAG_KEY, String.valueOf(1));
				} else {
					message.addMsgExInfo(ES_FLAG_KEY, String.valueOf(0));
				}
				if(eServiceContact.getGroupId() > 0){ //ES  groupId
					message.addMsgExInfo(ES_GROPU_KEY, String.valueOf(eServiceContact.getGroupId()));
				}

			}
			//调试模式下插入eServiceContact
			if(eServiceContact == null && IMChannel.DEBUG && IMChannel.getAppId() == 2){
				eServiceContact = new EServiceContact(getConversationId());
			}
			// Shop info goes only on messages that are actually sent (not local) and only while an
			// e-service contact is set. The debug branch above can create that contact within this
			// same call.
			if(!message.getIsLocal()&& !TextUtils.isEmpty(mFengliuData) && eServiceContact != null) {
				JSONObject jbContent = null;
				String shopId = null;
				try {
					// Id precedence is shopId over orderId over itemId: each later non-empty value
					// overwrites the earlier one. If parsing fails, shopId stays null, so
					// jbContent is never read below.
					jbContent = new JSONObject(mFengliuData);
					shopId = jbContent.optString("itemId");
					if(TextUtils.isEmpty(shopId)){
						shopId = null;
					}
					String tempId = jbContent.optString("orderId");
					if(!TextUtils.isEmpty(tempId)) {
						shopId = tempId;
					}
					tempId = jbContent.optString("shopId");
					if(!TextUtils.isEmpty(tempId)) {
						shopId = tempId;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if(!TextUtils.isEmpty(shopId)) {
					try {
						String nick = jbContent.optString("dispatchedNick");
						long expired = jbContent.optLong("expired");
						if (!TextUtils.isEmpty(nick) && expired > 0) {
							String longNick = AccountUtils.getMainAccouintId(nick);
							long sysTime = mWxAccount.getServerTime();
							// BY_PASS_PREFS maps the main-account nick to
							// "shopId_serverTimeMillis". That record decides whether the shop info
							// is attached again.
							SharedPreferences shared = IMPrefsTools.getPreferences(IMChannel.getApplication(), "BY_PASS_PREFS");
							String content = shared.getString(longNick, "");
							if (!TextUtils.isEmpty(content)) {
								String[] sharedDatas = content.split("_");
								if (sharedDatas != null && sharedDatas.length == 2) {
									String sharedShopId = sharedDatas[0];
									long sharedTime = Long.parseLong(sharedDatas[1]);
									boolean shouldUpdate = false;
									// The info is attached again when the shop differs, or when
									// the record is older than expired, which is given in seconds
									// (expired 3600 means 3,600,000 ms), or always in debug
									// builds. A stored value that does not split into exactly two
									// parts attaches nothing and is not rewritten.
									if (!shopId.equals(sharedShopId)) {
										shouldUpdate = true;
									} else if ((sysTime - sharedTime) > expired * 1000) {
										shouldUpdate = true;
									}
									else if (IMChannel.DEBUG) {
										shouldUpdate = true;
									}
									if (shouldUpdate) {
										message.setMsgExInfo("enter_shop_info", mFengliuData);
										// Clearing the data after attaching means it rides on at
										// most one outgoing message until setFengliuData is called
										// again.
										mFengliuData = null;
										SharedPreferences.Editor editor = shared.edit();
										editor.putString(longNick, shopId + "_" + sysTime);
										editor.commit();
										WxLog.d(TAG,"put enter_shop_info:" + mFengliuData);
									}
								}
							} else if (TextUtils.isEmpty(content)) {
								message.setMsgExInfo("enter_shop_info", mFengliuData);
								mFengliuData = null;
								SharedPreferences.Editor editor = shared.edit();
								editor.putString(longNick, shopId + "_" + sysTime);
								editor.commit();
								WxLog.d(TAG,"put enter_shop_info:" + mFengliuData);
							}
						}
					} catch (Throwable e) {
						WxLog.e(TAG, e.getMessage(), e);
					}
				}
			}

			//deviceinfo feedback接口
			String feedbackAccount = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccount", "");
			// Feedback info is attached only in the conversation whose id equals the stored
			// FeedbackAccount pref.
			if (!TextUtils.isEmpty(feedbackAccount) && feedbackAccount.equals(message.getConversationId())) {
				Map<String,String> preMsgExInfo = message.getMsgExInfo();
				JSONObject feedbackJSON = new JSONObject();
				try {
					feedbackJSON.put("msg_id", message.getMsgId());
					feedbackJSON.put("msg_type", message.getSubType());
					feedbackJSON.put("message", message.getContent());
					feedbackJSON.put("send_time", message.getTime());
					feedbackJSON.put("send_id", message.getAuthorId());
					// parent_id is moved out of the map returned by getMsgExInfo and into the
					// feedback JSON.
					if (preMsgExInfo != null && preMsgExInfo.get("parent_id") != null) {
						feedbackJSON.put("parent_id", preMsgExInfo.get("parent_id"));
						preMsgExInfo.remove("parent_id");
					}
					if (deviceInfoHelper != null){
						//获取deviceInfo
						Map<String, String> deviceInfo = deviceInfoHelper
								.getDeviceInfo(IMChannel.getApplication());
						String feedbackCustomInfo = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FbCustomInfo");
						if (!TextUtils.isEmpty(feedbackCustomInfo)) {
							try {
								JSONObject feedbackCustomAttrsJSON = new JSONObject(feedbackCustomInfo);
								deviceInfo.put("feedback_message_attri", feedbackCustomAttrsJSON.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Device-info keys overwrite same-named fields put above, and "os" is
						// written after them, so its value always wins.
						if (deviceInfo != null && deviceInfo.size() > 0){
							for(Map.Entry<String, String> entry : deviceInfo.entrySet()){
								feedbackJSON.put(entry.getKey(), entry.getValue());
							}
						}
					}
					// android_os
					feedbackJSON.put("os", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				message.addMsgExInfo("feedback_info", feedbackJSON.toString());
			}
			//feedback接口 end


			LogHelper.d("im@msgsend", "[Message-initMessage]init message authorId =" + message.getAuthorId()
					+" time="+message.getTime()+" conversationId"+ message.getConversationId());

		}
	}

	


	public void checkMsgUpdateStatusFromDB(YWMessage networkMsg){
		String dbSelection = new String("messageId=? and sendId=? and conversationId=?");
		String accountId = mWxAccount.getLid();
		String[] dbSelectionArgs = new String[]{String.valueOf(networkMsg.getMsgId()), networkMsg.getAuthorId(), networkMsg.getConversationId()};
		// Ascending order with limit 1 picks the oldest matching row, and only its preview URL is
		// copied.
		String desc_order = "time asc, _id asc " + " limit 1";

		Cursor msgCursor = DataBaseUtils.doContentResolverQueryWrapper(YWChannel.getApplication(), Constract.Messages.CONTENT_URI, accountId, null, dbSelection, dbSelectionArgs,desc_order);
		Message dbMsg = null;
		if (msgCursor != null && msgCursor.moveToFirst() ) {
			dbMsg = new Message(msgCursor);
			((Message)networkMsg).setPreviewUrl(dbMsg.getImagePreUrl());

		}
		if (msgCursor != null) {
			msgCursor.close();
		}
	}

	public void updateToDB(Message msg) {
		// Transparent messages are never written here. Rows are keyed by message id, sender and
		// conversation.
		if ( IMMessageUtil.isTransParentMessage(msg) ) {
			return;
		}
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mWxAccount.getLid(), "messageId=? and sendId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(), msg.getConversationId()}, msg.getContentValues());
	}


	public void updateMsgReallyReadFlagToDB(Message msg){
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mWxAccount.getLid(), "messageId=? and sendId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(), msg.getConversationId()}, msg.getMsgReallyFlagContentValue());
	}

	//判断，并通知是否有新消息
	public boolean onPushMessage(List<IMsg> msgList, long unreadtime, int unreadCount, int convType, boolean notify) {
		// Returns true only when mMessageList accepted the batch. A null or empty list returns
		// false and changes nothing.
		if ( msgList == null || msgList.size() <= 0 ) {
			return false;
		}
		LogHelper.d("im@msgrecv", "[MsgRecv-onPushMessage]timeStamp = " + unreadtime);

		// The unread delta starts at the batch size and loses one for each message
		// IMMessageUtil.isNotify rejects and one for each security tip it carries. For example, 5
		// messages with 2 rejected and 1 tip give 5 - 2 - 1 = 2.
		int unreadcount = msgList.size();
		if(mMessageList.onPushMessage(getConversationId(), msgList)){//判断是否有新消息，并通知
			WxLog.d(TAG, "onPushMessage: "+msgList.toString() );
			Iterator<IMsg> itr = msgList.iterator();
			while ( itr.hasNext() ) {
				IMsg msg = itr.next();
				// showAudio2TextHint can end in sendMessage, which throws unless called on the
				// main thread, so this push path must run on the UI thread whenever a hint fires.
				showAudio2TextHint(msg);
				
				if ( !IMMessageUtil.isNotify(msg, unreadtime, mWxAccount.getLid()) ) {
					
					unreadcount--;
					if(msg.getSubType()==WXType.WXTribeMsgType.updateMemberNick.getValue()){
						// Member-nick updates that are not counted are dropped from the caller's
						// list. mMessageList.onPushMessage has already seen them by this point.
						itr.remove();
					}
					LogHelper.d("im@msgrecv", "[MsgRecv-onPushMessage]onPushMessage Not counting unread, msgTime = "+msg.getTime());
				}
				if(msg.getSecurityTips() != null && msg.getSecurityTips().size() > 0){
					unreadcount = unreadcount - msg.getSecurityTips().size();
					LogHelper.d("im@msgrecv", "[MsgRecv-onPushMessage]onPushMessage msg has SecurityTips");
				}
			}
			//离线消息不累计未读数
			if(msgList != null && msgList.size() > 0 && msgList.get(0) instanceof IOfflineMsg &&
					((IOfflineMsg) msgList.get(0)).isOffline()){
				WxLog.d(TAG, "is offline msg");
			}else{
				WxLog.d(TAG, "unReadCount = " + unreadCount+ " size = " + unreadcount 
						+ " conversaionModel.unreadCount = " + mConversationModel.getUnreadCount());
				//unreadCount小于0时在原未读数上累加
				if (unreadCount < 0) {
					mConversationModel
							.setUnReadCount(unreadcount
									+ mConversationModel.getUnreadCount());
				}else{
					mConversationModel.setUnReadCount(unreadCount);
				}
			}
			return true;
		}

		return false;
	}
	
	
	private void showAudio2TextHint(IMsg msg) {
		YWMessage yWmessage = mMessageList.unpackMsg(msg);
		showAudio2TextHint((Message)yWmessage);
	}
	
	private void showAudio2TextHint(final Message message) {
		boolean enableAutoRecognizeAudio2Text = YWAPI.getYWSDKGlobalConfig().enableAutoRecognizeAudio2Text();
		// Only subtype 2 (the body is cast to YWAudioMessageBody), only with app id 2, and only
		// when the audio already has recognised text.
		if (message.getSubType() == 2 && IMChannel.getAppId() == 2) {
			final String audioText = ((YWAudioMessageBody)(message.getMessageBody())).getAudioText();
			if (!TextUtils.isEmpty(audioText)) {
				// FirstTimeUtil limits each hint to once per installation, one for
				// auto-recognition on and one for off.
				if (enableAutoRecognizeAudio2Text
						&& FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.AUDIO2TEXT_ON)) {
					String hint = "可关闭语音自动转文字, 去设置";
					// The hint copies the audio message's time so it sorts next to it. It goes
					// through sendMessage, so it needs the main thread.
					YWMessage audio2TextHintMessage = YWMessageChannel.createLocalSystemMessage(hint);
					((Message) audio2TextHintMessage).setTime(message.getTime());
					final IWxCallback sendScrollToBtmCb = new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							sendScrollToBottomBroadcast();
						}
						@Override
						public void onError(int errCode, String description) {}
						@Override
						public void onProgress(int progress) {}
					};
					sendMessage(audio2TextHintMessage, 10, sendScrollToBtmCb);
				} else if (!enableAutoRecognizeAudio2Text
						&& FirstTimeUtil.isFirstTimeAfterInstallation(FirstTimeUtil.FirstTimeAction.AUDIO2TEXT_OFF)) {
					String hint = "长按" + "消息，语音可以识别为文字";
					YWMessage audio2TextHintMessage = YWMessageChannel.createLocalSystemMessage(hint);
					((Message) audio2TextHintMessage).setTime(message.getTime());
					final IWxCallback sendScrollToBtmCb = new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							sendScrollToBottomBroadcast();
						}
						@Override
						public void onError(int errCode, String description) {}
						@Override
						public void onProgress(int progress) {}
					};
					sendMessage(audio2TextHintMessage, 10, sendScrollToBtmCb);
				}
			}
		}
	}
	
	private void sendScrollToBottomBroadcast() {
		Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
		intent.putExtra("cvsId", getConversationId());
		intent.putExtra("ignoreInterval", true);
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
	}

	protected boolean onPushContactSysMessage( List<SystemMessage> msgList ) {
		if (IMChannel.DEBUG) {
			WxLog.d(TAG,"onPushSysMessage, unreadCount = " + this.mConversationModel.getUnreadCount());
		}
		return mMessageList.onPushContactSysMessage(getConversationId(),msgList, mConversationModel.getUnreadCount());
	}
	
	public boolean onPushSysMessage(List<SystemMessage> msgList,int convType,boolean notify){
		if (IMChannel.DEBUG) {
			WxLog.d(TAG,"onPushSysMessage, unreadCount = " + this.mConversationModel.getUnreadCount());
		}
		// The unread count grows by the batch size only when the list accepted the batch. The
		// method always returns true.
		if(mMessageList.onPushSysMessage(getConversationId(),msgList, mConversationModel.getUnreadCount())){
			mConversationModel.setUnReadCount( msgList.size() + mConversationModel.getUnreadCount());
		}
		// msgList must be non-empty: its last element is read even when the list rejected the
		// batch.
		updateSysConversation(msgList.get(msgList.size() - 1), msgList.size(), notify, convType, mConversationModel.getUnreadCount());
		return true;
	}
	
	protected boolean onPushMessage( List<IMsg> msgList, long timeStamp, int convType, boolean notify ) {
		return onPushMessage(msgList, timeStamp, -1, convType, notify);
	}

	/**
	 * 用最新消息刷新会话
	 * @param unreadCount
	 * @param notify
	 * @param convType
	 * @param timeStamp
	 * @return 最新消息，没有或为群昵称更新消息时返回null
	 */
	public IMsg updateConversation(int unreadCount, boolean notify, int convType, int timeStamp) {
	    // Member-nick updates never become the conversation's latest message; null is returned for
	    // them.
	    IMsg message = mMessageList.getLastestMsg();
        if(message != null && message.getSubType() == WXType.WXTribeMsgType.updateMemberNick.getValue()){
            message=null;
        }
		if(message != null){
			YWIMCore imCore = YWAPI.createIMCore(mWxAccount.getSid(), mWxAccount.getAppkey());
			long time = mConversationModel.getLatestTime();
			long messageTime = message.getTime();
	         Log.e("hj", "latestTime " + time + " messageTime "+messageTime);
			boolean noLastRct = MsgFeatureUtil.isNoLastRct(message);
			// The preview moves only forward in time: an older message, or one flagged
			// no-last-rct, leaves content, author and time as they are.
			if ( messageTime >= time && !noLastRct) {
				mConversationModel.setContent(IMUtil.getContent((YWMessage)message,mWxAccount.getSid(), mConversationModel.getConversationType(),imCore));
				mConversationModel.setLastestMessage((YWMessage)message);
				mConversationModel.setMessageTime(messageTime);
				mConversationModel.setLatestAuthorId(message.getAuthorId());
				mConversationModel.setLatestAuthorName(message.getAuthorName());
				//更新at消息
				if(this.getConversationType()==YWConversationType.Tribe && this instanceof ITribeConversation){
					// An unread @ message with atFlag 1 is not replaced by one with another flag.
					// Our own messages never become the latest unread @. Only tribe conversations
					// that implement ITribeConversation keep the latest unread @.
					YWMessage oldLatestUnreadAtMsg = getLatestUnreadAtMsg();
					//原最新未读@消息的atFlag为1而新消息不是时，不覆盖
					if(!(oldLatestUnreadAtMsg!=null&&oldLatestUnreadAtMsg.getAtFlag()==1&&message.getAtFlag()!=1)){
						if(message.getAtFlag()>0&&!message.isAtMsgHasRead()&&!message.getAuthorId().equals(mWxAccount.getLid())){
							((ITribeConversation)this).setLatestUnreadAtMessage((YWMessage)message);
							((ITribeConversation)this).setLatestUnreadAtMsgId(message.getMsgId());
							((ITribeConversation)this).setHasUnreadAtMsg(true);
						}
					}
				}
			}
			
			// unreadCount, notify, convType and timeStamp only feed these log lines.
			WxLog.d(TAG, "bNotify:"+(notify && unreadCount > 0)+"needNotify:"+mConversationListeners.size());
			LogHelper.d("im@msgrecv", "[MsgRecv-updateConversation]bNotify:"+(notify && unreadCount > 0)+"needNotify:"+mConversationListeners.size());
		}
		return message;
	}
	
	protected IMsg updateContactSysConversation(int unreadCount, boolean notify, int convType, int timeStamp, Message sysMsg) {
		if(sysMsg != null){
			long time = mConversationModel.getLatestTime();
			long messageTime = sysMsg.getTime();
			if ( messageTime >= time ) {
				// The friend-request conversation shows "<short id>请求加你为好友" plus ":" and the
				// content when there is content. Other conversations use IMUtil.getContent.
				if (TextUtils.equals(this.getConversationId(), "sysfrdreq")) {
					if (sysMsg instanceof YWSystemMessage) {
						String sysMsgContent = sysMsg.getContent();
						String authorId = AccountUtils.getShortUserID(sysMsg.getAuthorId());
						if (!TextUtils.isEmpty(sysMsgContent)) {
							mConversationModel.setContent(authorId + "请求加你为好友:" + sysMsgContent);
						} else {
							mConversationModel.setContent(authorId + "请求加你为好友");
						}
					}
				} else if (TextUtils.equals(this.getConversationId(), "sysTribe")) {
					mConversationModel.setContent(IMUtil.getContent(sysMsg, mWxAccount.getSid(), this.getConversationType()));
				} else {
					mConversationModel.setContent(IMUtil.getContent(sysMsg,mWxAccount.getSid(), mConversationModel.getConversationType()));
				}
				mConversationModel.setLastestMessage(sysMsg);
				mConversationModel.setMessageTime(messageTime);
				mConversationModel.setLatestAuthorId(sysMsg.getAuthorId());
				mConversationModel.setLatestAuthorName(sysMsg.getAuthorName());
			}
		}
		
		//无论是否更新了会话，都需要进行UI刷新
		WxLog.d(TAG, "bNotify:"+(notify && unreadCount > 0)+"needNotify:"+mConversationListeners.size());
		LogHelper.d("im@msgrecv", "[MsgRecv-updateConversation]bNotify:"+(notify && unreadCount > 0)+"needNotify:"+mConversationListeners.size());

		return sysMsg;
	}

	protected IMsg updateSysConversation(YWSystemMessage sysMsg,int unreadCount, boolean notify, int convType, int timeStamp) {
		if(sysMsg != null){	
			long time = mConversationModel.getLatestTime();
			long messageTime = sysMsg.getTime();
			if ( messageTime >= time ) {
				if (TextUtils.equals(this.getConversationId(), "sysfrdreq")) {
					if (sysMsg instanceof YWSystemMessage) {
						String sysMsgContent = sysMsg.getContent();
						String authorId = AccountUtils.getShortUserID(sysMsg.getAuthorId());
						if (!TextUtils.isEmpty(sysMsgContent)) {
							mConversationModel.setContent(authorId + "请求加你为好友:" + sysMsgContent);
						} else {
							mConversationModel.setContent(authorId + "请求加你为好友");
						}
					}
				} else if (TextUtils.equals(this.getConversationId(), "sysTribe")) {
					mConversationModel.setContent(IMUtil.getContent(sysMsg, mWxAccount.getSid(), this.getConversationType()));
				} else {
					mConversationModel.setContent(IMUtil.getContent(sysMsg,mWxAccount.getSid(), mConversationModel.getConversationType()));
				}
				mConversationModel.setLastestMessage(sysMsg);
				mConversationModel.setMessageTime(messageTime);
				mConversationModel.setLatestAuthorId(sysMsg.getAuthorId());
				mConversationModel.setLatestAuthorName(sysMsg.getAuthorName());
			}
		}
		
		//无论是否更新了会话，都需要进行UI刷新
		WxLog.d(TAG, "bNotify:"+(notify && unreadCount > 0)+"needNotify:"+mConversationListeners.size());
		LogHelper.d("im@msgrecv", "[MsgRecv-updateConversation]bNotify:"+(notify && unreadCount > 0)+"needNotify:"+mConversationListeners.size());

		return sysMsg;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean istemp){
		this.isTemp = istemp;
	}

	@Override
	public void setSyncState(final boolean status, final IWxCallback callback) {
		mMessageList.setSyncState(status, callback);
	}

	@Override
	public void cancelLoadMessage(String to, Object identify, IWxCallback callback) {
		mMessageList.cancelLoadMessage(to, identify, callback);

	}
	
	@Override
	public long getMsgReadTimeStamp(){
		return mConversationModel.getMsgReadTimeStamp();
	}

	@Override
	public void setMsgReadTimeStamp(long time){
		mConversationModel.setMsgReadTimeStamp(time);
		
		// Written to the DB at once, unlike most setters here.
		updateToDB();
	}
	
	public Message insertMessage( long time ) {
		return mMessageList.insertMessage(time, true);
	}
	
	public Message insertMessageWithContent( long time, List<String> imgList, int imgwidth, int imgheight ) {
		return mMessageList.insertMessage(time, imgList, true, imgwidth, imgheight);
	}
	
	public void onNeedAuthCheck(final long msgId, final String cvsId,final String sessionId) {
		WxLog.d(TAG, "cvsId:"+cvsId+",mConversationModel.getConversationId():"+mConversationModel.getConversationId());
		// The message is reset to init on the UI thread so it can be resent after the check. Only
		// the first message with that id is reset.
		handler.post(new Runnable(){
			@Override
			public void run(){
				for(YWMessage msg: mMessageList.getList()){
					if( msg.getMsgId() == msgId){
						((Message)msg).setHasSend(YWMessageType.SendState.init);
						updateToDB((Message)msg);
						break;
					}
				}
				for (IYWSecurityListener listener : mSercurityListener) {
					listener.onNeedAuthCheck(msgId,cvsId,sessionId);
				}
			}
		});
	}

	@Override
	public void resetMessage(YWMessage ywmsg){
		if(ywmsg instanceof Message){
			((Message)ywmsg).setHasSend(YWMessageType.SendState.init);
			updateToDB((Message)ywmsg);
		}
	}

	@Override
	public boolean isP2PConversation() {
		return false;
	}

	@Override
	public void updateMessage(Message msg, boolean isDeleted) {
		// isDeleted is stored in the "deleted" column. @ messages get the same values in the
		// at-related table.
		ContentValues valus = msg.getContentValues();
		if(isDeleted){
			valus.put("deleted", 1);
		}else{
			valus.put("deleted", 0);
		}
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mWxAccount.getLid(), "messageId=? and sendId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(), msg.getConversationId()}, valus);

		if (msg.getAtFlag()>0) {
			DataBaseUtils.updateValue(mContext, Constract.AtMessageRelated.CONTENT_URI, mWxAccount.getLid(), "msgId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()),msg.getConversationId()}, valus);
		}
		
		//将tips消息删除掉
		YWMessage tipsMsg = null;
		// Only the first tips message (subtype -4) is removed.
		for( YWMessage msgtips: mMessageList.getList() ) {
			if( msgtips.getSubType() == -4 ) {
				tipsMsg = msgtips;
				break;
			}
		}
		if( tipsMsg != null ) {
			mMessageList.delMessage(tipsMsg, false);
		}
		// A message that is not deleted is put back into the list and becomes the conversation
		// preview regardless of its time.
		if (!isDeleted) {
			mMessageList.addMessage(msg, false);
			mConversationModel.setLatestAuthorId(msg.getAuthorId());
			mConversationModel.setLatestAuthorName(msg.getAuthorName());
			mConversationModel.setContent(IMUtil.getContent(msg,mWxAccount.getSid(),getConversationType()));
			mConversationModel.setLastestMessage(msg);
			mConversationModel.setMessageTime(msg.getTime());

			updateConversation();
		}
	}
	
	@Override
	public void sendInputStatus(WXType.WXInpuState status) {
	}
	
	@Override
	public void addUnreadCountChangeListener(IUnreadCountChangeListener listener) {
		mConversationModel.addUnreadCountChangeListener(listener);
	}
	
	@Override
	public void removeUnreadCountChangeListeners(IUnreadCountChangeListener listener) {
		mConversationModel.removeUnreadCountChangeListeners(listener);
	}

	/**
	 * Must be called on the main thread with a Message built by the factory; otherwise
	 * WXRuntimeException is thrown. The callback is used only for subtype 67.
	 */
	public void sendMessage( final YWMessage msg, final long timeout, final IWxCallback callback) {  
	        		    
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("sendMessage 方法必须在UI线程调用");
		}
	        
		if (!(msg instanceof Message)) {
			throw new WXRuntimeException("发送的消息必须通过YWMessageFactory创建");
		}
		
		// Subtype 9 is ignored: it is not listed, stored or tracked.
		if (msg.getSubType() == 9) {
			return;
		}
		if (msg.getSubType() == 67) {
			mMessagePresenter.sendAutoReplyRsp(mWxAccount.getWXContext(), msg, timeout, callback);
		}else if(!IMMessageUtil.isTransParentMessage(msg) || (msg.getNeedSave())){
			// Transparent messages are neither initialised nor listed unless getNeedSave is set.
			initMessage(msg);
			
			String authid = ((Message)msg).getFrom();					
			boolean isLocal = false;
			if(authid != null && !TextUtils.isEmpty(authid) && authid.equals("local")){
				isLocal = true;
			}
			// Messages from "local" are never put in the sending set, so isSendingMessage stays
			// false for them.
			if(!isLocal){
				mSendingMessageSet.add(msg);
			}			

			if (msg != null && msg.getSubType() == 1) {
				WxLog.i("imagecky", "Conversation sendMessage 添加到mMessageList msgid=" + msg.getMsgId() );
			}
			// Withdraw messages (65360) are not added to the visible list.
			if( msg.getSubType() != 65360 ) {
				boolean onAdd  = mMessageList.addMessage(msg, true);
				// The preview is refreshed only when the list accepted the message, for example
				// not for a duplicate.
				if( onAdd ) {
					mConversationModel.setLatestAuthorId(msg.getAuthorId());
					mConversationModel.setLatestAuthorName(msg.getAuthorName());
					mConversationModel.setContent(IMUtil.getContent((YWMessage)msg,mWxAccount.getSid(),getConversationType()));
					mConversationModel.setLastestMessage((YWMessage)msg);
					mConversationModel.setMessageTime(msg.getTime());
					updateConversation();
				}
			}
		}
	}
	
	public void reallySendMessage(YWMessage msg, IWxCallback callback){
	}

    /**
     * Order matters: state, UI refresh and DB first, then the caller and the lifecycle listener,
     * and removal from the sending set last, so isSendingMessage stays true until every observer
     * has seen the failure.
     */
    public void failSendMsg(final YWMessage msg, final IWxCallback callback,final int errorCode,final String info){
        ((Message) msg).setHasSend(YWMessageType.SendState.failed);
        mListener.onItemChanged();
        updateToDB((Message) msg);
        if (callback != null) {
            callback.onError(errorCode, info);
        }
        //处理消息生命周期监听
        IYWMessageLifeCycleListener messageLifeCycleListener = getMessageLifeCycleListener();
        if(messageLifeCycleListener != null) {
            messageLifeCycleListener.onMessageLifeFinishSend(Conversation.this, msg, YWMessageType.SendState.failed);
        }
        sendingMessageFinished(msg);
    }

	/**
	 * Send-result callback. It moves the message to sended or failed, keeps the list, DB,
	 * conversation preview and lifecycle listener in step, and cleans up media files.
	 */
	public class SendMsgCallback implements IWxCallback{

		protected YWMessage msg;
		private IWxCallback result;
		private Conversation conversation;
		/**
		 * @param msg 发送的消息
		 * @param callback 发送结果回调
		 * @param conversation 所属会话
		 */
		public SendMsgCallback(YWMessage msg,IWxCallback callback,Conversation conversation)
		{
			this.msg = msg;
			this.result = callback;
			this.conversation = conversation;
		}
		
		@Override
		public void onSuccess(Object... objects) {
			WxLog.d(TAG + UploadManager.TAG, "msgId = " + msg.getMsgId() + ", sendState = " + msg.getHasSend());
			((Message) msg).setHasSend(YWMessageType.SendState.sended);
			// A withdraw send (65360) succeeds with a packed message. The field is replaced by the
			// unpacked one so the DB row and preview show the real withdraw result.
			if (msg.getSubType()==65360) {
				//撤回消息需要解包得到真实的撤回消息
				MsgPacker msgPacker = MsgPacker.getMsgPacker(mWxAccount.getLid());
				msgPacker.setAccount(mWxAccount);
				Message withDrawMessage = msgPacker.unpackWithdrawMessage(mMessageList.getList(),null, msg);
				if (withDrawMessage!=null) {
					msg = withDrawMessage;
				}
			}
			// The first update runs synchronously so the DB write and conversation preview below
			// see the uploaded content.
			updateChunkMsg();
			updateToDB((Message) msg);
			if(mConversationModel != null) {
				mConversationModel.setLatestAuthorId(msg.getAuthorId());
				mConversationModel.setLatestAuthorName(msg.getAuthorName());
				mConversationModel.setContent(IMUtil.getContent(msg,mWxAccount.getSid(),getConversationType()));
				mConversationModel.setLastestMessage(msg);
				mConversationModel.setMessageTime(msg.getTime());
				updateConversation();
			}
			// The list entry is updated and marked sent on the main thread, and it leaves the
			// sending set there. The local files are deleted only after that, so the list never
			// points at a deleted file.
			HandlerInstance.getInstance().post(new Runnable() {


				@Override
				public void run() {
					new IMSyncRunInMainThread().syncRun(new Runnable() {
						@Override
						public void run() {
							//更新list里的chunk消息
							YWMessage oldMessage = updateChunkMsg();
							((Message) oldMessage).setHasSend(YWMessageType.SendState.sended);
							sendingMessageFinished(oldMessage);
						}
					});
					checkDeleteLocalFile(); //发送成功后，删除本地文件
				}
			});
			mListener.onItemChanged();
			if(result != null){
				result.onSuccess(objects);
			}

			//处理消息生命周期监听
			IYWMessageLifeCycleListener messageLifeCycleListener = getMessageLifeCycleListener();
			if(messageLifeCycleListener != null) {
				messageLifeCycleListener.onMessageLifeFinishSend(conversation, msg, YWMessageType.SendState.sended);
			}
			showAudio2TextHint((Message) msg);
		}



		/**
		 * 发送成功后，删除本地文件
		 */
		private void checkDeleteLocalFile(){
			// Only media messages without keepMediaLocalData lose their local and preview files
			// once sent.
			if (isChunkMessage()) {
				String localPath = ((Message) msg).getLocalPath();
				if (!TextUtils.isEmpty(localPath) && msg.getSubType() == 3) {
					// Local files of subtype 3 are kept unless they come from the
					// taorecorder_video cache. The early return also skips deleting the preview
					// file.
					if (!localPath.contains("cache/taorecorder_video")) {
						return;
					}
				}
				if (!TextUtils.isEmpty(localPath)) {
					File file = new File(localPath);
					if (file.exists() && file.isFile()) {
						file.delete();
						if (UploadManager.UPDEV) {
							WxLog.d(UploadManager.TAG, localPath + " >> deleted ");
						}
					} else {
						if (UploadManager.UPDEV) {
							WxLog.d(UploadManager.TAG, localPath + " >> does'nt exist ");
						}
					}
				} else {
					if (UploadManager.UPDEV) {
						WxLog.d(UploadManager.TAG, "msgid = " + msg.getMsgId() + " >> localPath empty ");
					}
				}

				String localPreviewPath = ((Message) msg).getLocalPreviewPath();
				if (!TextUtils.isEmpty(localPreviewPath)) {
					File file = new File(localPreviewPath);
					if (file.exists() && file.isFile()) {
						file.delete();
						if (UploadManager.UPDEV) {
							WxLog.d(UploadManager.TAG, localPreviewPath + " >> deleted ");
						}
					} else {
						if (UploadManager.UPDEV) {
							WxLog.d(UploadManager.TAG, localPath + " >> does'nt exist ");
						}
					}
				} else {
					if (UploadManager.UPDEV) {
						WxLog.d(UploadManager.TAG, "msgid = " + msg.getMsgId() + " >> localPreviewPath empty ");
					}
				}
			}
		}

		/**
		 * 将list中对应的消息更新为发送成功后的消息
		 */
		private YWMessage updateChunkMsg(){
			YWMessage oldMessage = msg;
			if (isChunkMessage()) {
				List<YWMessage> msgList = conversation.getMessageList().getList();
				boolean find = false;
				// Iterates a copy, so the live list can change during the scan. If no entry has
				// the id, the callback's own message is returned and nothing is modified.
				for (YWMessage item : new ArrayList<YWMessage>(msgList)) {
					if (item.getMsgId() == msg.getMsgId()) {
						oldMessage = item;
						find = true;
						break;
					}
				}
				
				if (find) {
					((Message) oldMessage).setHasSend(YWMessageType.SendState.sended);
					oldMessage.setContent(msg.getContent());
					((Message) oldMessage).setPreviewUrl(((Message) msg).getImagePreUrl());
				}
			}
			return oldMessage;
		}

		/**
		 * Subtypes 1, 2, 3 and 4 count as media, except Message instances flagged
		 * keepMediaLocalData.
		 */
		private boolean isChunkMessage(){
			if(!(msg instanceof Message) || !((Message)msg).isKeepMediaLocalData())
				return msg.getSubType() == 2
						|| msg.getSubType() == 4
						|| msg.getSubType() == 1
						|| msg.getSubType() == 3;
			return false;
		}
		
		@Override
		public void onProgress(int percentage) {
			WxLog.d(TAG, "progress"+percentage);
			if(result != null){
				result.onProgress(percentage);
			}
		}
		
		@Override
		public void onError(int code, String info) {
            failSendMsg(msg, result,code,info);
		}
	}

	public List<YWMessage> loadMessage(int start, IWxCallback callback) {
		// The requested page size becomes loadCount, which loadMoreMessage(callback) reuses later.
		loadCount = start;
		long latestMsgTime = mWxAccount.getServerTime() / 1000;
        // The model's latest message time takes precedence. Server time is used only when there is
        // no model.
        if (mConversationModel != null) {
            latestMsgTime = mConversationModel.getLatestMsgTime();
        }
        WxLog.d("CloudMessageLoadManager", "-- messageList loadMessage---   " + latestMsgTime);
        mMessageList.loadMessage(start, new MsgLoadCallback(callback), latestMsgTime);
		// With the cloud-message switch off, the server read-time record is used to decide whether
		// to reload the newest messages.
		if (!CloudMessageABTestSwitch.getInstance(mWxAccount.getLid()).getSwitch()) {
			checkLatestMsg();
		}
		return mMessageList.getList();
	}

	//重新拉取最新的云端消息，以检查是否有差异
	public void reloadLatestMessage(int start){
		mMessageList.reloadLatestMsg(start, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (result != null && result.length > 0) {
					List resultMessage = (List) result[0];
					if (resultMessage!=null && !resultMessage.isEmpty()) {
						// The first reloaded item is taken as the newest. It replaces the model's
						// latest message only when strictly newer, and only if a local latest
						// exists.
						YWMessage latestMessageFromDB = (YWMessage) resultMessage.get(0);
						YWMessage currentLatestMessage = getLastestMessage();
						//如果云端的时间比本地最大消息的时间还大，才进行变更
						if (currentLatestMessage != null && latestMessageFromDB != null && latestMessageFromDB.getTime() > currentLatestMessage.getTime() ) {
							Log.e("CloudMessageLoadManager", "---reloadLatestMessage----" );
							getConversationModel().setLastestMessage(latestMessageFromDB);
						}
					}
				}
			}

			@Override
			public void onError(int code, String info) {

			}

			@Override
			public void onProgress(int progress) {

			}
		});
	}

	private void checkLatestMsg()
	{
		//开关关闭
		Integer abSwitch = mWxAccount.getInternalConfig().getCommonIntPrefs(IMChannel.getApplication(), "EnableReloadCloudMessage", 1);
		// The pref defaults to 1, so the check runs unless it is set to something else.
		if (abSwitch.intValue() != 1) {
			return;
		}
		//群暂时不处理
		if (getConversationType() != YWConversationType.P2P && getConversationType() != YWConversationType.SHOP) {
			return;
		}
		// Only P2P and SHOP conversations get here. A reload of 20 is triggered when the server's
		// last message time is newer than the local latest message.
		mWxAccount.getMsgReadedHandlerItf().asyncGetChangedReadTimes(getConversationId(), new IWxCallback() {
			@Override
			public void onSuccess(final Object... result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							ReadTimeItem item = (ReadTimeItem) result[0];
							//服务端记录的最后消息时间比本地最新消息新时，重新拉取
							if (item != null && getLastestMessage() != null
									&& getLastestMessage().getTime() < item.getLastMsgTime()) {
								reloadLatestMessage(20);
							}
						}
					}
				});
			}

			@Override
			public void onError(int code, String info) {

			}

			@Override
			public void onProgress(int progress) {

			}
		});
	}

    public List<YWMessage> loadMessage(int start, long timeStamp, boolean forward,IWxCallback callback) {
		// Clears the list before loading around timeStamp, so callers see only the new window.
		mMessageList.clear();
		WxLog.w("Conversation","clear message, start loadMessageFromlocal!");
		mMessageList.loadMessageFromlocal(start, timeStamp,forward,new MsgLoadCallback(callback));
		return mMessageList.getList();
	}
	
	/**
	 * 分页加载@我的消息
	 * @param start 加载消息数
	 * @param callback 结果回调
	 */
	public void loadAtMessage(int start,IWxCallback callback) {
		mMessageList.loadAtMessage(start,callback);
	}
	
	/**
	 * 加载@消息
	 * @param fromMsg 开始的at消息
	 * @param start 加载的消息数
	 * @param callback
	 */
	public void loadAtMessage(YWMessage fromMsg,int start, IWxCallback callback) {
		mMessageList.loadAtMessage(fromMsg, start, callback);
	}

	public void deleteAllMessage() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("deleteAllMessage 方法必须在UI线程调用");
		}

		// Main thread only. Clears the preview fields and writes the conversation row; removing
		// the messages is up to MessageList.
		mMessageList.removeAll();
		mConversationModel.setContent("");
		mConversationModel.setLatestAuthorName("");
		mConversationModel.setLatestAuthorId("");
		mConversationModel.setLastestMessage(null);
		updateToDB();
	}

	public void deleteMessage(YWMessage msg) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("deleteMessage 方法必须在UI线程调用");
		}

		// delMessage returns the new latest message. If it is the deleted message itself, the
		// preview is left alone. If it is null, the list is empty and the preview is cleared.
		IMsg lastestMessage = mMessageList.delMessage(msg,true);
		if(lastestMessage != null ) {
			if ( lastestMessage != msg ) {
				mConversationModel.setContent(IMUtil.getContent((YWMessage)lastestMessage,mWxAccount.getSid(),mConversationModel.getConversationType()));
				mConversationModel.setLastestMessage((YWMessage)lastestMessage);
				mConversationModel.setLatestAuthorId(lastestMessage.getAuthorId());
				mConversationModel.setLatestAuthorName(lastestMessage.getAuthorName());
			}
		} else  {
			mConversationModel.setLastestMessage(null);
			mConversationModel.setContent("");
			mConversationModel.setLatestAuthorId("");
			mConversationModel.setLatestAuthorName("");
		}
		updateToDB();
	}
	
	public List<YWMessage> loadMsgContext(final YWMessage msg, final int before, final int after, final IWxCallback callback) {
		// Progress is not forwarded, and callback must be non-null.
		mMessageList.loadMsgContext(msg, before, after, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(int errCode, String description) {
				callback.onError(errCode,description);
			}

			@Override
			public void onProgress(int progress) {
				
			}
		});
		return mMessageList.getList();
	}

	public void loadAllImageMessage(final IWxCallback callback) {
		new AsyncLoadImageMessageTask(callback).execute();
	}
	
	public void loadAllCustomMessage( IWxCallback callback ,long msgId) {
		new AsyncLoadCustomMessageTask(callback).execute(msgId);
	}
	
	class AsyncLoadCustomMessageTask extends AsyncTask<Long,Void,List<Message>> {
		private IWxCallback mCallback;
		private int index = 0;
		public AsyncLoadCustomMessageTask(IWxCallback callback) {
			mCallback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the thread that calls execute, so progress 0 reaches the
			// callback before any loading.
			mCallback.onProgress(0);
		}

		@Override
		protected List<Message> doInBackground(Long... params) {
			Cursor cursor = null;
			List<Message> msgList = null;
			String dbSelection = new String("deleted=? and conversationId=? and mimeType = 66");
			Long msgId = params[0];
			String accountId = mWxAccount.getLid();
			String[] dbSelectionArgs;
			
			dbSelectionArgs = new String[]{"0",mConversationModel.getConversationId()};
			// A null conversation id or account gives a null result. Query exceptions are
			// swallowed and return whatever was collected so far.
			if (mConversationModel.getConversationId() == null || accountId == null) {
				msgList = null;
			} else {
				msgList = new ArrayList<Message>();
			    try {
		            cursor = DataBaseUtils.doContentResolverQueryWrapper(YWChannel.getApplication(), Constract.Messages.CONTENT_URI, accountId, null, dbSelection, dbSelectionArgs,"time asc, _id asc");
	                if ( cursor != null ) {
	                    cursor.moveToFirst();
	                    while ( !cursor.isAfterLast() ) {
	                        Message msg = new Message(cursor);
	                        if (DeviceMsgPProcesser.isQianniuDeviceMsg(msg)) {
	                            try {
	                                // Only device messages of type 2 are kept. index is that
	                                // message's position in the result, or 0 if msgId is absent.
	                                if (DeviceMsgPProcesser.unpackDeviceMessage(msg).getType() == 2) {
	                                    if ( msg.getMsgId() == msgId ) {
	                                        index = msgList.size();
	                                    }
	                                    msgList.add(msg);
	                                }
	                            } catch (JSONException e) {
	                            }
	                            
	                        }
	                        cursor.moveToNext();
	                    }
	                } else {
	                    msgList = null;
	                }
	            } catch (Exception ex) {
	            } finally {
	                if ( cursor != null ) {
	                    cursor.close();
	                    cursor = null;
	                }
	            } 
			}
			return msgList;
		}
		
		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			mCallback.onSuccess(result,new Integer(index));
		}
	} 
	
	class AsyncLoadImageMessageTask extends AsyncTask<Void,Void,List<Message>> {
		
		private IWxCallback mCallback;
		
		public AsyncLoadImageMessageTask(IWxCallback callback) {
			mCallback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCallback.onProgress(0);
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			Cursor cursor = null;
			List<Message> msgList = null;
			String dbSelection = new String("deleted=? and conversationId=? and mimeType in (4,6,3,1)");
			String accountId = mWxAccount.getLid();
			String[] dbSelectionArgs;
			
			dbSelectionArgs = new String[]{"0",mConversationModel.getConversationId()};
			if (mConversationModel.getConversationId() == null || accountId == null) {
				msgList = null;
			} else {
				msgList = new ArrayList<Message>();
			    try {
		            cursor = DataBaseUtils.doContentResolverQueryWrapper(YWChannel.getApplication(), Constract.Messages.CONTENT_URI, accountId, null, dbSelection, dbSelectionArgs,"time asc, _id asc");
	                if ( cursor != null ) {
	                    cursor.moveToFirst();
	                    while ( !cursor.isAfterLast() ) {
	                        Message msg = new Message(cursor);

	                        // Each image row is rewritten for resolution and show type, and its
	                        // URL is rebuilt, before it is returned.
	                        OriginalImageRelatedProcesser.reworkMessageToSetSendImageResolutionByURL(msg);
	                        MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(msg);
	                        msg.setContent(MessageShowTypeProtocolProcesser.reworkURLBasedOnShowType(msg, msg.getShowType()));
	                        msgList.add(msg);
	                        cursor.moveToNext();
	                    }
	                } else {
	                    msgList = null;
	                }
	            } catch (Exception ex) {
	            } finally {
	                if ( cursor != null ) {
	                    cursor.close();
	                    cursor = null;
	                }
	            } 
			}
			return msgList;
		}
		
		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			mCallback.onSuccess(result);
		}
		
	}

	public void addMessageListener(IYWMessageListener messageListener) {
		mConversationListeners.add(messageListener);
	}

	/**
	 * Removing the last listener clears and recycles the message list, so the next screen must
	 * load messages again.
	 */
	public void removeMessageListener(IYWMessageListener messageListener) {
		mConversationListeners.remove(messageListener);
		if ( mConversationListeners.size() == 0 ) {
			mMessageList.clear();
			mMessageList.recycle();
		}
	}
	public void addSecurityListener(IYWSecurityListener listener) {
		mSercurityListener.add(listener);
	}

	public void removeSecurityListener(IYWSecurityListener listener) {
		mSercurityListener.remove(listener);
	}

	@Override
	public void reSendMsg(YWMessage msg,long timeoutInSeconds, IWxCallback callback) {
		// The old entry is removed, and the message gets a new UUID and the current server time,
		// so it is listed and sent as a new message through the same sender path.
		mMessageList.delMessage((Message)msg,true);
		((Message)msg).setMsgId(WXUtil.getUUID());
		((Message)msg).setTime(mWxAccount.getServerTime()/1000);
		sender.sendMessage(msg, timeoutInSeconds, callback);
	}

	private void sendImageMessage( final YWMessage msg, final long timeout,
			final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				String localPath = msg.getContent();
				// Content that is already an http URL is sent unchanged. If the copy fails, the
				// message keeps its original path.
				if (!localPath.startsWith("http")) {
					// Copies are named by the MD5 of the source path, so sending the same file
					// twice reuses one storage name.
					String contentPath = StorageConstant.getFilePath()+File.separator+WXUtil.getMD5FileName(localPath);
					if (WXFileTools.copyFile(new File(localPath),
							new File(contentPath))) {
						msg.setContent(contentPath);
						if(localPath.startsWith(StorageConstant.getCustomExpressionPath())) {
							((Message)msg).setPreviewUrl(contentPath);
						}
					}
				}
				// The copy runs on a pool thread, but sendMessage demands the main thread, so the
				// send is posted back.
				handler.post(new Runnable() {

					@Override
					public void run() {
						sendMessage(msg, timeout, callback);
					}
				});
			}
		});

	}

	@Override
	public YWMessageSender getMessageSender() {
		return sender;
	}
	@Override
	public YWMessageLoader getMessageLoader() {
		return loader;
	}

	@Override
	public String getIcon() {
		return mConversationModel.getConversationName();
	}
	
	@Override
	public String[] getShortPinyins() {
		return shortNames;
	}
	
	@Override
	public String[] getPinyins() {
		return nameSpells;
	}
	
	@Override
	public String getShowName() {
		return mConversationModel.getConversationName();
	}
	
	@Override
	public boolean isFirstCharChinese() {
		return isFirstCharChinese;
	}


	public String getFirstChar() {
		return firstChar;
	}

	public boolean isFirstCharEnglish() {
		return isFirstCharEnglish;
	}

	private String mFengliuData;
	
	public void setFengliuData(String fengliuData) {
		mFengliuData = fengliuData;
	}

	@Override
	public String getId() {
		return getConversationId();
	}
	
	public void generateSpell() {
	    String nameSpace = getShowName();
	    if ( !TextUtils.isEmpty(nameSpace) ) {
            
            ArrayList<String> sortLetters = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            int nameLength = nameSpace.length();
            // Builds every combination of per-character pinyin readings. Two readings for one
            // character and three for the next give 6 full spellings and 6 initials strings.
            // Characters with no reading are skipped.
            for( int i = 0; i < nameLength; ++i ) {
                ArrayList<String> prames = PinYinUtil.findPinyin(nameSpace.charAt(i));
                if( prames == null || prames.size() <= 0 ) {
                    continue;
                }
                int sortLetterSize = sortLetters.size();
                ArrayList<String> tempSortLetters = new ArrayList<String>();
                ArrayList<String> tempNames = new ArrayList<String>();
                int prameSize = prames.size();
                for( int m = 0; m < prameSize; ++m ) {
                    String pyName = prames.get(m);
                    if( pyName == null ) {
                        continue;
                    }
                    if ( sortLetterSize == 0 ) {
                        tempSortLetters.add(String.valueOf(pyName.charAt(0)));
                        tempNames.add( pyName );
                    } else {
                        for( int k = 0; k < sortLetterSize; ++k ) {
                            try {
                                tempSortLetters.add(sortLetters.get(k) + String.valueOf(pyName.charAt(0)));
                                tempNames.add( names.get(k) + pyName );
                            } catch (java.lang.OutOfMemoryError ex ) {
                                
                            }
                        }
                    }
                }
                // A character whose readings are all null leaves the previous combinations in
                // place.
                if ( tempSortLetters.size() > 0 ) {
                    sortLetters.clear();
                    sortLetters.addAll(tempSortLetters);
                    names.clear();
                    names.addAll(tempNames);
                }
            }
            
            nameSpells = names.toArray(new String[]{});
            try {
                nameSpell = TextUtils.join(Conversation.SPELL_SPLIT, nameSpells);
            } catch (java.lang.OutOfMemoryError ex ) {
                    
            }
            shortNames = sortLetters.toArray(new String[]{});
            
            // firstChar and isFirstCharEnglish come from the first initials string. An empty name,
            // or one with no pinyin, leaves them at their previous values.
            if ( shortNames.length > 0 && !TextUtils.isEmpty(shortNames[0]) ) {
                char firstChar = shortNames[0].charAt(0);
                this.isFirstCharEnglish = IMUtil.isEnglishOnly(firstChar);
                this.firstChar = String.valueOf(firstChar);
            } 
        }
	}
	@Override
	public int compareTo(Conversation another) {
		boolean anotherIsEnglish;
		boolean currentIsEnglish;
		if ( another != null ) {
			currentIsEnglish = isFirstCharEnglish();
			anotherIsEnglish = another.isFirstCharEnglish();
			
			// Names starting with an English letter come first. Then the collator compares first
			// letters, then full names. A null name sorts after a non-null one, and a null
			// argument returns -1.
			if ( !currentIsEnglish && anotherIsEnglish ) {
				return 1;
			} else if ( currentIsEnglish && !anotherIsEnglish ) {
				return -1;
			}
			
			int result = collator.compare(getFirstChar(), another.getFirstChar());
			if ( result == 0 ) {
				if ( getShowName() == null ) {
					if ( another.getShowName() == null ) {
						return 0;
					}
					return 1;
				}
				
				if ( another.getShowName() == null ) {
					return -1;
				}
				return collator.compare(getShowName(), another.getShowName());
			}
			return result;
		}
		return -1;
	}

	/**
	 * 获取最新一条消息的作者ID
	 * @return
	 */
	@Override
	public String getLatestMessageAuthorId() {
		return AccountUtils.getShortUserID(mConversationModel.getLatestAuthorId());
	}

	@Override
	public String getLatestMessageAuthorAppKey() {
		// An author id longer than 8 characters has its first 8 characters looked up as an app
		// key. Shorter or empty ids give "".
		return !TextUtils.isEmpty(mConversationModel.getLatestAuthorId()) && mConversationModel.getLatestAuthorId().length()>8?AccountInfoTools.getAppKey(mConversationModel.getLatestAuthorId().substring(0,8)):"";
	}
	/**
	 * 设置消息已读状态到服务器
	 * @param yWMessage
	 */
	@Override
	public void setMsgReadedStatusToServer(YWMessage yWMessage,IWxCallback iWxCallback){
		List<YWMessage> list = new ArrayList<YWMessage>();
		list.add(yWMessage);
		setMsgReadedStatusToServer(list,iWxCallback);
	}
	
	
	/**
	 * 设置消息已读状态到服务器
	 * @param yWMessageList
	 */
	@Override
	public void setMsgReadedStatusToServer(List<YWMessage> yWMessageList,IWxCallback iWxCallback){
		MyCallback myCallback = new MyCallback(yWMessageList,iWxCallback,false);
		List<IMsg> lst = new ArrayList<IMsg>();
		for (YWMessage msg : yWMessageList) {
			lst.add(msg);
		}
		SocketChannel.getInstance().reqSetMsgReaded(mWxAccount.getWXContext(), lst, myCallback);
	}


	/**
	 * 得到消息的已读状态, 成功之后从iwxCallback的onsuccess获取
	 *
	 * @param msg
	 * @param iWxCallback
	 */
	@Override
	public void getMsgReadedStatusFromServer(YWMessage msg, IWxCallback iWxCallback) {
		List<YWMessage> msgs = new ArrayList<YWMessage>();
		msgs.add(msg);
		getMsgReadedStatusFromServer(msgs, iWxCallback);
	}

	/**
	 * 得到消息的已读状态, 成功之后从iwxCallback的onsuccess获取
	 *
	 * @param msgs
	 * @param iWxCallback
	 */
	@Override
	public void getMsgReadedStatusFromServer(List<YWMessage> msgs, IWxCallback iWxCallback) {
		WxLog.d(TAG, "msgReallyread getFromServer msgsSize=" + msgs.size());
		MyCallback myCallback = new MyCallback(msgs, iWxCallback, true);
		List<IMsg> lst = new ArrayList<IMsg>();
		for (YWMessage msg : msgs) {
			lst.add(msg);
			WxLog.d(TAG, "msgReallyread getFromServer msgid=" +msg.getMsgId()+" time="+msg.getTime());
		}
		HttpChannel.getInstance().syncP2PMessagesReadFlag(mWxAccount.getWXContext(), lst, getConversationId(), myCallback);
	}



	private class MsgLoadCallback implements IWxCallback {

		private IWxCallback callback;

		MsgLoadCallback(IWxCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(Object... result) {
			if(mMessageList.size()>0) {
				IMsg message;
				// The friend-request and tribe-system conversations take their preview from the
				// latest system message. A no-last-rct message leaves the preview alone.
				if(TextUtils.equals(getConversationId(), "sysfrdreq") || TextUtils.equals(getConversationId(), "sysTribe")){
					message = mMessageList.getLatestSysMsg();
				}else {
					message = mMessageList.getLastestMsg();
				}
				if ( !MsgFeatureUtil.isNoLastRct(message)) {
					mConversationModel.setLatestAuthorId(message.getAuthorId());
					mConversationModel.setLatestAuthorName(message.getAuthorName());

					if(TextUtils.equals(getConversationId(), "sysfrdreq")){
						if (message instanceof YWSystemMessage) {
							String sysMsgContent = message.getContent();
							String authorId = AccountUtils.getShortUserID(message.getAuthorId());
							if (!TextUtils.isEmpty(sysMsgContent)) {
								mConversationModel.setContent(authorId + "请求加你为好友:" + sysMsgContent);
							} else {
								mConversationModel.setContent(authorId + "请求加你为好友");
							}
						}
					}else if (TextUtils.equals(getConversationId(), "sysTribe")){
						mConversationModel.setContent(IMUtil.getContent((YWMessage)message,mWxAccount.getSid(),getConversationType()));
					}else{
						mConversationModel.setContent(IMUtil.getContent((YWMessage)message,mWxAccount.getSid(),getConversationType()));
					}
					mConversationModel.setLastestMessage((YWMessage) message);
					mConversationModel.setMessageTime(message.getTime());
					updateConversation();
				}
			}
			
			if (callback != null) {
				callback.onSuccess(result);
			}
		}

		@Override
		public void onError(int code, String info) {
			if (callback != null) {
				callback.onError(code, info);
			}
		}

		@Override
		public void onProgress(int progress) {
			if (callback != null) {
				callback.onProgress(progress);
			}

		}
	}

	private class MyCallback implements IWxCallback {

		private IWxCallback mCallback;
		private List<YWMessage> msgList;
		private boolean isGetMsgReaded = false;
		MyCallback(List<YWMessage> msgList,IWxCallback callback,boolean isGetMsgReaded){
			mCallback = callback;
			this.msgList = msgList;
			this.isGetMsgReaded = isGetMsgReaded;
		}

		private void parseResult(String content) {
			try {
				JSONObject json = new JSONObject(content);
				JSONObject result = json.getJSONObject("result");
				JSONArray array = result.getJSONArray("msgs");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject msg = array.getJSONObject(i);
					int readflag = msg.getInt("readflag");
					// Entries with readflag 0 are skipped. mCallback.onSuccess fires once per
					// remaining entry, telling whether a local message matched.
					if (readflag == 0) continue;
					long uuid = msg.getLong("uuid");
					msg.getLong("time");

					Boolean flag = false;
					for (YWMessage msgo : msgList) {
						// Server uuids are matched against realMsgId, or msgId when realMsgId is
						// 0.
						long tmpid = msgo.getRealMsgId() == 0 ? msgo.getMsgId() : msgo.getRealMsgId();
						if (tmpid  == uuid && !IMMessageUtil.isTransParentMessage(msgo)) {
							flag = true;
							msgo.setMsgReadStatus(1);
							updateMsgReallyReadFlagToDB(((Message)msgo));
							break;
						}

					}
					if (mCallback != null) {
						mCallback.onSuccess(flag);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				WxLog.d(TAG, "json=" + content);
			}


		}

		@Override
		public void onSuccess(final Object... result) {
			// All outcomes are posted to the UI handler, so callers get callbacks on the main
			// thread.
			handler.post(new Runnable() {
				@Override
				public void run() {

					WxLog.d(TAG, "msgReallyReaded success isGetMsgReaded=" + isGetMsgReaded);
					// In get mode result[0] must be a String. In set mode it must be a
					// CascRspSiteApp whose JSON "code" is 0. Anything else reports onError with
					// code 0.
					if (isGetMsgReaded) {
						if (result[0] instanceof String) {
							parseResult(result[0].toString());
						}
						return;
					}
					String msg = "";
					Boolean flag = false;
					try {
						CascRspSiteApp me = (CascRspSiteApp) result[0];
						String content = me.getRspData();
						JSONObject replys = new JSONObject(content);
						int code = replys.getInt("code");
						if (code == 0) {

							for (YWMessage msg2 : msgList) {

								if(!IMMessageUtil.isTransParentMessage(msg2)){
									flag = true;
									msg2.setMsgReadStatus(1);
									updateMsgReallyReadFlagToDB(((Message)msg2));
								}

							}
							if (mCallback != null) {
								mCallback.onSuccess(flag);
							}
							return;
						} else {
							msg = " code=" + code;
						}
					} catch (Exception e) {
						msg = e.getMessage();
					}

					if (mCallback != null) {
						mCallback.onError(0, msg);
					}
				}
			});

		}

		@Override
		public void onError(final int code,final String info) {
			if (mCallback != null) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						WxLog.d(TAG, "msgReallyReaded error isGetMsgReaded=" + isGetMsgReaded + " code="+code + "  info=" +info);
						mCallback.onError(code, info);
					}

				});
			}
		}

		@Override
		public void onProgress(final int progress) {
			if (mCallback != null) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						mCallback.onProgress(progress);
					}

				});
			}

		}
	}

	/**
	 * 加载@我的消息分页数据接口
	 * @param msg 开始点消息
	 * @param flag 加载方向
	 * @param count 加载条数
	 * @param callback
	 */
	public void loadAtMessages(YWMessage msg,int flag,int count,IWxCallback callback){
		mMessageList.loadAtMessage(msg, flag, count,new IWxCallback(){

			@Override
			public void onSuccess(Object... result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(int errCode, String description) {
				callback.onError(errCode,description);
			}

			@Override
			public void onProgress(int progress) {
				
			}});
		
	}

	/**
	 * 加载本地数据库消息
	 */
	public void loadLatestMessagesFromDB(int start, long timeStamp, IWxCallback callback) {
		mMessageList.loadLatestMessagesFromDB(start, timeStamp, callback);
	}

	/**
	 * 按交互方id加载本地数据库消息
	 */
	public void loadLatestMessagesFromDBWithSendId(int start, long timeStamp, String sendId, IWxCallback callback) {
		mMessageList.loadLatestMessagesFromDBWithSendId(start, timeStamp, sendId, callback);
	}

	public void onMsgReallyReaded(List<IMsg> reallyreadmsg){
		YWMessage msglast = getLastestMessage();
		List<YWMessage> lstMsg = getMessageList().getList();
		for (IMsg imsg : reallyreadmsg){

			// The latest message is matched by realMsgId. List entries are matched by msgId and
			// time, and the latest instance is skipped so it is not written twice.
			if(msglast!=null && msglast.getMsgReadStatus()!=1 &&((Message)msglast).getRealMsgId()== imsg.getRealMsgId() && !IMMessageUtil.isTransParentMessage(msglast)){
				msglast.setMsgReadStatus(1);
				updateMsgReallyReadFlagToDB(((Message)msglast));
			}
			for (YWMessage msg : lstMsg){
				if(msg!=msglast && !IMMessageUtil.isTransParentMessage(msg) && msg.getMsgId() == imsg.getMsgId() && msg.getTime() == imsg.getTime() && msg.getMsgReadStatus() != 1){
					WxLog.d(TAG, "msgreallyreaded setFlag=1");
					msg.setMsgReadStatus(1);
					updateMsgReallyReadFlagToDB(((Message)msg));
					break;
				}
			}
		}
		getMessageList().notifyMsgListChanged();

	}
	
	public void seteServiceContact(EServiceContact eServiceContact) {
		this.eServiceContact = eServiceContact;
	}

	@Override
	public YWConversationDraft getConversationDraft() {
		return mConversationModel.getConversationDraft();
	}

	@Override
	public void setConversationDraft(YWConversationDraft draft) {
		mConversationModel.setConversationDraft((ConversationDraft) draft);
	}

	@Override
	public void saveDraft() {
		ConversationDraft conversationDraft = mConversationModel.getConversationDraft();
		ContentValues cv = new ContentValues();
		if (conversationDraft == null) {
			cv.put("draft", "");
		} else {
			cv.put("draft", conversationDraft.getContent());
		}
		// draft_time takes the latest operation time, and a null draft is stored as an empty
		// string.
		cv.put("draft_time", getLatestOperationTime());
		DataBaseUtils.updateValue(mContext, ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(), "conversationId=?", new String[]{mConversationModel.getConversationId()}, cv);
	}

	@Override
	public String getLatestEServiceContactId() {
		String[] userIds = mConversationModel.getUserIds();
		// Returns the last user id without its first 8 characters; 8 or fewer characters give
		// null.
		if (userIds != null && userIds.length > 0 && userIds[userIds.length - 1].length() > 8) {
			return userIds[userIds.length - 1].substring(8);
		}
		return null;
	}

	@Override
	public void updateMessageReadStatus(YWConversation conversation, long msgId) {
		for (YWMessage msg : getMessageList().getList()) {
			if (msg.getMsgId() == msgId && msg.getMsgReadStatus() != 1) {
				WxLog.d(TAG, "msgreallyreaded setFlag=1");
				msg.setMsgReadStatus(1);
				updateMsgReallyReadFlagToDB(((Message)msg));
				break;
			}
		}
		getMessageList().notifyMsgListChanged();
	}

	@Override
	public void addFailedInternalMessageLocally(YWConversation conversation, YWMessage ywmsg) {
		if (ywmsg instanceof Message) {
			((Message)ywmsg).setHasSend(YWMessageType.SendState.failed);
			updateToDB((Message)ywmsg);
		}
	}

	@Override
	public void updateCustomMessageExtraData(YWConversation conversation, YWMessage ywmsg) {
		// Copies extra data into the first in-memory message with the same id and writes its
		// content values.
		for (YWMessage msg : getMessageList().getList()) {
			if (msg.getMsgId() != ywmsg.getMsgId()) {
				continue;
			}
			YWMessageBody messageBody = msg.getMessageBody();
			messageBody.setExtraData(ywmsg.getMessageBody().getExtraData());
			((Message)msg).setMessageBody(messageBody);
			updateSelfReadStatusToDB((Message)msg);
			break;
		}
		getMessageList().notifyMsgListChanged();
	}

	public void updateSelfReadStatusToDB(Message msg) {
		DataBaseUtils.updateValue(mContext, Constract.Messages.CONTENT_URI, mWxAccount.getLid(), "messageId=? and sendId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(), msg.getConversationId()}, msg.getMsgContentValue());
	}

	@Override
	public YWConversationDraft createDraft() {
		ConversationDraft draft = new ConversationDraft();
		draft.setContent("");
		setConversationDraft(draft);
		return draft;
	}

	@Override
	public YWConversationDraft createDraft(String content, long time) {
		ConversationDraft draft = new ConversationDraft(content);
		setConversationDraft(draft);
		return draft;
	}

	@Override
	public YWConversationBody getConversationBody() {
		return new YWConversationBody() {
			
		};
	}

	@Override
	public YWMessage getLastestMessage() {
		return mConversationModel.getLastestMessage();
	}

	@Override
	public void addUnreadChangeListener(
			IYWConversationUnreadChangeListener listener) {
		mConversationModel.getConversationUnreadChangeListeners().add(listener);
	}

	@Override
	public void removeUnreadChangeListener(
			IYWConversationUnreadChangeListener listener) {
		mConversationModel.getConversationUnreadChangeListeners().remove(listener);
	}

	@Override
	public boolean hasUnreadAtMsg() {
		return false;
	}

	@Override
	public YWMessage getLatestUnreadAtMsg() {
		return null;
	}

	@Override
	public void sendAtMsgReadAck(final YWMessage msg,final IWxCallback cb) {}

	@Override
	public void sendAtMsgReadAckBatch(final List<YWMessage> msgList,final IWxCallback cb) {}

	@Override
	public void getAtMsgReadUnReadCount(List<YWMessage> msgList,
			IWxCallback callback) {}

	@Override
	public void getAtMsgReadUnReadCount(final YWMessage msg,final IWxCallback cb) {}

	@Override
	public void getAtMsgReadUnreadList(final YWMessage msg,final IWxCallback callback) {}

	@Override
	public void getAtMsgReadUnreadTribeMemberList(final YWMessage msg,final IWxCallback cb) {}

	@Override
	public List<YWMessage> getAtMsgInConversation(String accountId,int direction) {
		return getAtMessageInConversation(accountId, direction, false);
	}

	@Override
	public List<YWMessage> getUnreadAtMsgInConversation(String accountId) {
		// Unread @ messages are read with direction 1 and readState 0.
		return getAtMessageInConversation(accountId, 1, true);
	}

	/**
	 * 获取的类型：未读@我的消息、所有@我的消息、未读@群成员的消息、所有@群成员的消息
	 */
	private List<YWMessage> getAtMessageInConversation(String accountId, int direction, boolean isUnreadMsg) {
		Cursor cursor = null;
		Cursor findCursor = null;
		List<YWMessage> msgList = new ArrayList<YWMessage>();
		try {
			// Only @ messages newer than 30 days (TIME_MONTH = 2,592,000 s, against server time in
			// seconds) are returned, newest first.
			long timeInterval = mWxAccount.getServerTime()/1000-TIME_MONTH;
			StringBuilder where = new StringBuilder();
			where.append("conversationId")
					.append("=?")
					.append(" and ")
					.append("direction")
					.append("=?");
			String[] colums;
			if (isUnreadMsg) {
				where.append(" and ")
						.append("readState")
						.append("=?");
				colums = new String[]{getConversationId(),String.valueOf(direction),String.valueOf(0)};
			} else {
				colums = new String[]{getConversationId(),String.valueOf(direction)};
			}
			cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.AtMessageRelated.CONTENT_URI, accountId, new String[]{"msgId","senderId","readState","readCount","unReadCount"}, where.toString(),colums,"sendTime desc");
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Each @ row must still have a stored message that is not deleted and not a
					// withdraw (65360); rows without one are skipped.
					findCursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.Messages.CONTENT_URI, accountId, null, "messageId=? and conversationId=? and sendId=? and deleted=? and mimeType!=? and time>?",new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("msgId"))),getConversationId(),cursor.getString(cursor.getColumnIndex("senderId")),String.valueOf(0),String.valueOf(65360),String.valueOf(timeInterval)},null);
					if (findCursor != null && findCursor.moveToFirst()) {
						Message msg  = new Message(findCursor);
						msg.setAtMsgHasRead((cursor.getInt(cursor.getColumnIndex("readState")) == 1 ? true:false));
						msg.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
						msg.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unReadCount")));
						msg.setDirection(direction);
						msgList.add(msg);
						// In direction 1, messages written by accountId are dropped from the
						// result.
						if (msg.getAuthorId().equals(accountId) && direction==1) {
							msg.setAtMsgHasRead(true);
							msg.setReadCount(1);
							msg.setUnreadCount(0);
							msgList.remove(msg);
						}
						findCursor.close();
						findCursor = null;
					} else {
						if(findCursor != null){
							findCursor.close();
						}
					}
				} while(cursor.moveToNext());
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch(Exception e) {
			WxLog.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (findCursor != null) {
				findCursor.close();
			}
		}
		return msgList;
	}
	
	@Override
	public void updateAtMsgInConversationRead(String accountId) {
		ContentValues cv = new ContentValues();
		cv.put("readState", 1);
		DataBaseUtils.updateValue(mContext, Constract.AtMessageRelated.CONTENT_URI, accountId, "conversationId=? and direction=?", new String[]{getConversationId(), String.valueOf(1)}, cv);
	}

	@Override
	public void updateAtMsgRead(YWMessage msg, String accountId) {
		ContentValues cv = new ContentValues();
		cv.put("readState", 1);
		DataBaseUtils.updateValue(mContext, Constract.AtMessageRelated.CONTENT_URI, accountId, "msgId=? and direction=? and senderId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()), String.valueOf(String.valueOf(1)),msg.getAuthorId(),msg.getConversationId()}, cv);
	}

	@Override
	public void updateAtMsgsRead(List<YWMessage> msgList,String accountId) {
		if (msgList == null || msgList.size() == 0) {return;}
		ContentValues[] cvArray = new ContentValues[msgList.size()];
		List<String[]> whereColumsArray = new ArrayList<>();
		StringBuilder where = new StringBuilder();
		where.append("msgId")
				.append("=? and ")
				.append("direction")
				.append("=? and ")
				.append("conversationId")
				.append("=?");
		// One where-args row per message. All of them set readState 1 in direction 1 of this
		// conversation.
		for (int i = 0; i < msgList.size(); i++) {
			whereColumsArray.add(new String[]{String.valueOf(msgList.get(i).getMsgId()),String.valueOf(String.valueOf(1)),getConversationId()});
			ContentValues cv = new ContentValues();
			cv.put("readState",1);
			cvArray[i] = cv;
		}
		DataBaseUtils.updateValue(mContext, Constract.AtMessageRelated.CONTENT_URI, accountId, where.toString(), whereColumsArray, cvArray);
	}

	public void setConversationName(String name) {
		setConversationName(name, false);
	}

	/**
	 * @param name 会话名
	 * @param isAsyncUpConversation 是否异步写入数据库
	 */
	public void setConversationName(String name,boolean isAsyncUpConversation){
		mConversationModel.setConversationName(name);
		// With false the name changes only in memory, and the caller must persist it.
		if (isAsyncUpConversation) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					updateToDB();
				}
			});
		}
	}

	public void updateTribeSysMsgToDB(Message msg,int subType) {
		updateToDB(msg);
		if (msg instanceof SystemMessage) {
			SystemMessage tmp = new SystemMessage();
			tmp.setSubType(subType);
			tmp.setAuthorId(msg.getAuthorId());
			tmp.setFrom(msg.getFrom());
			// The dedup keys and id caches are cleared so a later system message of the same
			// author, source and subtype is accepted again.
			String key = MessageLoader.getDistinctKey(msg.getConversationId(),tmp,mWxAccount.getLid());
			MessageList.removeMessageKey(key);
			mMessageList.getSysMsgIds().remove(tmp.getFrom()+tmp.getAuthorId()+tmp.getSubType());
			mMessageList.getTribeSysIds().remove(tmp.getFrom()+tmp.getAuthorId()+tmp.getSubType());
			List<YWMessage> list = mMessageList.getTribeList();
			for (YWMessage msgD : list) {
				if (msg.getMsgId()==msgD.getMsgId()) {
					list.remove(msgD);
					break;
				}
			}
		}
	}
	
	/**
	 * 获取是否显示时间气泡
	 * @return
	 */
	@Override
	public boolean isMessageTimeVisible() {
		return msgTimeVisible;
	}
	
	/**
	 * 设置是否显示时间气泡
	 */
	@Override
	public void setMessageTimeVisible(boolean bVisible) {
		msgTimeVisible = bVisible;
		if (visibilityChangeListener != null) {
			visibilityChangeListener.onVisibilityChange(bVisible);
		}
	}
	
	public interface MessageTimeVisibilityChangeListener {
		void onVisibilityChange(boolean bVisibility);
	}
	
	/**
	 * 设置是否显示时间气泡的监听
	 */
	public void setMessageTimeVisibilityChangeListener(MessageTimeVisibilityChangeListener listener) {
		visibilityChangeListener = listener;
	}

	/**
	 * @param msgId
	 * @param senderId
	 * @return
	 */
	public YWMessage getNormalMessageFromMsgDistinct(long msgId, String senderId){
		IMsg msg = mMessageList.getNormalMessageFromMsgDistinct(mConversationModel.getConversationId(), msgId, senderId, mWxAccount.getLid());
		if (msg instanceof YWMessage) {
			return (YWMessage) msg;
		}
		return null;
	}

	/**
	 * @param msgId
	 * @param senderId
	 * @return
	 */
	public YWMessage getNormalMessage(long msgId, String senderId) {
		// The in-memory distinct cache is checked first, then the DB.
		YWMessage ywMessage = getNormalMessageFromMsgDistinct(msgId, senderId);
		if (ywMessage == null) {
			ywMessage = mMessageList.loadOneMessage(mConversationModel.getConversationId(), msgId, senderId);
		}
		return ywMessage;
	}

}
