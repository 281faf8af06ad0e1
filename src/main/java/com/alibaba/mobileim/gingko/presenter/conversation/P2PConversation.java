/*
 * Runs a one-to-one chat. It takes the peer id from the conversation model and refuses sends for
 * messages already marked sent, for missing or blocked contacts and for certain location values.
 * Other messages go to the message presenter, with a callback that tells the peer typing stopped
 * once upload progress begins. Typing notices from the peer show in the message list and are
 * cleared by an explicit stop or by a 30-second timer on the shared handler. The display name is
 * cached in mCvsName and rebuilt lazily; a contact-list listener registered on the handler empties
 * it on every contact change.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class P2PConversation extends Conversation implements IP2PConversation{
	/**
	 * Peer id, copied from the conversation id at construction and replaceable through
	 * setTargetId.
	 */
	protected String mTargetId;
	public P2PConversation(WangXinAccount account,IConversationListListener listener, ConversationModel conversationModel,Context context) {
		super(account,listener,conversationModel,context);
		mTargetId = conversationModel.getConversationId();
		// Registration runs later on the handler, not inside the constructor. Only onChange does
		// anything: clearing the cached name makes getConversationName fetch the contact's current
		// show name on its next call.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mContactManager.registerContactsListener(new IContactListListener() {					
					
					@Override
					public void onNewContact(IWxContact[] contactlist) {						
					}					
					
					@Override
					public void onDeleteContact(String[] users) {						
					}
					
					@Override
					public void onChange(int changeType) {							
						mCvsName = "";
					}
				});		
			}
		});
		
	}
	
	@Override
	public void sendSyncContactMessage(IWxCallback callback) {
		// An empty text body is the carrier. It is sent only when the factory returns a concrete
		// Message; otherwise nothing happens and the callback is never called.
		IMessage msg = MessageFactory.createTextMessage("");
		if(msg instanceof Message) {			
			initMessage(msg);
			String targetId = checkTargetId(mTargetId);				
			mMessagePresenter.sendSyncContactMessage(mWxContext,targetId ,msg, callback);
		}
	}
	
	@Override
	public void sendMessage(IMessage msg, IWxCallback callback) {
		// Error 100 means the message is already marked sent, and error 101 means the peer is not
		// a known contact or is blocked. Both return before the base class sees the message.
		if(msg.getHasSend() == MessageType.SendState.sended) {
			if(callback != null) {
				callback.onError(100, "");
			}
			return;
		}else {	
			IWxContact contact = mContactManager.getContact(mConversationModel.getConversationId());
			if(contact==null || contact.isBlocked()) {
				if(callback!=null) {
					callback.onError(101,"");
				}
				return;
			}
		}
		super.sendMessage(msg, callback);
		// This check runs after super.sendMessage. A latitude or longitude of exactly 1000.0
		// reports error 103 and stops. Exactly 2000.0 also reports 103, but first resets the send
		// state to init and persists the message.
		if(msg.getSubType() == 8){//位置消息
			Message loc=(Message) msg;
			if(loc.getLatitude()==1000.0 || loc.getLongitude()==1000.0){
				if(callback != null)callback.onError(103, "");
				return;
			}else if(loc.getLatitude()==2000.0 || loc.getLongitude()==2000.0){
				if(callback != null)callback.onError(103, "");
				loc.setHasSend(MessageType.SendState.init);
				updateToDB((Message)msg);
				return;
			}
		}else if(msg.getSubType() == -4){
			return;
		}
		// The state is reset and persisted, and the callback is notified when present. In DEBUG the method
		// then throws.
		if(TextUtils.isEmpty(mTargetId)) {
			msg.setHasSend(MessageType.SendState.init);
			if(callback != null){
				callback.onError(103, "");
			}
			updateToDB((Message)msg);
			if(IMChannel.DEBUG)
				throw new WXRuntimeException("mTarget id is empty");	
		}else{
			String targetId = checkTargetId(mTargetId);			
			// P2PSendMsgCallback wraps the caller's callback so the first progress report also
			// triggers the stop-typing notice.
			mMessagePresenter.sendP2PChunkMessage(mWxContext,targetId, msg, new P2PSendMsgCallback(msg, callback));
		}
	}
	
   @Override
   public void sendInputStatus(WXType.WXInpuState state) {
		SocketChannel.getInstance().sendP2PInputStatus(mWxContext, null, state, checkTargetId(mTargetId),
				10);
   }
	
    /**
     * Empty ids, and ids accepted as P2P or CN public accounts, come back unchanged. Any other id
     * throws in DEBUG; otherwise it is logged as a UT event and returned with the prefix from
     * AccountUtils.addCnhHupanPrefix.
     */
    private String checkTargetId(String targetId) {
    	if(!TextUtils.isEmpty(targetId) && !AccountUtils.isSupportP2PImAccount(targetId) && !AccountUtils.isCnPublicUserId(targetId)) {
			if(IMChannel.DEBUG) 
				throw new WXRuntimeException("incorrect conversationId");	
			UTWrapper.commitUTEvent(2, "P2PConversation", "userid:"+targetId);
			targetId = AccountUtils.addCnhHupanPrefix(targetId);
		}
		return targetId;
	}
	
	@Override
	public String getLatestAuthorName(){
		return mConversationModel.getLatestAuthorName();
	}
	
	@Override
	public String getLatestAuthorId() {
		return mConversationModel.getLatestAuthorId();
	}
	
	@Override
	public String getConversationName() {
		// Prefers the contact's show name and falls back to the short form of the conversation id.
		// The result stays cached until a contact change clears it.
		if(TextUtils.isEmpty(mCvsName)) {
			IWxContact contact = mContactManager.getContact(mConversationModel.getConversationId());
			if(contact != null)
				mCvsName = contact.getShowName();
			else 
				mCvsName = AccountUtils.getShortUserID(mConversationModel.getConversationId());
		}
		return mCvsName;
	}
	
	protected void setTargetId(String targetId) {
		mTargetId = targetId;
	}
	
	private static final int clearInputStatusInterval = 30000;
	/**
	 * Fires 30000 ms after the last non-zero typing notice. It hides the indicator and sends state
	 * 0 to each listener, the same as an explicit stop.
	 */
	private Runnable clearInputStatus = new Runnable() {

		@Override
		public void run() {
			mMessageList.stopInputStatus();
			for (IConversationListener listener : mConversationListeners) {
				listener.onInputStatus((byte) 0);
			}
		}
	};
	
	/**
	 * 显示或清除输入状态
	 * @param state 0：停止输入
	 */
	protected void onInputStatus(byte state, String contactId){
		if(state==0){
			// Removing the pending clear first keeps at most one timer queued. Each non-zero
			// notice restarts the window: notices at 0 s and 20 s clear at 50 s.
			handler.removeCallbacks(clearInputStatus);
			mMessageList.stopInputStatus();
		}else{
			IWxContact contact = mContactManager.getContact(contactId);
			mMessageList.showInputStatus(contact);
			handler.removeCallbacks(clearInputStatus);
			handler.postDelayed(clearInputStatus, clearInputStatusInterval);
		}
		// Listeners receive the raw state in both branches.
		for(IConversationListener listener : mConversationListeners){
			listener.onInputStatus(state);
		}
	}
	
	private class P2PSendMsgCallback extends SendMsgCallback {
		/**
		 * Set on the first progress report, so the stop-typing notice goes out at most once per
		 * send.
		 */
		private boolean isStopSend;
		protected P2PSendMsgCallback(IMessage msg, IWxCallback listener) {
			super(msg, listener);
		}
		
		@Override
		public void onProgress(int progress){
			if(!isStopSend){
				// Only subtypes 1, 2 and 4 send the notice, but the flag is set for every subtype.
				if(msg.getSubType()==2 || msg.getSubType()==1 || msg.getSubType()==4){
					sendInputStatus(WXType.WXInpuState.inputStop);
				}
				isStopSend=true;
			}
			super.onProgress(progress);
		}
	}
	
	@Override
	public boolean isP2PConversation() {
		return mConversationModel.getConversationType() == ConversationType.WxConversationType.P2P ;
	}
}
