/*
 * Tribe version of a conversation: messages go out through the tribe chunk send, a tribe quit is
 * passed to the listeners that handle tribes, and the base class's unread @ state is overlaid by
 * values pushed in through the three setters. The overlay wins only while mHasUnreadAtMsg is true
 * and its own value is set; otherwise each getter falls back to super. Marking the stored @
 * message read through updateAtMsgRead clears all three fields together.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;

/**
 * Conversation with a tribe. It keeps the latest unread @ message reported for it.
 */
public class TribeConversation extends Conversation implements ITribeConversation {

	/**
	 * Only kept when the value given is a Message; anything else leaves it null, so the getter
	 * falls back to super.
	 */
	private Message mLatestUnreadAtMsg;
	/**
	 * Zero means unset: the getter then uses the base class's id.
	 */
	private long mLatestUnreadAtMsgId;
	/**
	 * Gate for both overlay fields; while false, both getters ignore them.
	 */
	private boolean mHasUnreadAtMsg;

	public TribeConversation(WangXinAccount account, IConversationListListener listener, ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
	}

	@Override
	public long getTribeId() {
		return mConversationModel.getTribeId();
	}

	@Override
	public boolean isTribeBlocked() {
		// A tribe that the tribe manager does not know counts as not blocked.
		ITribe tribe = mWxAccount.getTribeManager().getSingleTribe(getTribeId());
		return tribe != null && tribe.isBlocked();
	}

	@Override
	public void sendMessage(IMessage msg, IWxCallback callback) {
		// The base send runs first; the tribe send then reports back through a SendMsgCallback
		// that wraps the caller's callback.
		super.sendMessage(msg, callback);
		mMessagePresenter.sendTribeChunkMessage(mWxContext, getTribeId(), msg, new SendMsgCallback(msg, callback));
	}

	/**
	 * Tribes show no input state.
	 */
	@Override
	public void sendInputStatus(WXType.WXInpuState state) {
	}

	@Override
	public void setLatestUnreadAtMessage(YWMessage message) {
		mLatestUnreadAtMsg = message instanceof Message ? (Message) message : null;
	}

	@Override
	public void setLatestUnreadAtMsgId(long msgId) {
		mLatestUnreadAtMsgId = msgId;
	}

	@Override
	public void setHasUnreadAtMsg(boolean hasUnreadAtMsg) {
		mHasUnreadAtMsg = hasUnreadAtMsg;
	}

	@Override
	public boolean onQuiteTribe(String reason) {
		boolean shown = false;
		// Only listeners that also implement ITribeConversationListener hear about the quit; the
		// result is true when at least one did, and false with no listeners.
		for (IConversationListener listener : mConversationListeners) {
			if (listener instanceof ITribeConversationListener) {
				((ITribeConversationListener) listener).onTribeQuit(reason);
				shown = true;
			}
		}
		return shown;
	}

	@Override
	public Message getLatestUnreadAtMsg() {
		// For example, with the flag set but no message stored, the base class's message is
		// returned.
		return mHasUnreadAtMsg && mLatestUnreadAtMsg != null ? mLatestUnreadAtMsg : super.getLatestUnreadAtMsg();
	}

	@Override
	public long getLatestUnreadAtMsgId() {
		return mHasUnreadAtMsg && mLatestUnreadAtMsgId != 0 ? mLatestUnreadAtMsgId : super.getLatestUnreadAtMsgId();
	}

	@Override
	public boolean hasUnreadAtMsg() {
		// True if either this overlay or the base class has an unread @ message.
		return mHasUnreadAtMsg || super.hasUnreadAtMsg();
	}

	@Override
	public void updateAtMsgRead(Message message, String userId) {
		super.updateAtMsgRead(message, userId);
		// Compared by identity, so only the very object stored by the setter clears the overlay;
		// an equal copy leaves it in place.
		if (mLatestUnreadAtMsg == message) {
			mHasUnreadAtMsg = false;
			mLatestUnreadAtMsg = null;
			mLatestUnreadAtMsgId = 0;
		}
	}
}
