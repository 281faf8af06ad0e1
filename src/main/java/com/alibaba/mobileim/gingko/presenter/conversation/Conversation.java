/*
 * Keeps one conversation's stored model, its in-memory message list, its listeners and its
 * database rows in step. Events from the message list come in through mListener and go out to
 * every registered conversation listener. Model changes are written back either straight through
 * updateToDB or through notifyListChanged, which hands the conversation to the list listener. A
 * send passes through sendMessage, which stamps the message, marks it sending, stores it and
 * refreshes the latest content; a SendMsgCallback later records the outcome. Every row is written
 * under the account's lid, with conversations keyed by id and messages by id, sender and
 * conversation.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.SystemMessage;
import com.alibaba.mobileim.gingko.model.provider.WXConversationsConstract;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.message.IMessagePresenter;
import com.alibaba.mobileim.gingko.presenter.message.MessageList;
import com.alibaba.mobileim.gingko.presenter.message.MessagePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common part of the conversations: the stored model, the message list, the listeners and the
 * database rows. Subclasses send over their own channel and call sendMessage here first, which
 * adds the message to the list and stores it.
 */
public abstract class Conversation implements IConversation {

	/**
	 * A message id identifies a row only together with its sender and conversation; the argument
	 * arrays in updateToDB(Message) and updateTribeSysMsgToDB list the values in this same order.
	 */
	private static final String MESSAGE_SELECTION = "messageId=? and sendId=? and conversationId=?";
	private static final String CONVERSATION_SELECTION = "conversationId=?";

	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread whatever
	 * thread posts it.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected WangXinAccount mWxAccount;
	protected EgoAccount mWxContext;
	protected Context mContext;
	protected ConversationModel mConversationModel;
	protected IConversationListListener mConversationListListener;
	protected IContactManager mContactManager;
	protected MessagePresenter mMessagePresenter;
	protected MessageList mMessageList;
	/**
	 * Each loop walks a snapshot, so a listener can add or remove itself while an event is being
	 * delivered.
	 */
	protected List<IConversationListener> mConversationListeners = new CopyOnWriteArrayList<IConversationListener>();
	/**
	 * Cached display name, filled lazily by getConversationName and replaced by
	 * setConversationName.
	 */
	protected String mCvsName;
	private boolean mIsTemp;

	/**
	 * Passes the message list's events on to the conversation's listeners.
	 */
	protected IMessagePresenter.IMessageListener mListener = new IMessagePresenter.IMessageListener() {
		@Override
		public boolean onItemComing() {
			for (IConversationListener listener : mConversationListeners) {
				listener.onItemComing();
			}
			// Reports whether anyone got the event: true only when at least one listener is
			// registered; the other handlers below answer the same way.
			return !mConversationListeners.isEmpty();
		}

		@Override
		public boolean onItemChanged() {
			for (IConversationListener listener : mConversationListeners) {
				listener.onItemChanged();
			}
			return !mConversationListeners.isEmpty();
		}

		@Override
		public boolean onNoMoreMessage() {
			for (IConversationListener listener : mConversationListeners) {
				listener.onNoMoreMessage();
			}
			return !mConversationListeners.isEmpty();
		}

		@Override
		public boolean onItemUpdated() {
			for (IConversationListener listener : mConversationListeners) {
				listener.onItemUpdated();
			}
			return !mConversationListeners.isEmpty();
		}

		@Override
		public boolean onItemError(int errorCode) {
			for (IConversationListener listener : mConversationListeners) {
				listener.onItemError(errorCode);
			}
			return !mConversationListeners.isEmpty();
		}
	};

	/**
	 * The account must be non-null, since it supplies the context and contact manager; the message
	 * list is built for this model's id and type and gets mListener so its events reach
	 * conversation listeners.
	 */
	protected Conversation(WangXinAccount account, IConversationListListener listener, ConversationModel model, Context context) {
		mWxAccount = account;
		mWxContext = account.getWXContext();
		mContext = context;
		mConversationModel = model;
		mConversationListListener = listener;
		mContactManager = account.getContactManager();
		mMessagePresenter = new MessagePresenter();
		mMessageList = new MessageList(context, account, model.getConversationId(), model.getConversationType());
		mMessageList.addListener(mListener);
	}

	public ConversationModel getConversationModel() {
		return mConversationModel;
	}

	/**
	 * A temporary conversation is shown but not yet in the stored list.
	 */
	public void setTemp(boolean isTemp) {
		mIsTemp = isTemp;
	}

	public boolean isTemp() {
		return mIsTemp;
	}

	@Override
	public void addListener(IConversationListener l) {
		// Null and already-registered listeners are ignored, so a listener added twice still hears
		// each event once.
		if (l != null && !mConversationListeners.contains(l)) {
			mConversationListeners.add(l);
		}
	}

	@Override
	public void removeListener(IConversationListener l) {
		mConversationListeners.remove(l);
	}

	@Override
	public String getConversationId() {
		return mConversationModel.getConversationId();
	}

	@Override
	public ConversationType.WxConversationType getConversationType() {
		return mConversationModel.getConversationType();
	}

	@Override
	public String getConversationName() {
		// Resolved once: the model's name if non-empty, else the id; a model name of "" with id
		// "abc" gives "abc". Later name changes made directly on the model are not seen while the
		// cache is non-empty.
		if (TextUtils.isEmpty(mCvsName)) {
			mCvsName = TextUtils.isEmpty(mConversationModel.getConversationName())
					? getConversationId() : mConversationModel.getConversationName();
		}
		return mCvsName;
	}

	public void setConversationName(String name) {
		// Cache and model are changed together, then the conversation row is rewritten.
		mCvsName = name;
		mConversationModel.setConversationName(name);
		updateToDB();
	}

	public String getLatestAuthorName() {
		return mConversationModel.getLatestAuthorName();
	}

	public String getLatestAuthorId() {
		return mConversationModel.getLatestAuthorId();
	}

	@Override
	public long getLatestTime() {
		return mConversationModel.getLatestTime();
	}

	@Override
	public int getUnreadCount() {
		return mConversationModel.getUnreadCount();
	}

	@Override
	public int getUnreadContactCount() {
		return mConversationModel.getUnreadContactCount();
	}

	@Override
	public String getContent() {
		return mConversationModel.getContent();
	}

	@Override
	public String[] getContactLids() {
		return mConversationModel.getContactLids();
	}

	@Override
	public MessageList getMessageList() {
		return mMessageList;
	}

	@Override
	public String getExtraData() {
		return mConversationModel.getmExtendData();
	}

	@Override
	public boolean isTop() {
		return mConversationModel.isTop();
	}

	/**
	 * Puts the conversation on top (from now) or takes it off; the caller stores it.
	 */
	public void setTop(boolean isTop) {
		// For example, a server time of 1700000000123 stores 1700000000; 0 clears the top time,
		// and nothing is written to the database here.
		mConversationModel.setSetTopTime(isTop ? mWxContext.getServerTime() / 1000 : 0);
	}

	@Override
	public long getTopTime() {
		return mConversationModel.getSetTopTime();
	}

	@Override
	public void setMsgReadTimeStamp(long timeStamp) {
		mConversationModel.setMsgReadTimeStamp(timeStamp);
		updateToDB();
	}

	@Override
	public long getMsgReadTimeStamp() {
		return mConversationModel.getMsgReadTimeStamp();
	}

	@Override
	public boolean isP2PConversation() {
		return false;
	}

	@Override
	public List<IContact> getContacts() {
		List<IContact> contacts = new ArrayList<IContact>();
		String[] lids = getContactLids();
		// Null ids give an empty list, and ids the contact manager cannot resolve are skipped, so
		// the result can be shorter than the id array.
		if (lids != null) {
			for (String lid : lids) {
				IContact contact = mContactManager.getContact(lid);
				if (contact != null) {
					contacts.add(contact);
				}
			}
		}
		return contacts;
	}

	/**
	 * Loads the latest messages; the list returned fills as the load completes.
	 */
	public List<IMessage> getMessages(int size, IWxCallback callback) {
		// Offset 0 starts from the newest messages, sorted by time.
		mMessageList.loadMessage(size, 0, MessageType.SortType.time, callback);
		return mMessageList.getList();
	}

	/**
	 * Drops the messages in memory and loads the latest ones again.
	 */
	public List<IMessage> afreshGetMessages(int size, IWxCallback callback) {
		// Clearing first makes the reload start from an empty list rather than merging with what
		// was shown.
		mMessageList.clear();
		return getMessages(size, callback);
	}

	public boolean hasMoreMessage() {
		return true;
	}

	@Override
	public void loadMoreMessage(int offset, IWxCallback callback) {
		mMessageList.loadMoreMessage(offset, MessageType.SortType.time, callback);
	}

	@Override
	public void loadMoreSyncContactMsg(int offset, IWxCallback callback) {
		mMessageList.loadMoreMessage(offset, MessageType.SortType.time, callback, true);
	}

	@Override
	public void cancelLoadMessage(String conversationId, Object msgIds, IWxCallback callback) {
		mMessageList.cancelLoadMessage(conversationId, msgIds, callback);
	}

	@Override
	public void setSyncState(boolean bDoSync, IWxCallback callback) {
		mMessageList.setSyncState(bDoSync, callback);
	}

	@Override
	public void setTribleUnBlockedState(boolean bUnBlockedState) {
		mMessageList.setIsTribeUnBlocked(bUnBlockedState);
	}

	@Override
	public void addMessage(IMessage msg) {
		// Passing true stores the message as well, unlike the trade focus card below.
		mMessageList.addMessage(msg, true);
	}

	@Override
	public void removeMessage(IMessage msg) {
		// Only the list changes; unlike delMessage(IMessage), the conversation's preview content
		// is left as it is.
		mMessageList.delMessage(msg, false);
	}

	@Override
	public void insertMessage(Message msg) {
		// The id is set before adding so the stored row belongs to this conversation; the preview
		// is only refreshed when the list accepts the message.
		msg.setConversationId(getConversationId());
		if (mMessageList.addMessage(msg, true)) {
			updateLatest(msg);
		}
	}

	/**
	 * Shown in the list only; the trade focus card is not stored.
	 */
	@Override
	public void insertTradeFocusMessage(Message msg) {
		msg.setConversationId(getConversationId());
		mMessageList.addMessage(msg, false);
	}

	@Override
	public void updateMessage(Message msg) {
		updateMessage(msg, false);
	}

	@Override
	public void updateMessage(Message msg, boolean scrollEnable) {
		// The row is written before listeners hear of it; scrollEnable picks onItemComing, as for
		// a new arrival, otherwise onItemChanged.
		updateToDB(msg);
		for (IConversationListener listener : mConversationListeners) {
			if (scrollEnable) {
				listener.onItemComing();
			} else {
				listener.onItemChanged();
			}
		}
	}

	/**
	 * Puts a message back to not sent, so that it can be sent again.
	 */
	@Override
	public void resetMessage(IMessage msg) {
		// Only Message instances have a row to update; other IMessage types change in memory only.
		msg.setHasSend(MessageType.SendState.init);
		if (msg instanceof Message) {
			updateToDB((Message) msg);
		}
		mListener.onItemChanged();
	}

	@Override
	public void delMessage() {
		// Empties the list and resets the preview to "" and the unread count to 0 before storing
		// the row.
		mMessageList.removeAll();
		mConversationModel.setContent("");
		mConversationModel.setUnReadCount(0);
		updateToDB();
	}

	@Override
	public void delMessage(IMessage msg) {
		// The preview is rewritten only when the returned message differs from the deleted one; a
		// null result empties the preview.
		IMessage latest = mMessageList.delMessage(msg, true);
		if (latest != msg) {
			mConversationModel.setContent(latest == null ? "" : latest.getContent());
			updateToDB();
		}
	}

	/**
	 * Adds the message to the list and stores it; the subclass then sends it.
	 */
	@Override
	public void sendMessage(IMessage msg, IWxCallback callback) {
		// Stamping comes first so the state, the stored row and the latest content all see the
		// final id, author and time.
		initMessage(msg);
		msg.setHasSend(MessageType.SendState.sending);
		// When the list does not accept the message, its existing row is updated instead, so the
		// sending state still reaches the database.
		if (!mMessageList.addMessage(msg, true) && msg instanceof Message) {
			updateToDB((Message) msg);
		}
		// Runs in both cases, which also tells the conversation list through notifyListChanged.
		if (msg instanceof Message) {
			updateLatest((Message) msg);
		}
	}

	/**
	 * Fills in what a message needs before it is sent: id, author, conversation and time.
	 */
	protected void initMessage(IMessage msg) {
		if (!(msg instanceof Message)) {
			return;
		}
		Message message = (Message) msg;
		// An id of 0 counts as unset and gets a fresh one; an existing id is kept, so a resend
		// matches the same row.
		if (message.getMsgId() == 0) {
			message.setMsgId(WXUtil.getUUID());
		}
		// Author and conversation are always overwritten with this account and conversation,
		// whatever the caller set.
		message.setAuthorId(mWxAccount.getLid());
		message.setAuthorName(mWxAccount.getShowName());
		message.setConversationId(getConversationId());
		// Seconds, the same unit as the top time.
		message.setTime(mWxContext.getServerTime() / 1000);
	}

	@Override
	public void sendSyncContactMessage(IWxCallback callback) {
		if (callback != null) {
			// With a null callback the request is dropped with no signal at all.
			callback.onError(SEND_MSG_INVALID, "sync contact message is only for p2p conversations");
		}
	}

	@Override
	public Message getLatestUnreadAtMsg() {
		// Integer.MAX_VALUE means no limit; the list is oldest first, so its last element is the
		// newest unread @ message among those in memory.
		List<Message> unread = getUnreadAtMessages(mWxAccount.getLid(), Integer.MAX_VALUE);
		return unread.isEmpty() ? null : unread.get(unread.size() - 1);
	}

	@Override
	public long getLatestUnreadAtMsgId() {
		Message message = getLatestUnreadAtMsg();
		// 0 when there is none, the same value initMessage treats as an unset id.
		return message == null ? 0 : message.getMsgId();
	}

	@Override
	public boolean hasUnreadAtMsg() {
		return getLatestUnreadAtMsg() != null;
	}

	@Override
	public List<Message> getAtMsgInConversation(Conversation conversation, String userId, int size) {
		// Reads from the conversation passed in, not from this one.
		return conversation.getUnreadAtMessages(userId, size);
	}

	@Override
	public void updateAtMsgInConversationRead(Conversation conversation, String userId) {
		// Each message is marked and stored one at a time; no listener is notified.
		for (Message message : conversation.getUnreadAtMessages(userId, Integer.MAX_VALUE)) {
			conversation.updateAtMsgRead(message, userId);
		}
	}

	@Override
	public void updateAtMsgRead(Message message, String userId) {
		message.setAtMsgHasRead(true);
		updateToDB(message);
	}

	/**
	 * At acknowledgements belong to tribe conversations.
	 */
	@Override
	public void sendAtMsgReadAck(Message message, IWxCallback callback) {
		if (callback != null) {
			callback.onError(SEND_MSG_INVALID, "no at message in this conversation");
		}
	}

	@Override
	public void sendAtMsgReadAckBatch(List<Message> messageList, IWxCallback callback) {
		if (callback != null) {
			callback.onError(SEND_MSG_INVALID, "no at message in this conversation");
		}
	}

	/**
	 * The unread @ messages in memory that others sent, oldest first, at most size of them.
	 */
	private List<Message> getUnreadAtMessages(String userId, int size) {
		List<Message> result = new ArrayList<Message>();
		// Walks a copy, so the message list can change while this loop runs.
		for (IMessage msg : new ArrayList<IMessage>(mMessageList.getList())) {
			// Checked before each item, so the result never exceeds size and a size of 0 returns
			// an empty list.
			if (result.size() >= size) {
				break;
			}
			if (msg instanceof Message) {
				Message message = (Message) msg;
				// With atFlag 1, unread, author "b" and userId "a", the message is kept; the
				// user's own @ messages are never included.
				if (message.getAtFlag() > 0 && !message.isAtMsgHasRead()
						&& !TextUtils.equals(message.getAuthorId(), userId)) {
					result.add(message);
				}
			}
		}
		return result;
	}

	/**
	 * Stores a pushed message and, when asked, moves the conversation up in the list.
	 */
	protected void onPushMessage(Message msg, boolean toUpdateUI) {
		// With toUpdateUI the list listener stores and re-sorts the conversation; otherwise only
		// the row is written.
		mMessageList.onPushMessage(getConversationId(), msg);
		if (toUpdateUI) {
			notifyListChanged();
		} else {
			updateToDB();
		}
	}

	/**
	 * Stores pushed messages. unreadAdd is added to the unread count; a timeStamp of 0 or more
	 * becomes the latest time.
	 */
	protected void onPushMessage(List<IMsg> msgs, int unreadAdd, int timeStamp, boolean toUpdateUI) {
		mMessageList.onPushMessage(getConversationId(), msgs);
		// Zero or negative counts leave the unread count alone; a count of 3 with unreadAdd 2
		// becomes 5.
		if (unreadAdd > 0) {
			mConversationModel.setUnReadCount(mConversationModel.getUnreadCount() + unreadAdd);
		}
		// A negative value such as -1 keeps the current time.
		if (timeStamp >= 0) {
			mConversationModel.setMessageTime(timeStamp);
		}
		if (toUpdateUI) {
			notifyListChanged();
		} else {
			updateToDB();
		}
	}

	/**
	 * Makes a plugin notice the conversation's latest content.
	 */
	protected void updateConversation(PluginNotifyMessage msg, boolean notifyListener) {
		// Same four fields as updateLatest, but the caller may skip the list notification and just
		// store the row.
		mConversationModel.setContent(msg.getContent());
		mConversationModel.setMessageTime(msg.getTime());
		mConversationModel.setLatestAuthorId(msg.getAuthorId());
		mConversationModel.setLatestAuthorName(msg.getAuthorName());
		if (notifyListener) {
			notifyListChanged();
		} else {
			updateToDB();
		}
	}

	private void updateLatest(Message msg) {
		mConversationModel.setContent(msg.getContent());
		mConversationModel.setMessageTime(msg.getTime());
		mConversationModel.setLatestAuthorId(msg.getAuthorId());
		mConversationModel.setLatestAuthorName(msg.getAuthorName());
		// Always notifies, so every accepted insert and every send moves the conversation in the
		// list.
		notifyListChanged();
	}

	/**
	 * Lets the conversation list store and re-sort this conversation.
	 */
	protected void notifyListChanged() {
		// Without a list listener the row is written directly, so model changes are stored either
		// way.
		if (mConversationListListener != null) {
			mConversationListListener.onSelfAdded(this);
		} else {
			updateToDB();
		}
	}

	public void insertToDB() {
		// Creates the row; updateToDB only changes a row already matching this conversation id
		// under the account lid.
		DataBaseUtils.insertValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(), mConversationModel);
	}

	public void updateToDB() {
		DataBaseUtils.updateValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(), CONVERSATION_SELECTION, new String[]{getConversationId()}, mConversationModel);
	}

	public void deleletFromDB() {
		// Removes only the conversation row; message rows are untouched here.
		DataBaseUtils.deleteValue(mContext, WXConversationsConstract.Conversations.CONTENT_URI,
				mWxAccount.getLid(), CONVERSATION_SELECTION, new String[]{getConversationId()});
	}

	public void updateToDB(Message msg) {
		// If no row matches all three keys nothing is written; the message's own values replace
		// the stored ones.
		DataBaseUtils.updateValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mWxAccount.getLid(),
				MESSAGE_SELECTION, new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(),
						msg.getConversationId()}, msg.getContentValues());
	}

	/**
	 * Updates a tribe system message whose stored sub type is still originalMsgType.
	 */
	protected void updateTribeSysMsgToDB(SystemMessage msg, int originalMsgType) {
		// The original type is appended as a fourth argument after the three message keys,
		// matching the extra mimeType condition.
		DataBaseUtils.updateValue(mContext, WXMessagesConstract.Messages.CONTENT_URI, mWxAccount.getLid(),
				MESSAGE_SELECTION + " and mimeType=?", new String[]{String.valueOf(msg.getMsgId()), msg.getAuthorId(),
						msg.getConversationId(), String.valueOf(originalMsgType)}, msg.getContentValues());
	}

	/**
	 * Hands the send result on to the caller and keeps the message's send state and row up to date.
	 */
	public class SendMsgCallback implements IWxCallback {
		protected IMessage msg;
		private final IWxCallback mCallback;

		/**
		 * callback may be null; the send state and row are still kept up to date.
		 */
		protected SendMsgCallback(IMessage msg, IWxCallback callback) {
			this.msg = msg;
			mCallback = callback;
		}

		@Override
		public void onSuccess(Object... result) {
			// State and row are written before listeners and the caller hear the result, so they
			// read the final state.
			msg.setHasSend(MessageType.SendState.sended);
			if (msg instanceof Message) {
				updateToDB((Message) msg);
			}
			mListener.onItemChanged();
			if (mCallback != null) {
				mCallback.onSuccess(result);
			}
		}

		@Override
		public void onError(int code, String info) {
			// The failed state is stored so the message shows as failed; resetMessage can later
			// set it back to init for another send.
			msg.setHasSend(MessageType.SendState.failed);
			if (msg instanceof Message) {
				updateToDB((Message) msg);
			}
			mListener.onItemChanged();
			if (mCallback != null) {
				mCallback.onError(code, info);
			}
		}

		@Override
		public void onProgress(int progress) {
			// Progress is only forwarded; the send state is not touched.
			if (mCallback != null) {
				mCallback.onProgress(progress);
			}
		}
	}
}
