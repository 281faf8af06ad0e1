package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IFastReplyManager;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.message.MessagePresenter;
import com.alibaba.mobileim.gingko.presenter.plugin.PluginItemManager;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversations of one account: the stored list, creating conversations, unread counts, and
 * the pushes (plugin notices, public account messages) that land in a conversation.
 */
public class ConversationManager implements IConversationManager, ILoginCallback, IContactCallback,
		IPluginCallback, IPublicMessageCallback {

	/**
	 * Hears of system events shown on the plugin page (contact operations).
	 */
	public interface ISystemNotifyListener {
		void onSystemNotifyComing(int eventType, String eventContent);
	}

	/**
	 * Hears that a plugin got (or lost) its new-message mark.
	 */
	public interface IRewardNotify {
		void rewardNotifyRefreshPluginItem(long pluginId, boolean isNewMessage);
	}

	private final WangXinAccount mAccount;
	final Context mContext;
	/**
	 * The account and the list under the names that TribeSysMessageTask reads.
	 */
	final WangXinAccount mWxAccount;
	final ConversationListModel mConversationListModel;
	private final IContactManager mContactManager;
	private final ITribeManager mTribeManager;
	private final PluginItemManager mPluginItemManager;
	private final ConversationListModel mListModel;
	private final Map<String, Conversation> mTempConversations = new ConcurrentHashMap<String, Conversation>();
	private final MessagePresenter mMessagePresenter = new MessagePresenter();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IConversationManagerListener> mListeners = new CopyOnWriteArrayList<IConversationManagerListener>();
	/** the friend-request conversation: kept out of this list, since the SDK's conversation list shows it */
	private Conversation mFriendRequests;
	/** the tribe system conversation (join requests), fed by the SDK's tribe conversation manager */
	private Conversation mTribeRequests;
	private final List<ISystemNotifyListener> mSystemNotifyListeners = new CopyOnWriteArrayList<ISystemNotifyListener>();
	private final List<IRewardNotify> mRewardListeners = new CopyOnWriteArrayList<IRewardNotify>();
	private IFastReplyManager mFastReplyManager;
	private PluginNotifyMessage mRemaiNotify;

	public ConversationManager(WangXinAccount account, Context context, IContactManager contactManager,
			ITribeManager tribeManager, PluginItemManager pluginItemManager) {
		mAccount = account;
		mContext = context;
		mContactManager = contactManager;
		mTribeManager = tribeManager;
		mPluginItemManager = pluginItemManager;
		mListModel = new ConversationListModel(context, account);
		mWxAccount = account;
		mConversationListModel = mListModel;
		mListModel.setListener(new ConversationListModel.IConversationModelListener() {
			@Override
			public void onItemLoaded() {
				notifyItemUpdated();
			}

			@Override
			public void onItemUpdated() {
				notifyItemUpdated();
			}
		});
	}

	/**
	 * Loads the stored conversations, latest first with the top ones ahead.
	 */
	public void init() {
		mListModel.loadConversations(new ConversationType.SortType[]{ConversationType.SortType.time_des});
	}

	private void notifyItemUpdated() {
		for (IConversationManagerListener l : mListeners) {
			l.onItemUpdated();
		}
	}

	@Override
	public List<IConversation> getConversationList() {
		return mListModel.getList();
	}

	@Override
	public IConversation getConversation(String conversationId) {
		IConversation listed = mListModel.getConversation(conversationId);
		if (listed != null || conversationId == null) {
			return listed;
		}
		if (ConversationConstPrefix.SYSTEM_FRIEND_REQ.equals(conversationId)) {
			return friendRequests();
		}
		if (ConversationConstPrefix.SYSTEM_TRIBE.equals(conversationId)) {
			if (mTribeRequests == null) {
				mTribeRequests = newConversation(conversationId, ConversationType.WxConversationType.SysTribe);
			}
			return mTribeRequests;
		}
		Conversation temp = mTempConversations.get(conversationId);
		return temp != null && temp.isTemp() ? temp : null;
	}

	private Conversation friendRequests() {
		if (mFriendRequests == null) {
			mFriendRequests = newConversation(ConversationConstPrefix.SYSTEM_FRIEND_REQ,
					ConversationType.WxConversationType.SysFrdReq);
		}
		return mFriendRequests;
	}

	@Override
	public List<IConversation> getConversationList(ConversationType.SortType[] type) {
		List<IConversation> result = new ArrayList<IConversation>(mListModel.getList());
		if (type != null && type.length > 0 && type[0] != null) {
			final ConversationType.SortType sortType = type[0];
			Collections.sort(result, new Comparator<IConversation>() {
				@Override
				public int compare(IConversation a, IConversation b) {
					switch (sortType) {
						case time_asc:
							return compareLong(a.getLatestTime(), b.getLatestTime());
						case time_des:
							return compareLong(b.getLatestTime(), a.getLatestTime());
						default:
							int top = compareLong(b.getTopTime(), a.getTopTime());
							return top != 0 ? top : compareLong(b.getLatestTime(), a.getLatestTime());
					}
				}
			});
		}
		return result;
	}

	private static int compareLong(long a, long b) {
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/**
	 * The stored conversation of that id, else a new one that joins the list with its first message.
	 */
	private Conversation getOrCreate(String conversationId, ConversationType.WxConversationType type) {
		IConversation existing = getConversation(conversationId);
		if (existing instanceof Conversation) {
			return (Conversation) existing;
		}
		return newConversation(conversationId, type);
	}

	/** a new conversation of that id, which joins the list with its first message */
	private Conversation newConversation(String conversationId, ConversationType.WxConversationType type) {
		ConversationModel model = new ConversationModel(conversationId);
		model.setConversationType(type);
		Conversation conversation;
		switch (type) {
			case SHOP:
				conversation = new ShopConversation(mAccount, mListModel, model, mContext);
				break;
			case Tribe:
				conversation = new TribeConversation(mAccount, mListModel, model, mContext);
				break;
			case Plugin:
				conversation = new PluginConversation(mAccount, mListModel, model, mContext);
				break;
			case SysFrdReq:
				conversation = new ContactSysConversation(mAccount, mListModel, model, mContext) {
					/** the count of the SDK core's conversation of that id, the one that the list shows */
					@Override
					public int getUnreadCount() {
						YWConversation shown = shownConversation(this);
						return shown != null ? shown.getUnreadCount() : super.getUnreadCount();
					}
				};
				break;
			case SysTribe:
				conversation = new TribeSysConversation(mAccount, mListModel, model, mContext);
				break;
			default:
				if (AccountUtils.isCnPublicUserId(conversationId)) {
					conversation = new PubConversation(mAccount, mListModel, model, mContext);
				} else {
					conversation = new P2PConversation(mAccount, mListModel, model, mContext) {
						/** sent through the SDK core's conversation of that id, the one that the chat and the list show */
						@Override
						public void sendMessage(IMessage msg, IWxCallback callback) {
							mAccount.getYWIMCore().getConversationManager().getConversationCreater()
									.createConversationIfNotExist(AccountUtils.getShortUserID(getConversationId()))
									.getMessageSender().sendMessage((YWMessage) msg, 120, callback);
						}
					};
				}
				break;
		}
		conversation.setTemp(true);
		mTempConversations.put(conversationId, conversation);
		return conversation;
	}

	@Override
	public void createP2PConversation(String userId, IWxCallback callback) {
		if (TextUtils.isEmpty(userId)) {
			onCreateError(callback);
			return;
		}
		onCreated(getOrCreate(userId, ConversationType.WxConversationType.P2P), callback);
	}

	@Override
	public ShopConversation createSimpleShopConversation(String userId, String targetId, boolean bSend) {
		Conversation conversation = getOrCreate(userId, ConversationType.WxConversationType.SHOP);
		if (!(conversation instanceof ShopConversation)) {
			return null;
		}
		ShopConversation shop = (ShopConversation) conversation;
		if (!TextUtils.isEmpty(targetId)) {
			shop.onTargetIdRedirect(targetId);
		}
		if (bSend) {
			mListModel.updateConversation(shop);
		}
		return shop;
	}

	@Override
	public IConversation createTempConversation(String cid, int conversationType) {
		if (TextUtils.isEmpty(cid)) {
			return null;
		}
		ConversationType.WxConversationType type = ConversationType.WxConversationType.P2P;
		for (ConversationType.WxConversationType t : ConversationType.WxConversationType.values()) {
			if (t.getValue() == conversationType) {
				type = t;
				break;
			}
		}
		return getOrCreate(cid, type);
	}

	@Override
	public void createPubConversation(String userId, IWxCallback callback) {
		if (TextUtils.isEmpty(userId)) {
			onCreateError(callback);
			return;
		}
		onCreated(getOrCreate(userId, ConversationType.WxConversationType.P2P), callback);
	}

	@Override
	public void createPluginConversation(long pluginID, IWxCallback callback) {
		PluginConversation conversation = getPluginConversation(pluginID, true);
		if (conversation.isTemp()) {
			mListModel.updateConversation(conversation);
		}
		onCreated(conversation, callback);
	}

	@Override
	public void createTribeConversation(long tribeId, IWxCallback callback) {
		onCreated(getOrCreate(ConversationConstPrefix.TRIBE_CHATTING_ID + tribeId,
				ConversationType.WxConversationType.Tribe), callback);
	}

	@Override
	public void createRoomConversation(final String roomId, String[] members, final IWxCallback callback) {
		if (TextUtils.isEmpty(roomId)) {
			onCreateError(callback);
			return;
		}
		IConversation existing = mListModel.getConversation(roomId);
		if (existing == null) {
			ConversationModel model = new ConversationModel(roomId);
			model.setConversationType(ConversationType.WxConversationType.Room);
			model.setUserIds(members);
			mListModel.updateConversation(new RoomConversation(mAccount, mListModel, model, mContext));
			notifyItemUpdated();
		}
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(roomId);
				}
			});
		}
	}

	/**
	 * The conversation that a plugin notice goes to: a plugin's operation messages are kept apart
	 * from its plugin messages.
	 */
	private PluginConversation getPluginConversation(PluginNotifyMessage msg) {
		return getPluginConversation(msg.getPluginId(), msg.getMsgType() == WXType.WXPluginMsgType.operation_msg.getValue());
	}

	private PluginConversation getPluginConversation(long pluginId, boolean operation) {
		String cvsId = ConversationConstPrefix.SYSTEM_PLUGIN + (operation ? ConversationConstPrefix.SYSTEM_OPMSG_FLAG : "") + pluginId;
		IConversation existing = mListModel.getConversation(cvsId);
		if (existing instanceof PluginConversation) {
			return (PluginConversation) existing;
		}
		ConversationModel model = new ConversationModel(cvsId);
		model.setConversationType(ConversationType.WxConversationType.Plugin);
		model.setUserIds(new String[]{String.valueOf(pluginId)});
		PluginConversation conversation = new PluginConversation(mAccount, mListModel, model, mContext);
		conversation.setTemp(true);
		return conversation;
	}

	private void onCreated(final IConversation conversation, final IWxCallback callback) {
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(conversation.getConversationId());
				}
			});
		}
	}

	private void onCreateError(IWxCallback callback) {
		if (callback != null) {
			callback.onError(IConversation.SEND_MSG_INVALID, "empty conversation id");
		}
	}

	@Override
	public void markAllRead() {
		for (IConversation conversation : new ArrayList<IConversation>(mListModel.getList())) {
			markAllRead(conversation);
		}
	}

	@Override
	public void markAllRead(IConversation conversation) {
		if (!(conversation instanceof Conversation)) {
			return;
		}
		markMemoryAllRead(conversation);
		((Conversation) conversation).updateToDB();
		if (conversation instanceof PluginConversation) {
			((PluginConversation) conversation).markAllPluginMsgRead();
		}
		notifyItemUpdated();
	}

	@Override
	public void markMemoryAllRead(IConversation conversation) {
		if (conversation instanceof Conversation) {
			ConversationModel model = ((Conversation) conversation).getConversationModel();
			model.setUnReadCount(0);
			model.setPubUnReadCount(0);
			model.setLocalUnreadCount(0);
			conversation.getMessageList().markAllRead();
			YWConversation shown = shownConversation(conversation);
			if (shown != null) {
				mAccount.getYWIMCore().getConversationManager().markReaded(shown);
			}
		}
	}

	/** the friend requests' conversation of the SDK core, which the list shows; null for others */
	private YWConversation shownConversation(IConversation conversation) {
		return conversation == mFriendRequests ? mAccount.getYWIMCore().getConversationManager()
				.getConversationByConversationId(ConversationConstPrefix.SYSTEM_FRIEND_REQ) : null;
	}

	@Override
	public void removeAllConversation() {
		mListModel.removeAllConversation();
		notifyItemUpdated();
	}

	@Override
	public int getTotalUnreadMsgCount() {
		int count = 0;
		for (IConversation conversation : mListModel.getList()) {
			count += conversation.getUnreadCount();
		}
		return count;
	}

	@Override
	public void removeConversation(IConversation cvs) {
		if (cvs != null) {
			removeConversation(cvs.getConversationId());
		}
	}

	@Override
	public void removeConversation(String cid) {
		mListModel.removeConversation(cid);
		notifyItemUpdated();
	}

	/**
	 * Plugin notices come in through onPluginNotify as the channel delivers them; the ones already
	 * stored are read by each plugin conversation.
	 */
	@Override
	public void pullNoFinishPluginMessage() {
		for (IConversation conversation : new ArrayList<IConversation>(mListModel.getList())) {
			if (conversation instanceof PluginConversation) {
				conversation.loadMoreMessage(0, null);
			}
		}
	}

	@Override
	public void clearRewardPluginNew() {
		mPluginItemManager.setAllPluginNotNew();
		for (IConversation conversation : mListModel.getList()) {
			if (conversation instanceof PluginConversation) {
				notifyReward(((PluginConversation) conversation).getPluginId(), false);
			}
		}
	}

	@Override
	public void clearRewardPluginNew(IPluginNotifyMessage singleMsg) {
		if (singleMsg != null) {
			mPluginItemManager.setPluginNotNewMsg(singleMsg.getPluginId());
			notifyReward(singleMsg.getPluginId(), false);
		}
	}

	@Override
	public void clearRewardPluginNewByPluginId(long pluginId, IWxCallback callback) {
		mPluginItemManager.setPluginNotNewMsg(pluginId);
		notifyReward(pluginId, false);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private void notifyReward(long pluginId, boolean isNew) {
		for (IRewardNotify l : mRewardListeners) {
			l.rewardNotifyRefreshPluginItem(pluginId, isNew);
		}
	}

	@Override
	public void addListener(IConversationManagerListener l) {
		if (l != null && !mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	@Override
	public void removeListener(IConversationManagerListener l) {
		mListeners.remove(l);
	}

	/**
	 * The latest plugin notice pushed.
	 */
	@Override
	public PluginNotifyMessage getRemaiNotify() {
		return mRemaiNotify;
	}

	/**
	 * Makes sure the conversation of the latest plugin notice is in the list.
	 */
	@Override
	public void onPushRemai() {
		PluginNotifyMessage msg = mRemaiNotify;
		if (msg != null) {
			PluginConversation conversation = getPluginConversation(msg);
			if (conversation.isTemp()) {
				mListModel.updateConversation(conversation);
			}
		}
	}

	@Override
	public void sendMultiMessage(IMessage msg, Set<String> userIds, IWxCallback callback) {
		mMessagePresenter.sendMultiMessage(mAccount.getWXContext(), msg, userIds, callback);
	}

	@Override
	public void sendTribeMessage(IMessage msg, Long targetId, IWxCallback callback) {
		mMessagePresenter.sendTribeMessage(mAccount.getWXContext(), targetId, msg, callback);
	}

	@Override
	public int getPubPrivateUnreadMsgCount() {
		int count = 0;
		for (IConversation conversation : mListModel.getList()) {
			if (conversation instanceof PubConversation) {
				count += ((PubConversation) conversation).getPubUnreadCount();
			}
		}
		return count;
	}

	@Override
	public void setTop(IConversation cvs, boolean isZD, IWxCallback callback) {
		if (!(cvs instanceof Conversation)) {
			if (callback != null) {
				callback.onError(IConversation.SEND_MSG_INVALID, "unknown conversation");
			}
			return;
		}
		Conversation conversation = (Conversation) cvs;
		conversation.getConversationModel().setSetTopTime(isZD ? mAccount.getServerTime() / 1000 : 0);
		mListModel.updateConversation(conversation);
		notifyItemUpdated();
		if (callback != null) {
			callback.onSuccess(cvs);
		}
	}

	@Override
	public void getRecentConversations(final int cvsCount, final boolean isTop, final boolean bAutoLoadMessage,
			final IWxCallback callback) {
		final List<IConversation> result = getLocateRecentConversations(cvsCount, isTop, bAutoLoadMessage);
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(result);
				}
			});
		}
	}

	@Override
	public void loadRecentConversationMessages(int msgCount, IWxCallback callback) {
		List<IConversation> recent = getLocateRecentConversations(Integer.MAX_VALUE, true, false);
		for (IConversation conversation : recent) {
			conversation.getMessages(msgCount, null);
		}
		if (callback != null) {
			callback.onSuccess(recent);
		}
	}

	/**
	 * Clears the unread count of the plugin conversation of that plugin.
	 */
	@Override
	public void clearRelatedConversationUnread(long conversationModelId) {
		IConversation conversation = mListModel.getConversation(ConversationConstPrefix.SYSTEM_PLUGIN + conversationModelId);
		if (conversation != null) {
			markAllRead(conversation);
		}
	}

	@Override
	public void clearAllRelatedPluginUnread(long conversationModelId) {
		clearRelatedConversationUnread(conversationModelId);
		mPluginItemManager.setPluginNotNewMsg(conversationModelId);
		notifyReward(conversationModelId, false);
	}

	/**
	 * The latest P2P, shop and tribe conversations, top ones first when isTop.
	 */
	@Override
	public List<IConversation> getLocateRecentConversations(int cvsCount, boolean isTop, boolean bAutoLoadMessage) {
		List<IConversation> sorted = getConversationList(new ConversationType.SortType[]{
				isTop ? ConversationType.SortType.topTime_des : ConversationType.SortType.time_des});
		List<IConversation> result = new ArrayList<IConversation>();
		for (IConversation conversation : sorted) {
			if (result.size() >= cvsCount) {
				break;
			}
			ConversationType.WxConversationType type = conversation.getConversationType();
			if (type == ConversationType.WxConversationType.P2P || type == ConversationType.WxConversationType.SHOP
					|| type == ConversationType.WxConversationType.Tribe) {
				result.add(conversation);
				if (bAutoLoadMessage) {
					conversation.getMessages(20, null);
				}
			}
		}
		return result;
	}

	@Override
	public IFastReplyManager getFastReplyManager() {
		if (mFastReplyManager == null) {
			mFastReplyManager = new FastReplyManager(mAccount.getLid());
		}
		return mFastReplyManager;
	}

	/**
	 * Puts light service notices into their plugin conversations; operateType 0 adds, any other
	 * value removes them.
	 */
	@Override
	public void updateLogisticsConversation(List<PluginNotifyMessage> msgs, int operateType) {
		if (msgs == null) {
			return;
		}
		for (PluginNotifyMessage msg : msgs) {
			if (operateType == 0) {
				pushPluginMessage(msg);
			} else {
				getPluginConversation(msg).delMessage(msg);
			}
		}
		notifyItemUpdated();
	}

	@Override
	public void addSystemNotifyListener(ISystemNotifyListener listener) {
		if (listener != null && !mSystemNotifyListeners.contains(listener)) {
			mSystemNotifyListeners.add(listener);
		}
	}

	@Override
	public void removeSystemNotifyListener(ISystemNotifyListener listener) {
		mSystemNotifyListeners.remove(listener);
	}

	@Override
	public void addRewardListener(IRewardNotify l) {
		if (l != null && !mRewardListeners.contains(l)) {
			mRewardListeners.add(l);
		}
	}

	@Override
	public void removeRewardListener(IRewardNotify l) {
		mRewardListeners.remove(l);
	}

	private void pushPluginMessage(PluginNotifyMessage msg) {
		PluginConversation conversation = getPluginConversation(msg);
		conversation.onPushPluginNotify(msg, true);
		mPluginItemManager.setPluginNewMsg(msg.getPluginId());
		notifyReward(msg.getPluginId(), true);
	}

	@Override
	public boolean onPluginNotify(NotifyPlugin plugin, int pluginMsgType, boolean dingdong) {
		if (plugin == null) {
			return false;
		}
		PluginNotifyMessage msg = new PluginNotifyMessage(plugin, pluginMsgType);
		mRemaiNotify = msg;
		pushPluginMessage(msg);
		return true;
	}

	@Override
	public boolean onPublicMessage(String publicId, List<IMsg> msgs, boolean dingdong) {
		if (TextUtils.isEmpty(publicId) || msgs == null || msgs.isEmpty()) {
			return false;
		}
		Conversation conversation = getOrCreate(publicId, ConversationType.WxConversationType.P2P);
		IMsg last = msgs.get(msgs.size() - 1);
		ConversationModel model = conversation.getConversationModel();
		model.setContent(last.getContent());
		model.setLatestAuthorId(last.getAuthorId());
		model.setLatestAuthorName(last.getAuthorName());
		conversation.onPushMessage(msgs, msgs.size(), (int) last.getTime(), true);
		return true;
	}

	/**
	 * A call's record (MessageFactory.createVoipMessage) goes into the conversation with userId,
	 * which it brings up in the list.
	 */
	public void pushVoipMessage(String userId, IMessage message, boolean toUpdateUI, String appKey) {
		Conversation conversation = getOrCreate(userId, ConversationType.WxConversationType.P2P);
		ConversationModel model = conversation.getConversationModel();
		model.setMessageTime(message.getTime());
		model.setLatestAuthorId(message.getAuthorId());
		model.setLatestAuthorName(message.getAuthorName());
		conversation.onPushMessage((Message) message, toUpdateUI);
	}

	@Override
	public void onPublicReadTime(String publicId, int time) {
		IConversation conversation = mListModel.getConversation(publicId);
		if (conversation != null) {
			conversation.setMsgReadTimeStamp(time);
		}
	}

	@Override
	public void onContactOperate(byte type, String contactId, String md5Phone, String clientId, boolean hasNext) {
		// a friend request (1) is read and answered in the friend-request system conversation
		if (type == 1) {
			final SystemMessage msg = new SystemMessage();
			msg.setAuthorId(contactId);
			// the channel hands on the requester's note in this place
			msg.setContent(clientId);
			msg.setSubType(SystemMessage.SYSMSG_TYPE_REQ);
			msg.setTime(mAccount.getServerTime() / 1000);
			msg.setMsgId(WXUtil.getUUID());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Conversation conversation = friendRequests();
					// stored, and kept in memory only while the request screen shows the list
					conversation.getMessageList().onPushSysMessage(conversation.getConversationId(),
							Collections.singletonList(msg), 0);
				}
			});
		}
		for (ISystemNotifyListener l : mSystemNotifyListeners) {
			l.onSystemNotifyComing(type, contactId);
		}
	}

	/**
	 * Recommendations are kept by the contact manager, which hears them too.
	 */
	@Override
	public void onRecommendFriend(List<FriendRecommendItem> items, boolean isAll) {
	}

	@Override
	public void onLogining() {
	}

	/**
	 * Reloads the stored conversations once the account is in.
	 */
	@Override
	public void onLoginSuccess(String userId, String nick) {
		init();
	}

	@Override
	public void onReLoginSuccess() {
	}

	@Override
	public void onFail(int code) {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onForceDisconnect(byte type, String id, String desc) {
	}

	@Override
	public void onVersionNotify(String newestVersion, String newestUrl) {
	}

	@Override
	public void onServerAddressNotify(String serverAddress) {
	}

	@Override
	public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
	}

	@Override
	public void onEServiceStatusUpdate(byte status) {
	}
}
