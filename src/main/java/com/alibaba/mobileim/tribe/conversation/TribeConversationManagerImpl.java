/*
 * Receives group ("tribe") chat messages and group system notices from the channel layer and turns
 * them into conversation updates and listener callbacks. Ordinary messages go through
 * onTribeMessage: at-mentions in offline messages are cached, then on the main thread the matching
 * TribeConversation or HJTribeConversation is found or created as a temp conversation, pushed
 * messages update unread counts and the conversation list, and the unpacked messages are handed to
 * push listeners. System notices go through onTribeSysMessage on a pool thread, where display
 * names are first fetched synchronously. Each notice then becomes a SystemMessage fed back into
 * onTribeMessage, a quit that removes the conversation, or a notice pushed into the "sysTribe"
 * conversation. init must run before any callback, and setYWContactMgr before system notices
 * arrive, since these paths read the references they store.
 */
package com.alibaba.mobileim.tribe.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IOfflineMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.presenter.conversation.TribeSysConversation;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.CloudAtMessageManager;
import com.alibaba.mobileim.lib.presenter.cloud.CloudManagerFactory;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversation;
import com.alibaba.mobileim.lib.presenter.conversation.ITribeConversation;
import com.alibaba.mobileim.gingko.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBaseProfileUtil;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utils.TribeMessageUtil;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeConversationManagerImpl implements ITribeMessageCallback, IXTribeConversationManager {
	private static final String TAG = "TribeConversationManagerImpl";
	private Account mWxAccount;
	private EgoAccount mWxContext;
	private IXTribeManager mTribeManager;
	private Context mContext;
	private IContactManager mContactManager;
	private ConversationManager mConversationMgr;
	/**
	 * Bound to the main looper, so every conversation, list-model and listener update posted
	 * through it runs on the UI thread, whichever channel or pool thread delivered the callback.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Created lazily on the first onTribeMessage with that first tribe's conversation id and then
	 * reused for all later tribes; each save passes its own conversation id explicitly.
	 */
	private CloudAtMessageManager mCloudAtMsgMgr;//群at消息标示及MsgId的缓存管理
	private YWContactManager mYwContactManager;
	
	@Override
	public void init(Account account,IContactManager contactManager, ConversationManager conversationMgr) {
		mWxAccount = account;
		// The account context supplies the user's own id, compared against changer and author ids,
		// and the server time used to stamp generated notices.
		mWxContext = mWxAccount.getWXContext();
		mTribeManager = account.getIXTribeManager();
		mContactManager = contactManager;
		mConversationMgr = conversationMgr;
        mContext=IMChannel.getApplication();
	}
	
	@Override
	public void setYWContactMgr(YWContactManager contactManager) {
		mYwContactManager = contactManager;
	}
	
	@Override
	public Conversation newTribeConversationItem(Account account, IConversation.IConversationListListener listener,
			ConversationModel conversationModel) {
		return createConversation(account, listener, conversationModel, YWConversationType.Tribe);
	}
	
	@Override
	public Conversation newHJTribeConversationItem(Account account, IConversation.IConversationListListener listener,
			ConversationModel conversationModel) {
		return createConversation(account, listener, conversationModel, YWConversationType.HJTribe);
	}
	
	/**
	 * Only the HJTribe type yields an HJTribeConversation; any other type builds a
	 * TribeConversation, but the type passed in is still recorded on it.
	 */
	private Conversation createConversation(Account account, IConversation.IConversationListListener listener,
			ConversationModel conversationModel, YWConversationType type) {
		Conversation conversation;
		if (type  == YWConversationType.HJTribe) {
			conversation = new HJTribeConversation(account, listener, conversationModel, mContext);
		} else {
			conversation =  new TribeConversation(account, listener, conversationModel, mContext);
		}
		conversation.setConversationType(type);
		return conversation;
	}

	@Override
	public boolean onTribeMessage(final long tribeId, final List<IMsg> msgItems, final int unReadcount, final boolean dingdong) {
		WxLog.i(TAG, "onTribeMessage");
		if (msgItems == null || msgItems.isEmpty()) {
			return true;
		}
		if (!isTribeMgrOK()) {
			WxLog.i(TAG, "onTribeMessage mTribeManager is null");
			return true;
		}
		// Only the first message is inspected: a batch whose first item has the security-notify
		// subtype is handled entirely as security tips, and nothing else in it is pushed.
		if(msgItems!=null && msgItems.size()>0){
			IMsg msgItem=msgItems.get(0);
			int subType=msgItem.getSubType();
			if(WXType.WXTribeMsgType.securityNotify.getValue() == subType){
				onTribeMsgSecurity(tribeId,msgItems);
				return true;
			}
		}
		// Mention caching runs synchronously on the caller's thread, before the main-thread post,
		// so it happens even if the batch is later parked by onPrePushTribeMessage.
		disposeOfflineAtMsgs(msgItems,tribeId);
		final String conversationId = "tribe" + tribeId;
		// An unknown tribe triggers a server fetch, but processing does not wait for it; listeners
		// below then get a stub item carrying only the tribe id.
		IXTribeItem tribeItem = mTribeManager.getSingleTribe(tribeId);
		if (tribeItem == null) {
			mTribeManager.getTribeFromServer(null, tribeId);
		}
		if(msgItems==null || msgItems.size()<=0)
			return true;

		// The runnable reads msgItems later on the main thread, so the caller must not change the
		// list after this call returns.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				IMsg msg = msgItems.get(0);
				// An offline batch is handed to the read handler and dropped here while that
				// handler's data is not ready; only the first message's offline flag decides this
				// for the whole batch.
				if ((msg instanceof IOfflineMsg)
						&& ((IOfflineMsg) msg).isOffline()) {
					if (onPrePushTribeMessage(tribeId, msgItems)) {
						return;
					}
				}
				// The tribe type also comes from the first message alone, defaulting to a chatting
				// group when that message is not a MessageItem.
				int tribeType = YWTribeType.CHATTING_GROUP.getTribeType();
				if (msg instanceof MessageItem) {
					tribeType = ((MessageItem) msg).getTribeType();
				}
				
				// pushMessages is the subset that updates the conversation; the rest count as
				// transparent messages. For example, 5 items with 3 push messages give
				// transMsgCount 2.
				List<IMsg> pushMessages = IMMessageUtil.getPushMessages(msgItems);
				TribeConversation conv;
				if (tribeType == YWTribeType.HJ_TRIBE.getTribeType()) {
					conv = (HJTribeConversation) createHJTribeConversation(conversationId);
				} else {
					conv = (TribeConversation) createTribeConversation(conversationId);
				}
				
				boolean pushResult = false;
				if (pushMessages.size() > 0) {
					// The read timestamp is looked up from the first push message, and the total
					// unread count is taken before the push so the conversation can update against
					// the prior total.
					long convReadTime = mConversationMgr
							.getConversationReadTimeStamp(pushMessages.get(0),
									conv.getConversationId());
					int totalUnReadCount =  mConversationMgr.getTotalUnreadMsgCount();
					// The conversation is registered for unread-count changes before onPushMessage
					// runs, so counts changed by this push reach it.
					mConversationMgr.getConversationListModel().addUnreadCountChangeListener(conv);
					pushResult = conv.onPushMessage(pushMessages,
							convReadTime, unReadcount,
							totalUnReadCount, dingdong);
					boolean revokeStatus = false;
					// When the last push message has subtype 65360, the conversation and list are
					// refreshed even if onPushMessage reported no change.
					if(pushMessages.size()>0){
						IMsg imMsg=pushMessages.get(pushMessages.size()-1);
						if(imMsg.getSubType() == 65360){
							revokeStatus=true;
						}
					}
					if (pushResult || revokeStatus) {
						conv.updateConversation(pushMessages.size(), dingdong, totalUnReadCount, conv.getConversationModel().getUnreadCount());
						mConversationMgr.getConversationListModel().updateConversation(conv);
					}
					// For HJ tribes, listener notification is skipped once push messages were
					// handled; an HJ batch with no push messages still falls through to the
					// listener code.
					if (tribeType == YWTribeType.HJ_TRIBE.getTribeType()) {
						return;
					}
				}
				int transMsgCount = msgItems.size() - pushMessages.size();
				WxLog.i(TAG, "onTribeMessage, pushResult = " + pushResult + ", transMsgCount = " + transMsgCount);
				// Listeners are notified when the push changed the conversation or when the batch
				// held messages outside the push subset; otherwise nothing is dispatched.
				if (pushResult || transMsgCount > 0) {
					List<YWMessage> messages = new ArrayList<YWMessage>(msgItems.size());
					for (int i = 0; i < msgItems.size(); i++) {
						// Each raw message is unpacked through the conversation's message list;
						// items that unpack to null are skipped and reach no listener.
						YWMessage message = conv.getMessageList().unpackMsg(msgItems.get(i));
						WxLog.i(TAG, "onTribeMessage, message = " + message);
						if (message != null) {
							messages.add(message);
							Message msg1 = (Message)message;
							// Unpacked messages without a conversation id get "tribe"+id so
							// listeners can route them.
							if (TextUtils.isEmpty(msg1.getConversationId())) {
								msg1.setConversationId(conversationId);
							}
							// Every general listener is called once per message, and the tribe
							// item is looked up again each time, so a server fetch that finished
							// meanwhile is picked up; otherwise a new item holding only the id is
							// passed.
							for (IYWPushListener st : mConversationMgr.getConversationListeners()) {
								IXTribeItem item = mTribeManager.getSingleTribe(tribeId);
								if (item == null) {
									item = mTribeManager.createTribeItem();
									item.setTribeId(tribeId);
								}
								
								st.onPushMessage(item, message);
							}
						}
					}
					// Tribe push listeners get the whole unpacked list in one call, which may be
					// empty when nothing unpacked.
					for (IYWTribePushListener st : mConversationMgr
							.getTribePushListeners()) {
						IXTribeItem item = mTribeManager.getSingleTribe(tribeId);
						if (item == null) {
							item = mTribeManager.createTribeItem();
							item.setTribeId(tribeId);
						}
						st.onPushMessage(item, messages);
						WxLog.i(TAG, "onTribeMessage, listener = " + st);
					}
				}
			}
		});
		return true;
	}
	
	private void disposeOfflineAtMsgs(List<IMsg> msgItems,long tribeId) {
		String conversationId = "tribe" + tribeId;
		if(mCloudAtMsgMgr == null) {
			mCloudAtMsgMgr = (CloudAtMessageManager) CloudManagerFactory.createCloudAtMessageManager(conversationId, mContext, mWxAccount, YWConversationType.Tribe, tribeId, 20);
		}
		List<IMsg> atMsgs = new ArrayList<IMsg>();
		for(IMsg msg:msgItems) {
			if((msg instanceof IOfflineMsg)&& ((IOfflineMsg)msg).isOffline()) {//离线
				if (IMChannel.getAppId() == 2) {
					if ((msg.getAtFlag() == 1 && msg.getContent().contains("@" + mWxAccount.getShowName())) || msg.getAtFlag() == 2) {
						atMsgs.add(msg);
					}
				} else if (IMChannel.getAppId() == WXConstant.APPID.APPID_OPENIM) {
					if((msg.getAtFlag() == 2) || (msg.getAtMemberList()!=null)&&msg.getAtMemberList().size()>0) {
						List<HashMap<String, String>> hashMaps = msg.getAtMemberList();
						if(hashMaps!=null){
							for(HashMap<String,String> hashMap:hashMaps){
								String userId=hashMap.get("uid");
								if(userId.equals(mWxAccount.getLid())){
									atMsgs.add(msg);
								}
							}
						}
					}
				}
			}
		}
		// The cloud manager is called only when at least one mention matched.
		if(atMsgs.size()>0) {
			mCloudAtMsgMgr.saveCloudAtMessages(atMsgs,conversationId);
		}
	}

	@Override
	public YWConversation createHJTribeConversation(String conversationId) {
		if (!conversationId.startsWith("tribe")) {
			conversationId = "tribe" + conversationId;
		}
		YWConversation conv = mConversationMgr.getConversation(conversationId);
		if (!(conv instanceof HJTribeConversation)) {
			ConversationModel model = new ConversationModel(conversationId, mWxAccount);
			model.setConversationType(YWConversationType.HJTribe);
			String[] userIds = new String[1];
			userIds[0] = conversationId;
			model.setUserIds(userIds);
			HJTribeConversation tribeconversation = new HJTribeConversation(
					mWxAccount, mConversationMgr.getConversationListModel(), model, mContext);
			conv = tribeconversation;
			tribeconversation.setTemp(true);
			mConversationMgr.updateTempConversation(tribeconversation);
			TaskReceiverMgr.getInstance().beginTask(3, tribeconversation, null);
		} 
		
		return conv;
	}

	@Override
	public YWConversation createTribeConversation(String conversationId) {
		if (!conversationId.startsWith("tribe")) {
			conversationId = "tribe" + conversationId;
		}
			YWConversation conv = mConversationMgr.getConversation(conversationId);
		if (!(conv instanceof ITribeConversation)) {
			ConversationModel model = new ConversationModel(conversationId, mWxAccount);
			model.setConversationType(YWConversationType.Tribe);
			String[] userIds = new String[1];
			userIds[0] = conversationId;
			model.setUserIds(userIds);
			TribeConversation tribeconversation = new TribeConversation(
					mWxAccount, mConversationMgr.getConversationListModel(), model, mContext);
			conv = tribeconversation;
			tribeconversation.setTemp(true);
		} 
		
		return conv;
	}

	/**
	 * Runs on the pool thread. Display notices are collected into tribeMsgs and fed back through
	 * onTribeMessage with unread count -1 at the end. Join requests and refusals are pushed
	 * straight to "sysTribe" instead, and quitting, closing or being removed goes through
	 * quiteTribe.
	 */
	private void onTribeSysMessageImpl(final long tid, final List<ITribeSysMsg> msgItems, final boolean dingdong, final Map<String, String> showNames) {
		ArrayList<IMsg> tribeMsgs = new ArrayList<IMsg>();
		IXTribeItem tribeItem = mTribeManager.getSingleTribe(tid);
		final int msgSize = msgItems.size();
		for (int i = 0; i < msgSize; i++) {
			ITribeSysMsg iMsg = (ITribeSysMsg) msgItems.get(i);
			String authorId = iMsg.getAuthorId();
			String changerId = iMsg.getChangerId();
			// The loop stops at the first HJ tribe item, so later notices in the batch are not
			// handled, while notices collected before it are still delivered.
			if ((iMsg instanceof MessageItem)
					&& (((MessageItem) iMsg).getTribeType() == YWTribeType.HJ_TRIBE
							.getTribeType())) {
				break;
			}
			int subType = iMsg.getSubType();
			// Closing the tribe, or the user's own removal or quit, ends the loop after
			// quiteTribe; earlier notices in the batch are still delivered below.
			if(subType == WXType.WXTribeMsgType.sysCloseTribe.getValue()){
				quiteTribe(tid, iMsg,dingdong);
				break;
			}
			if(subType == WXType.WXTribeMsgType.sysDelMember.getValue() && changerId.equals(mWxContext.getID())){
				quiteTribe(tid, iMsg,dingdong);
				break;
			}
			if(subType == WXType.WXTribeMsgType.sysQuitTribe.getValue() && changerId.equals(mWxContext.getID())){
				quiteTribe(tid, iMsg,dingdong);
				break;
			}
			// The skeleton shared by every display notice; subtype -1 is kept except by the nick
			// branch, which copies the incoming subtype.
			SystemMessage sysMsg = new SystemMessage();
			sysMsg.setAuthorId(iMsg.getAuthorId());
			sysMsg.setChangerId(changerId);
			sysMsg.setConversationId("tribe" + tid);
			sysMsg.setMsgId(iMsg.getMsgId());
			sysMsg.setTime(iMsg.getTime());
			sysMsg.setSubType(-1);
			
			// 先获取本地缓存，如果没有，再从服务器获取
			String authorName = showNames.get(authorId);
			// Names missing from the prefetched map fall back to a profile lookup through
			// mYwContactManager, then the name carried in the message, then the short user id. For
			// example, an author absent from the map with no profile and no author name shows as
			// the short form of authorId.
			String changerName = showNames.get(changerId);
				
			if (TextUtils.isEmpty(authorName) && !TextUtils.isEmpty(authorId)) {
				String appKey = AccountInfoTools.getAppkeyFromUserId(iMsg
						.getAuthorId());
				IYWContact contact = IMBaseProfileUtil
						.getContactProfileInfoEx(
								mYwContactManager,
								new YWProfileCallbackParam(AccountUtils
										.getShortUserID(iMsg.getAuthorId()),
										appKey,
										YWProfileCallbackParam.ProfileType.TribeChat));
				if (contact != null) {
					authorName = contact.getShowName();
				}
				if (TextUtils.isEmpty(authorName)) {
					authorName = iMsg.getAuthorName();
					if (TextUtils.isEmpty(authorName)) {
						authorName = AccountUtils.getShortUserID(iMsg
								.getAuthorId());
					}
				}
			}

			if (TextUtils.isEmpty(changerName) && !TextUtils.isEmpty(changerId)) {
				String appKey = AccountInfoTools.getAppkeyFromUserId(iMsg
						.getChangerId());
				IYWContact contact = IMBaseProfileUtil
						.getContactProfileInfoEx(
								mYwContactManager,
								new YWProfileCallbackParam(
										AccountUtils.getShortUserID(iMsg
												.getChangerId()),
										appKey,
										YWProfileCallbackParam.ProfileType.TribeChat));
				if (contact != null) {
					changerName = contact.getShowName();
				}
				if (TextUtils.isEmpty(changerName)) {
					changerName = iMsg.getChangerName();
					if (TextUtils.isEmpty(changerName)) {
						changerName = AccountUtils.getShortUserID(iMsg
								.getChangerId());
					}
				}
			}
			
			// Content is parsed as
			// {"msgContent":{"managerId":..,"userList":[{"userName","userId"},..]}}; a parse
			// failure leaves jsonArray null and takes the branch without a list.
			if (subType == WXType.WXTribeMsgType.joinTribeMulti.getValue()) {//加群消息
				sysMsg.setTribeSysMsgType(9);
				JSONObject jsonObject = null;
				String managerId = null;
				JSONArray jsonArray = null;
				try {
					jsonObject = new JSONObject(iMsg.getContent());
					jsonObject = jsonObject.getJSONObject("msgContent");
					if (jsonObject.has("managerId")) {
						managerId = jsonObject.getString("managerId");
					}
					if (jsonObject.has("userList")) {
						jsonArray = jsonObject.getJSONArray("userList");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonArray != null) {
					String userName = "";
					String userId = "";
					JSONArray userIds = new JSONArray();
					StringBuilder builder = new StringBuilder();
					boolean selfJoined = false;
					// Names are joined with "、" except after the last index, so "A","B","C" give
					// "A、B、C". An entry whose userId equals managerId switches to the you-joined
					// text and stops the loop, so the id list holds only the ids read up to that
					// entry.
					for (int j = 0; j < jsonArray.length(); j++) {
						try {
							JSONObject obj = jsonArray.optJSONObject(j);
							userName = obj.optString("userName");
							userId = obj.optString("userId");
							userIds.put(userId);
							if (managerId != null && userId != null
									&& managerId.equals(userId)) {
								if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
									sysMsg.setContent("您已加入讨论组");
								} else {
									sysMsg.setContent("您已加入群");
								}
								selfJoined = true;
								break;
							} else {
								builder.append(userName);
								if (j != jsonArray.length() - 1) {
									builder.append("、");
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					String joinUsers = builder.toString();
					if (!selfJoined && TribeMessageUtil.isShowRoomMessage(tribeItem)) {
						sysMsg.setContent("欢迎新成员\"" + joinUsers + "\"加入讨论组");
					} else if (!selfJoined) {
						sysMsg.setContent("欢迎新成员\"" + joinUsers + "\"加入群");
					}
					// The collected user ids are stored as a JSON array string in the tribe extra
					// info.
					sysMsg.setTribeExtraInfo(userIds.toString());
				} else {
					// A join notice without a user list is shown with the you-joined text.
					WxLog.i(TAG, "joinTribeMulti but jsonArray is null");
					if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
						sysMsg.setContent("您已加入讨论组");
					} else {
						sysMsg.setContent("您已加入群");
					}
				}
				tribeMsgs.add(sysMsg);
			} else if (subType == WXType.WXTribeMsgType.sysQuitTribe.getValue()) {// 有成员主动退群
				// Type 1 marks another member's voluntary quit; the user's own quit never gets
				// here because it breaks out earlier.
				sysMsg.setTribeSysMsgType(1);
				if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
					sysMsg.setContent(authorName + " 退出了讨论组");
				} else {
					sysMsg.setContent(authorName + " 退出了群聊");
				}
				tribeMsgs.add(sysMsg);
			} else if (subType == WXType.WXTribeMsgType.sysDelMember.getValue()) {//踢人
				// Type 2 names both the author who removed and the removed member; removal of the
				// user is handled earlier by quiteTribe.
				sysMsg.setTribeSysMsgType(2);
				sysMsg.setContent(authorName + " 请出了用户 " + changerName);
				tribeMsgs.add(sysMsg);
			} else if (subType == WXType.WXTribeMsgType.sysTribeInfoChanged.getValue()) {//群信息变更
				// mySelf makes the text start with "你" instead of the quoted author name.
				boolean mySelf = false;
				if (mWxContext != null && mWxContext.getID() != null && mWxContext.getID().equals(iMsg.getAuthorId())) {
					mySelf = true;
				}
				JSONObject jobject;
				try {
					jobject = new JSONObject(iMsg.getContent());
					if (jobject.has("msgContent")) {
						String content = "";
						// Prefs keyed by lid + tribe id + "name" or "notice" hold the last seen
						// values, so a bulletin or name the server repeats unchanged adds no text.
						String oldName = IMPrefsTools.getStringPrefs(mContext, mWxAccount.getLid() + tid + "name");
						String tribeName = "";
						String oldBulletin = IMPrefsTools.getStringPrefs(mContext, mWxAccount.getLid() + tid + "notice");
						String bulletin = "";
						jobject = jobject.getJSONObject("msgContent");
						if (jobject.has("bulletin")) {
							bulletin = jobject.getString("bulletin");
							if (!TextUtils.isEmpty(bulletin) && !bulletin.equals(oldBulletin)) {
								sysMsg.setTribeSysMsgType(4);
								if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
									content += "修改了讨论组公告 ";
								} else {
									content += "修改了群公告 ";
								}
								IMPrefsTools.setStringPrefs(mContext, mWxAccount.getLid() + tid + "notice", bulletin);
							}
						}
						if (jobject.has("tribeName")) {
							tribeName = jobject.getString("tribeName");
							// Type 3 is a name-only change and 10 a name change after a bulletin
							// change (type 4); e.g. both changed gives 10.
							if (!TextUtils.isEmpty(tribeName) && !tribeName.equals(oldName)) {
								if (TextUtils.isEmpty(content)) {
									sysMsg.setTribeSysMsgType(3);
								} else {
									sysMsg.setTribeSysMsgType(10);
								}
								IMPrefsTools.setStringPrefs(mContext, mWxAccount.getLid() + tid + "name", tribeName);
								sysMsg.setTribeInfo(tribeName);
								if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
									content += "修改讨论组名称为\"" + tribeName + "\"";
								} else {
									content += "修改群名称为\"" + tribeName + "\"";
								}
							}
						}
						// Any "icon" key adds text; unlike name and bulletin, it is not compared
						// with a stored value.
						if (jobject.has("icon")) {
							if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
								content += "修改了讨论组头像";
							} else {
								content += "修改了群头像";
							}
						}
						// 仅有 atall 变更时不生成系统消息
						if (!TextUtils.isEmpty(content) || !jobject.has("atall")) {
							// A checkMode other than -1 sets type 5 and appends its description,
							// overriding earlier types; e.g. a name change plus checkMode 1 gives
							// type 5 with both texts joined.
							if (jobject.has("checkMode")) {
								int checkMode = jobject.getInt("checkMode");
								if (checkMode != -1) {
									sysMsg.setTribeSysMsgType(5);
									sysMsg.setTribeInfo(YWTribeCheckMode.getEnumType(checkMode).description);
									if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
										content += "修改讨论组验证模式为\"" + YWTribeCheckMode.getEnumType(checkMode).description + "\"";
									} else {
										content += "修改群验证模式为\"" + YWTribeCheckMode.getEnumType(checkMode).description + "\"";
									}
								}
							}
							// A notice is added only when some text was produced; changes that
							// matched nothing are dropped silently.
							if (!TextUtils.isEmpty(content)) {
								if (mySelf) {
									sysMsg.setContent("你" + content);
								} else {
									sysMsg.setContent("\"" + authorName + "\"" + content);
								}
								tribeMsgs.add(sysMsg);
							}
						}

					}
				} catch (JSONException e) {
					WxLog.d(TAG, "onTribeSysMessage: " + e);
				}
			} else if (subType == WXType.WXTribeMsgType.updateMemberNick
					.getValue()) {// 修改群昵称
				// The new nick is saved through the tribe manager before the text is built. For
				// the user's own change no tribe-sys type or info is set, while other members'
				// changes get type 6 with the nick as info.
				boolean mySelf = false;
				if (mWxContext != null && mWxContext.getID() != null && mWxContext.getID().equals(iMsg.getAuthorId())) {
					mySelf = true;
				}
				String content = "";
				if(TribeMessageUtil.isShowRoomMessage(tribeItem)){
					content ="修改讨论组昵称为";
				}else{
					content ="修改群昵称为";
				}
				
				String nick = "";
				try {
					JSONObject object = new JSONObject(iMsg.getContent());
					object = object.getJSONObject("msgContent");
					String uid = "";
					if (object.has("nick")) {
						nick = object.getString("nick");
					}
					if (object.has("uid")) {
						uid = object.getString("uid");
					}
					if (!TextUtils.isEmpty(nick)) {
						mTribeManager.saveNewNick(uid, tid, nick);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mySelf) {
					content = "你" + content + "\"" + nick + "\"";
				} else {
					sysMsg.setTribeSysMsgType(6);
					sysMsg.setTribeInfo(nick);

					content = "\"" + authorName + "\"" + content + "\"" + nick + "\"";

				}
				sysMsg.setContent(content);
				sysMsg.setAuthorName(iMsg.getAuthorName());
				sysMsg.setSubType(iMsg.getSubType());
				tribeMsgs.add(sysMsg);
			} else if (subType == WXType.WXTribeMsgType.sysManagerChanged
					.getValue() || subType == WXType.WXTribeMsgType.sysDelManager
					.getValue()) {// 通知管理员变更
				// Type 7 is granting and 8 revoking manager rights; the non-discussion-group
				// wording names the author as group owner.
				if (subType == WXType.WXTribeMsgType.sysManagerChanged
						.getValue()) {// 设置为管理员
					sysMsg.setTribeSysMsgType(7);
					if(TribeMessageUtil.isShowRoomMessage(tribeItem)){
						sysMsg.setContent("\"" + changerName + "\"被\"" + authorName + "\"设置为管理员");
					}else{
						sysMsg.setContent("\"" + changerName + "\"被群主\"" + authorName + "\"设置为管理员");
					}
				} else {// 取消管理员
					sysMsg.setTribeSysMsgType(8);
					if(TribeMessageUtil.isShowRoomMessage(tribeItem)){
						sysMsg.setContent("\"" + changerName + "\"被\"" + authorName + "\"取消管理员");
					}else{
						sysMsg.setContent("\"" + changerName + "\"被群主\"" + authorName + "\"取消管理员");
					}
				}
				sysMsg.setAuthorName(iMsg.getAuthorName());

				tribeMsgs.add(sysMsg);
			} else if (subType == WXType.WXTribeMsgType.sysAskJoinTribe
							.getValue()) {// 用户申请加群
				// Join requests and refusals do not join tribeMsgs; each is pushed on its own to
				// the "sysTribe" conversation.
				onAskJoinTribe(tid, iMsg,dingdong);
			} else if (subType == WXType.WXTribeMsgType.sysRefuseJoin
							.getValue()
					|| subType == WXType.WXTribeMsgType.sysRefuseJoinSpam
							.getValue()
					|| subType == WXType.WXTribeMsgType.sysRefuseAsk
							.getValue()) {
				refuseToJoinTribe(tid, iMsg,dingdong);
			}

		}
		// Collected notices re-enter the normal message path, so they reach the tribe conversation
		// and its listeners like chat messages.
		if (tribeMsgs.size() > 0) {
			onTribeMessage(tid, tribeMsgs, -1, dingdong);
		}
	
	}
	
	@Override
	public boolean onTribeSysMessage(final long tid, final List<ITribeSysMsg> msgItems, final boolean dingdong) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				onTribeSysMessageImpl(tid, msgItems,dingdong,fetchShowName(msgItems));
			}
		});
		return true;
	}
	
	/**
	 * Resolves display names for each changer, author and every user listed in join notices,
	 * skipping ids already resolved. Ids whose lookup yields no name are not stored, so they are
	 * looked up again on their next appearance.
	 */
	private Map<String, String> fetchShowName(List<ITribeSysMsg> msgItems) {
		if (msgItems == null || msgItems.isEmpty()) {
			return new HashMap<String, String>();
		}
		Map<String, String> showNames = new HashMap<String, String>();
		for (ITribeSysMsg sysMsg : msgItems) {
			if (!showNames.containsKey(sysMsg.getChangerId())) {
				IYWContact contact = syncFetchContact(
						sysMsg.getChangerId(),
						YWProfileCallbackParam.ProfileType.TribeChat);
				if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
					showNames.put(sysMsg.getChangerId(), contact.getShowName());
				}
			}
			if (!showNames.containsKey(sysMsg.getAuthorId())) {
				IYWContact contact = syncFetchContact(
						sysMsg.getAuthorId(), YWProfileCallbackParam.ProfileType.TribeChat);
				if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
					showNames.put(sysMsg.getAuthorId(), contact.getShowName());
				}
			}
			int subType = sysMsg.getSubType();
			if (subType == WXType.WXTribeMsgType.joinTribeMulti.getValue()) {
				try {
					JSONObject jsonObject = new JSONObject(sysMsg.getContent());
					jsonObject = jsonObject.getJSONObject("msgContent");
					if (jsonObject.has("userList")) {
						JSONArray jsonArray = jsonObject.getJSONArray("userList");
						if (jsonArray != null) {
							for (int j = 0; j < jsonArray.length(); j++) {
								try {
									JSONObject obj = jsonArray.optJSONObject(j);
									String userId = obj.optString("userId");
									if (!showNames.containsKey(userId)) {
										IYWContact contact = syncFetchContact(
												userId,
												YWProfileCallbackParam.ProfileType.TribeChat);
										if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
											showNames.put(userId, contact.getShowName());
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return showNames;
	}

	/**
	 * Splits a full id into its short id and app key and requests the profile with isSync set, so
	 * the result is returned directly; empty ids return null without a lookup.
	 */
	private IYWContact syncFetchContact(final String userId, final YWProfileCallbackParam.ProfileType profileType) {
		IYWContact contact = null;
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		String shownUserId = AccountInfoTools.getShortUserID(userId);
		String appId = AccountInfoTools.getAppkeyFromUserId(userId);
		YWProfileCallbackParam key = new YWProfileCallbackParam(shownUserId, appId, profileType);
		key.isSync = true;
		contact = IMBaseProfileUtil.getContactProfileInfoEx(mYwContactManager, key);
		return contact;
	}

	@Override
	public void onTribeReadTime(long tid, int time) {
	}

	@Override
	public void onTribeReadTimes(List<IReadedNotify> messages, boolean online) {
	}

	@Override
	public void onOtherTribeMsg(String serverId2, String fromId, int cmd,
			int subCmd, String messagePrefix, boolean moreMessage) {
	}
	
	/**
	 * Builds a "sysTribe" notice with subtype 128, the tribe id as author id, server time in
	 * seconds (milliseconds / 1000) and a fresh UUID as message id. The tribe name comes from the
	 * body JSON or else the cached tribe. A sysRefuseAsk notice names the manager who rejected the
	 * user's request; the other refusal subtypes name the user who declined.
	 */
	private void refuseToJoinTribe(final long tribeId,ITribeSysMsg tribeMsg,boolean dingdong) {
		String body = tribeMsg.getContent();
		IXTribeItem conversation = mWxAccount.getTribeManager()
				.getSingleTribe(tribeId);
		String userId = null;
		String managerId = null;
		String tribeName = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(body);
			jsonObject = jsonObject.getJSONObject("msgContent");
			if (jsonObject != null) {
				if (jsonObject.has("userId")) {
					userId = jsonObject.getString("userId");
				}
				if (jsonObject.has("managerId")) {
					managerId = jsonObject.getString("managerId");
				}
				if (jsonObject.has("tribeName")) {
					tribeName = jsonObject.getString("tribeName");
				} else {
					if (conversation != null) {
						tribeName = conversation.getTribeName();
					}
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e.toString());
		}
		SystemMessage sysMsg = new SystemMessage();
		sysMsg.setTribeName(tribeName);
		sysMsg.setAuthorId(String.valueOf(tribeId));
		sysMsg.setAuthorName(tribeMsg.getAuthorName());
		sysMsg.setFrom(userId);
		sysMsg.setConversationId("sysTribe");
		sysMsg.setTime(mWxContext.getServerTime() / 1000);
		sysMsg.setMsgId(WXUtil.getUUID());
		sysMsg.setSubType(128);
		if (tribeMsg.getSubType() == WXType.WXTribeMsgType.sysRefuseAsk
				.getValue()) {
			if(TribeMessageUtil.isShowRoomMessage(conversation)){
				sysMsg.setContent(AccountUtils.getShortUserID(managerId)
						+ " 拒绝了您的加入讨论组申请");
			}else{
				sysMsg.setContent(AccountUtils.getShortUserID(managerId)
						+ " 拒绝了您的入群申请");
			}
		} else {
			if(TribeMessageUtil.isShowRoomMessage(conversation)){
				sysMsg.setContent(AccountUtils.getShortUserID(userId)
						+ " 拒绝加入该讨论组");
			}else{
				sysMsg.setContent(AccountUtils.getShortUserID(userId) + " 拒绝加入该群");
			}
		}
		pushTribeSystemMessages(sysMsg, dingdong);
	}
	
	/**
	 * Same construction as refusals but with subtype 3, naming the applicant from "userId" and
	 * keeping the applicant's "info" text as extra info.
	 */
	private void onAskJoinTribe(long tribeId,ITribeSysMsg tribeMsg, boolean dingdong) {
		String body = tribeMsg.getContent();
		IXTribeItem tribeItem = mTribeManager.getSingleTribe(tribeId);
		String userId = null;
		String tribeName = null;
		String msg = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(body);
			jsonObject = jsonObject.getJSONObject("msgContent");
			if (jsonObject != null) {
				if (jsonObject.has("userId")) {
					userId = jsonObject.getString("userId");
				}
				if (jsonObject.has("info")) {
					msg = jsonObject.getString("info");
				}
				if (jsonObject.has("tribeName")) {
					tribeName = jsonObject.getString("tribeName");
				} else {
					if (tribeItem != null) {
						tribeName = tribeItem.getTribeName();
					}
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e.toString());
		}
		SystemMessage sysMsg = new SystemMessage();
		sysMsg.setTribeName(tribeName);
		sysMsg.setAuthorId(String.valueOf(tribeId));
		sysMsg.setAuthorName(tribeMsg.getAuthorName());
		sysMsg.setFrom(userId);
		sysMsg.setConversationId("sysTribe");
		sysMsg.setSubType(3);
		if (TribeMessageUtil.isShowRoomMessage(tribeItem)) {
			sysMsg.setContent(AccountUtils.getShortUserID(userId) + " 申请加入该讨论组");
		} else {
			sysMsg.setContent(AccountUtils.getShortUserID(userId) + " 申请加入该群");
		}
		sysMsg.setTribeExtraInfo(msg);
		sysMsg.setTime(mWxContext.getServerTime() / 1000);
		sysMsg.setMsgId(WXUtil.getUUID());
		pushTribeSystemMessages(sysMsg, dingdong);
	}
	
	/**
	 * When "sysTribe" does not exist yet, a custom conversation update carrying this content and
	 * the current time is posted first. The push runnable is posted after it on the same
	 * main-thread queue, so it runs second and can find the conversation; if it is still missing,
	 * the notice is dropped.
	 */
	private void pushTribeSystemMessages(final SystemMessage sysMsg,final boolean dingdong) {
		WxLog.d(TAG, "pushTribeSystemMessages");
		Conversation conv = (Conversation) mConversationMgr.getConversation("sysTribe");
		if (conv == null) {
			final YWCustomConversationUpdateModel mCustomConversation=new YWCustomConversationUpdateModel();
            mCustomConversation.setIdentity("sysTribe");
            mCustomConversation.setContent(sysMsg.getContent());
            mCustomConversation.setLastestTime(new Date().getTime());
            handler.post(new Runnable() {
			
			@Override
			public void run() {
				mConversationMgr.updateCustomConversation(mCustomConversation); 
			}
		});
           
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Conversation conv =  (Conversation) mConversationMgr.getConversation("sysTribe");
				if (conv != null) {
					int unReadCount = mConversationMgr.getTotalUnreadMsgCount();
					conv.setConversationName("群系统消息");
					List messages = new ArrayList();
					messages.add(sysMsg);
					mConversationMgr.getConversationListModel().addUnreadCountChangeListener(conv);
					// The notice is pushed both to this conversation and to the account's
					// SYSTEM_TRIBE conversation; only this conversation's result decides the list
					// update.
					boolean result = conv.onPushSysMessage(messages, unReadCount, dingdong);
					((TribeSysConversation) WangXinApi.getInstance().getAccount().getConversationManager().getConversation(ConversationConstPrefix.SYSTEM_TRIBE)).onPushSysMessage(messages, dingdong);
					if (result) {
						mConversationMgr.getConversationListModel().updateConversation(conv);
					}
				}
			}
		});
	}
	
	/**
	 * Does nothing without a tribe manager. On the main thread it words the notice by subtype: the
	 * user's own quit, tribe closure, or otherwise removal by another member, whose role is looked
	 * up from the tribe manager for discussion groups.
	 */
	private void quiteTribe(final long tid, final ITribeSysMsg msg, final boolean dingdong) {
		if (!isTribeMgrOK()) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				IXTribeItem tribeItem = mTribeManager.getSingleTribe(tid);
				String content = null;
				SystemMessage sysMsg = new SystemMessage();
				if (msg.getSubType() == WXType.WXTribeMsgType.sysQuitTribe.getValue()) {// 主动退群
					String tribeName = getTribeShowName(tribeItem, tid, msg);
					if(TribeMessageUtil.isShowRoomMessage(tribeItem)){
						content = "您已退出该讨论组";
					}else{
						content = "您已退出 [" + tribeName + "]";
					}
					
				} else if (msg.getSubType() == WXType.WXTribeMsgType.sysCloseTribe.getValue()){
					String tribeName = getTribeShowName(tribeItem, tid, msg);
					if(TribeMessageUtil.isShowRoomMessage(tribeItem)){
						content = "该讨论组已停用";
					}else{
						content = "[" + tribeName + "] 已解散";
					}
					
				} else {// 被群主踢出
					String tribeName = getTribeShowName(tribeItem, tid, msg);
					if(TribeMessageUtil.isShowRoomMessage(tribeItem)){
						String role = mTribeManager.getTribeRole(msg.getAuthorId(), tid);
						content = "您已被"+role+"请出" + tribeName + "讨论组";
					}else{
						content = "您被移出了 [" + tribeName + "]";
					}
					
				}
				// The tribe conversation is told about the quit and removed from the manager; if
				// onQuiteTribe returns true, no "sysTribe" notice is pushed.
				boolean quiteTribeV2 = false;
				ITribeConversation conv = (ITribeConversation)mConversationMgr.getConversation("tribe" + tid);
				if (conv != null) {
					quiteTribeV2 = conv.onQuiteTribe(content);
					mConversationMgr.removeConversation(conv.getConversationId());
				}
				// appid 为 164738 时，主动退群或自己解散群不提示
				if (!((msg.getSubType() == WXType.WXTribeMsgType.sysQuitTribe.getValue())
						&& (mWxAccount != null && mWxAccount.getYwAccount() != null && mWxAccount.getYwAccount().getUserContext() != null && mWxAccount.getYwAccount().getUserContext().getAppid() == 164738))
						&& !((msg.getSubType() == WXType.WXTribeMsgType.sysCloseTribe.getValue())
								&& (mWxAccount != null && mWxAccount.getYwAccount() != null && mWxAccount.getYwAccount().getUserContext() != null && mWxAccount.getYwAccount().getUserContext().getAppid() == 164738)
								&& (mWxAccount.getYwAccount().getLongLoginUserId()!=null && mWxAccount.getYwAccount().getLongLoginUserId().equals(msg.getMasterId()))
						) && !quiteTribeV2) {
					sysMsg.setConversationId("sysTribe");
					sysMsg.setTribeName(getTribeName(tid, msg.getContent()));
					sysMsg.setAuthorId(String.valueOf(tid));
					sysMsg.setTime(mWxContext.getServerTime()/1000);
					sysMsg.setMsgId(WXUtil.getUUID());
					sysMsg.setSubType(128);
					sysMsg.setContent(content);
					sysMsg.setViceContent(content);
	
					pushTribeSystemMessages(sysMsg, dingdong);
				} 
			}
		});
	}
	
	/**
	 * Priority is the cached tribe's show name, then the name in the message, then the tribe id as
	 * text; e.g. no cached item, empty message name and id 42 give "42".
	 */
	private String getTribeShowName(IXTribeItem tribeItem, long tid,
			ITribeSysMsg msg) {
		String tribeName = String.valueOf(tid);
		if (!TextUtils.isEmpty(msg.getTribeName())) {
			tribeName = msg.getTribeName();
		}
		if (tribeItem != null && !TextUtils.isEmpty(tribeItem.getShowName())) {
			tribeName = tribeItem.getShowName();
		}
		return tribeName;
	}
	
	/**
	 * Returns the "tribeName" from the body's msgContent, else the cached tribe's name, else an
	 * empty string, including when the body does not parse.
	 */
	private String getTribeName(long tribeId, String body) {
		String tribeName = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(body);
			jsonObject = jsonObject.getJSONObject("msgContent");
			if(jsonObject != null) {
				if (jsonObject.has("tribeName")) {
					tribeName = jsonObject.getString("tribeName");
				} else {
					IXTribeItem tribe = mWxAccount.getTribeManager().getSingleTribe(tribeId);
					if (tribe != null) {
						tribeName = tribe.getTribeName();
					}
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e.toString());
		}
		return tribeName;
	}

	@Override
	public boolean onTribeInvite(final long tribeId, final String tribeName,
			final int tribeType, final String inviterId, final String reSource,
			final String extraData, final boolean dingdong) {
		boolean result = false;
		if (tribeType == YWTribeType.CHATTING_GROUP.type || tribeType == YWTribeType.CHATTING_ENTERPRISE.type 
				|| tribeType == YWTribeType.CHATTING_WORK.type) {
			return false;
		}
		String from = !TextUtils.isEmpty(reSource) ? reSource : inviterId;
		String inviter = mConversationMgr.getUserShowName(from);
		if (TextUtils.isEmpty(inviter)) {
			inviter = AccountUtils.getShortUserID(from);
		}
		final SystemMessage msg = new SystemMessage();
		msg.setAuthorId(String.valueOf(tribeId));
		msg.setConversationId("sysTribe");
		msg.setAuthorName(inviter);
		msg.setSubType(2);
		msg.setContent(inviter + "邀请你加入该群");
		msg.setMimeType(extraData);
		msg.setTime(mWxContext.getServerTime() / 1000);
		msg.setMsgId(WXUtil.getUUID());
		// With no source id, the recommender falls back to the resolved inviter text; otherwise it
		// is the source id itself.
		if (TextUtils.isEmpty(from)) {
			String str = "cnhhupan"+inviter;
			msg.setRecommender(inviter);

		} else {
			msg.setRecommender(from);
		}
		pushTribeSystemMessages(msg, dingdong);
		result = true;
		return result;
	}

	@Override
	public boolean onTribeMessage(long tid, List<IMsg> msgItems,
			boolean dingdong) {
		return onTribeMessage(tid, msgItems, -1, dingdong);
	}

	@Override
	public ITribeMessageCallback getTribeMsgCallback() {
		return this;
	}

	/**
	 * True means the batch was saved to the read handler because its data was not ready yet, and
	 * the caller must stop; without a handler, or with ready data, it returns false.
	 */
	private boolean onPrePushTribeMessage(long tid,List<IMsg> msgItems){
		IMsgReadedHandlerItf handler = getMsgReadedHandlerItf();
		boolean result = false;
		if (handler != null) {
			if (!handler.isDataReady()) {
				handler.saveOfflineTribeMsg(tid,msgItems);
				result = true;
			}
		}
		return result;
	}
	
	private IMsgReadedHandlerItf getMsgReadedHandlerItf(){
		IMsgReadedHandlerItf msgReadedHandler;
		if (mWxAccount == null) {
			WxLog.e(TAG, "getMsgReadedHandler wangXinAccount is null");
			msgReadedHandler = null;
		} else {
			msgReadedHandler=mWxAccount.getMsgReadedHandlerItf();
		}
		return msgReadedHandler;
	}
	
	/**
	 * Every message path that needs the tribe manager checks this first; a null manager makes
	 * those paths return early.
	 */
	private boolean isTribeMgrOK() {
		return mTribeManager != null;
	}
	/**
	 * 将违禁的提示消息插入到会话中
	 */
	private void onTribeMsgSecurity(final long tribeId, final List<IMsg> msgs) {
		// The conversation type is decided from the tribe item cached before the post; an unknown
		// tribe gets a plain TribeConversation even if the server fetch later shows an HJ tribe.
		final String conversationId = "tribe" + tribeId;
		final IXTribeItem tribe = mTribeManager.getSingleTribe(tribeId);
		if (tribe == null) {
			mTribeManager.getTribeFromServer(null, tribeId);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				TribeConversation conv;
				if (tribe != null && tribe.getTribeType().type == YWTribeType.HJ_TRIBE.getTribeType()) {
					conv = (HJTribeConversation) createHJTribeConversation(conversationId);
				} else {
					conv = (TribeConversation) createTribeConversation(conversationId);
				}
				// Each message's content is expected as {"msgid":..,"tips":[{"ntf_msg":..},..]};
				// only the first tip is used, and its text is inserted into the conversation
				// against msgid read as a long.
				for(IMsg iMsg:msgs){
					String jsonStr=iMsg.getContent();
					JSONObject jsonObject = null;
					String msgId =null;
					JSONArray jsonArray = null;

					try {
						jsonObject = new JSONObject(jsonStr);

						// Messages lacking either key are skipped, and a JSON error is logged and
						// only skips that message.
						if (jsonObject != null && jsonObject.has("msgid") && jsonObject.has("tips")) {
							msgId = jsonObject.getString("msgid");//违禁消息Id
							jsonArray = jsonObject.getJSONArray("tips");
							if (jsonArray!=null) {
								JSONObject obj = (JSONObject) jsonArray.get(0);
								String ntfMessage = obj.getString("ntf_msg");//获取违禁的提示消息

								List<String> keyList = new ArrayList<String>();
								keyList.add(ntfMessage);

								conv.insertMessageWithContent(Long.valueOf(msgId), keyList, 1, 2);
							}
						}

					} catch (JSONException e) {
						WxLog.e(TAG, "onTribeMsgSecurity error", e);
					}
				}
			}
		});
	}

}
