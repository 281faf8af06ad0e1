/*
 * Handles contact-request system messages. Accept and reject answer the request through the
 * contact manager, and the shared callback wrapper flags the request message as accepted or
 * ignored, stores it, and passes the outcome to the caller through the inherited handler. Input
 * status is never sent for this conversation.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;

public class ContactSysConversation extends Conversation implements
		IContactSysConversation {

	protected ContactSysConversation(WangXinAccount account,
			IConversation.IConversationListListener listener, ConversationModel model,
			Context context) {
		super(account, listener, model, context);
	}

	@Override
	public void accept(IMessage msg, IWxCallback result) {
		// Messages that are not Message instances are ignored, and the callback is never called.
		if (msg instanceof Message) {
			Message message = (Message) msg;
			mContactManager.ackAddContact(
					mContactManager.getContact(message.getAuthorId()), null,
					true, new MyPresentResult(message, result, false));
		}
	}

	@Override
	public void reject(IMessage msg, IWxCallback result) {
		if (msg instanceof Message) {
			Message message = (Message) msg;
			// This is the same call as accept but with false, and the wrapper is told to mark the
			// message as ignored.
			mContactManager.ackAddContact(
					mContactManager.getContact(message.getAuthorId()), null,
					false, new MyPresentResult(message, result, true));
		}
	}

	/**
	 * Wraps the caller's callback so every outcome reaches it through handler.post; the caller's
	 * callback may be null.
	 */
	private class MyPresentResult implements IWxCallback {
		private Message mMsg;
		private IWxCallback mResult;
		private boolean isIgnore;

		private MyPresentResult(Message msg, IWxCallback result, boolean ignore) {
			mMsg = msg;
			mResult = result;
			isIgnore = ignore;
		}

		@Override
		public void onSuccess(final Object... result) {
			// The message is marked and saved only when success carries no values; otherwise the
			// caller is still notified and the message is unchanged. Example: subtype 0x01 becomes
			// 0x41 after a reject, or 0x11 after an accept.
			if (result == null || result.length == 0) {
				// mark the request message as ignored (0x40) or accepted (0x10)
				if (isIgnore) {
					mMsg.setSubType(mMsg.getSubType()
							| 0x40);
				} else {
					mMsg.setSubType(mMsg.getSubType()
							| 0x10);
				}
				updateToDB(mMsg);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mResult != null) {
						mResult.onSuccess(result);
					}
				}
			});
		}

		@Override
		public void onError(final int code, final String info) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mResult != null) {
						mResult.onError(code, info);
					}
				}
			});
		}

		@Override
		public void onProgress(final int progress) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(mResult != null){
						mResult.onProgress(progress);
					}
				}
			});
		}
	}

	/**
	 * 没有InputState
	 */
	@Override
	public void sendInputStatus(WXType.WXInpuState state) {
		//不用sendInputState
	}
}
