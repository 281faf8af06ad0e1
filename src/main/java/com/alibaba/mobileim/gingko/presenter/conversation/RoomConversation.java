/*
 * Handles a group-chat conversation on top of the base Conversation. It sends messages through the
 * room chunk path, builds a display name from the member list, and asks the socket channel to
 * invite users or to leave the room. The member ids and member time live in the shared
 * ConversationModel. Invite responses, single join or leave events and full member snapshots each
 * rewrite those ids, then notify room listeners. Socket results are re-posted through the
 * inherited handler field, and every invite or exit path ends by posting progress 100 to the
 * caller.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspExitroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspInviteroom;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomUserInfo;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactListListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomConversation extends Conversation implements IRoomConversation {

	/**
	 * Registration is posted to the main looper rather than done inline, so it runs after
	 * construction, on the main thread. Its onChange clears the cached name so getConversationName
	 * rebuilds it from current contact names.
	 */
	protected RoomConversation(WangXinAccount wxAccount, IConversationListListener mConversationListListener,
			ConversationModel mConversationModel,Context context) {
		super(wxAccount,mConversationListListener, mConversationModel,context);
		
		Handler maHandler = new Handler(Looper.getMainLooper());
		maHandler.post(new Runnable() {
			@Override
			public void run() {
				mContactManager.registerContactsListener(new IContactListListener() {
					
					@Override
					public void onNewContact(IWxContact[] lwxContact) {
						
					}
					

					@Override
					public void onDeleteContact(String[] arg0) {
					}
					
					@Override
					public void onChange(int arg0) {
						// An empty string is enough, since getConversationName tests the cache
						// with TextUtils.isEmpty.
						mCvsName="";
					}
				});
			}
		});
	}
	
	
	/**
	 * Left empty, so group chats send no input state.
	 */
	@Override
	public void sendInputStatus(WXType.WXInpuState inputState) {
		//群聊不实现	
	}
	
	@Override
	public void sendMessage(IMessage message, final IWxCallback callback) {
		// A message already marked sended is rejected with code 100 and not resent. The return
		// runs even when callback is null, whatever the indentation suggests.
		if(message.getHasSend() == MessageType.SendState.sended){
			if(callback !=null)
				callback.onError(100, "");
				return;
		}
		
		// The base class send runs before the subtype checks below, so its effects happen even
		// when those checks then stop the room send.
		super.sendMessage(message, callback);
		
		// For subtype 8, a latitude or longitude of exactly 1000.0 stops with error 103 and leaves
		// the message untouched. A value of 2000.0 also reports 103, but resets the send state to
		// init and saves it, so the sended check above will not block a later send.
		if (message.getSubType() == 8) {
			Message lMessage = (Message) message;
			if (lMessage.getLatitude() == 1000.0
					|| lMessage.getLongitude() == 1000.0) {
				if(callback !=null)
					callback.onError(103, "");
				return;
			} else if (lMessage.getLatitude() == 2000.0
					|| lMessage.getLongitude() == 2000.0) {
				if(callback !=null)
					callback.onError(103, "");
				lMessage.setHasSend(MessageType.SendState.init);
				updateToDB((Message)message);
				return;
			}
		}

		// Every other message goes out by the room chunk path, with SendMsgCallback wrapping the
		// caller's callback.
		mMessagePresenter.sendRoomChunkMessage(mWxContext, mConversationModel.getConversationId(), message,new SendMsgCallback(message,callback));
	}
	
	@Override
	public String getConversationName() {
		// Lookup order: stored model name, then cached mCvsName, then up to MAX_SHOW_NAME_COUNT
		// member names joined by commas. With null lids it falls back to the base class name.
		String name = "";
		
		if (!TextUtils.isEmpty(mConversationModel.getConversationName())) {
			return mConversationModel.getConversationName();
		}
		
		if (!TextUtils.isEmpty(mCvsName)) {
			return mCvsName;
		}

		String[] contactLids=mConversationModel.getContactLids();
		if(contactLids==null)
			return super.getConversationName();
			
		StringBuilder nameBuilder=new StringBuilder();
		boolean isFirst = true;
		int contactLids_len = contactLids.length;
		// Stops at six entries. With 9 members, only the first 6 names appear and the rest are
		// dropped without any marker.
		for (int i = 0; i < contactLids_len && i < MAX_SHOW_NAME_COUNT; i++) {
			IContact contact = mContactManager.getContact(contactLids[i]);
			if (isFirst) {
				isFirst = false;
			} else {
				nameBuilder.append(",");
			}
			// Unknown contacts are shown by their short user id. For lids [a, b] where only a is a
			// contact, the result is "A's show name,short id of b".
			nameBuilder.append(contact != null ? contact.getShowName() : AccountUtils.getShortUserID(contactLids[i]));
		}
		// Cached until the contact listener clears it, so later calls skip the contact lookups.
		mCvsName=nameBuilder.toString();
		name=mCvsName;
		return name;
	}
	
	/**
	 * Nonzero invite retcode that the handler below still reports as success.
	 */
	private static final int ROOM_ADD_NONE = 8;
	@Override
    public void inviteUsersToRoom(final List<String> contactIds, final IWxCallback result) {
        SocketChannel.getInstance().inviteCnt2JoinInRoom(mWxContext, new IWxCallback() {

            @Override
            public void onError(int code, String info) {
                // Errors never reach result.onError; the caller only sees final progress 100.
                onCancel();
            }

            @Override
            public void onProgress(int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            result.onProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(Object... arg) {
                // A response without exactly one argument falls through to onCancel, with neither
                // success nor error reported.
                if (arg != null && arg.length == 1) {
                    MpcsRspInviteroom response = (MpcsRspInviteroom) arg[0];
                    if (response != null && response.getRetcode() != 0) {
                    	// A nonzero retcode equal to ROOM_ADD_NONE still reports success with the
                    	// conversation id; any other nonzero retcode reports an error. Every nonzero
                    	// retcode posts the final progress 100 and returns here.
                    	if(response.getRetcode() == ROOM_ADD_NONE) {
                        	handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null)
                                    result.onSuccess(mConversationModel.getConversationId());
                            }});
                    	} else {
                    		final int retcode = response.getRetcode();
                    		handler.post(new Runnable() {
                    			@Override
                    			public void run() {
                    				if (result != null)
                    					result.onError(retcode, "");
                    			}});
                    	}
                    	onCancel();
                    	return;
                    }
                    // On retcode 0, the returned users are merged into the current member ids,
                    // keeping existing order and appending each new id once. Members [a, b] with
                    // response [b, c] give [a, b, c].
                    if (response != null) {
                        ArrayList<RoomUserInfo> lRoomUserInfoList = response.getUserIds();
                        // An empty or null user list reports no success, only progress 100.
                        if (lRoomUserInfoList != null && lRoomUserInfoList.size() > 0) {
                            String[] contactLids = mConversationModel.getContactLids();
                            List<String> userIDList = new ArrayList<String>();
                            if (contactLids != null && contactLids.length > 0) {
                                userIDList.addAll(Arrays.asList(contactLids));
                            }
                            int count = lRoomUserInfoList.size();
                            for (int i = 0; i < count; i++) {
                                if (!userIDList.contains(lRoomUserInfoList.get(i).getUserId())) {
                                    userIDList.add(lRoomUserInfoList.get(i).getUserId());
                                }
                            }
                            String[] copy_array = new String[userIDList.size()];
                            mConversationModel.setUserIds(userIDList.toArray(copy_array));
                            // Member time comes from the response, and the model is saved before
                            // success is posted.
                            mConversationModel.setMemberTime(response.getMemberTimes());
                            updateToDB();
                            
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null)
                                        result.onSuccess(mConversationModel.getConversationId());
                                }
                            });
                        }
                    }
                }
                onCancel();
            }

            // Not an interface override. Each outcome calls it last, so progress 100 is posted
            // after any success or error queued on that path.
            public void onCancel() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            result.onProgress(100);;
                    }
                });
            }
        }, mConversationModel.getConversationId(), getRoomUserList(contactIds), 10);
    }
	
	/**
	 * Builds the invite entries one per id, in the given order. A nickname is set only for known
	 * contacts. contactIds must be non-null for the for-each loop.
	 */
	private ArrayList<RoomUserInfo> getRoomUserList(List<String> contactIds) {
		ArrayList<RoomUserInfo> roomUserInfoList = new ArrayList<RoomUserInfo>();
        for (String lContactId : contactIds) {
            RoomUserInfo userInfo = new RoomUserInfo();
            userInfo.setUserId(lContactId);
            IContact contact = mContactManager.getContact(lContactId);
            if (contact != null) {
                userInfo.setNickName(contact.getShowName());
            }
            roomUserInfoList.add(userInfo);
        }
        
        return roomUserInfoList;
	}
	
	@Override
	public void quitRoomConversation(final IWxCallback result) {
	    SocketChannel.getInstance().exitRoom(mWxContext, new IWxCallback() {

            @Override
            public void onError(int code, String info) {
                // As with invite, errors give only progress 100 and no onError.
                onCancel();
            }

            @Override
            public void onProgress(int progress) {
                handler.post(new Runnable () {
                    @Override
                    public void run() {
                        if (result != null)
                            result.onProgress(progress);
                    }
                });
            }

            @Override
            public void onSuccess(final Object... results) {
                // Only a single result with retcode 0 counts as leaving. The list listener is told
                // this conversation removed itself, then the raw results go to the caller.
                if (results != null && results.length == 1) {
                    MpcsRspExitroom response = (MpcsRspExitroom) results[0];
                    if (response != null && response.getRetcode() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mConversationListListener.onSelfRemoved(RoomConversation.this);
                                if (result != null)
                                    result.onSuccess(results);
                            }
                        });
                        onCancel();
                        return;
                    }
                }
                // Any other outcome, including a null response or nonzero retcode, reports error
                // code 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            result.onError(1, "");
                    }
                });
                onCancel();
            }

            public void onCancel() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            result.onProgress(100);
                    }
                });
            }
        }, mConversationModel.getConversationId(), 10);
	}
	
	private static final String TAG = "RoomConversation";
	/**
	 * Applies one join (state 0, with inviter) or leave event. It skips a join for an id already
	 * present, a state 1 leave for an absent id, and any event when the member list is null.
	 * Otherwise it adds a notice message and rewrites the members.
	 */
	protected void onRoomMemberChange(String userId,String id, String inviterId, byte state,long memberTime, boolean toUpdateUI){
		String roomId = getConversationId();
		String[] userIds=getContactLids();
		if(userIds==null)
			return;
		boolean isIn = false;
		for(String str:userIds){
			// id must be non-null, since equals is called on it.
			if(id.equals(str)){
				isIn = true;
				break;
			}
		}
		WxLog.d(TAG, "room member change type:"+state + "id: " + id + "roomId" + roomId);
		if((state == 0 && isIn) || (state == 1 && !isIn)){
			WxLog.i(TAG, "room member already in or room member already moved");
			return;
		}
		
		Message message = new Message();
		message.setMsgId(WXUtil.getUUID());
		// Stored as server time divided by 1000, the same scale getMessage uses.
		message.setTime(mWxContext.getServerTime()/1000);
		// This variable first holds the affected member's contact and is reused for the inviter in
		// the join branch.
		IContact inviterContact = mContactManager.getContact(id);
        String name = inviterContact != null ? inviterContact.getShowName() : AccountUtils.getShortUserID(id);
        
        if (state == 0) {
        	inviterContact = mContactManager.getContact(inviterId);
        	String showName = inviterContact != null ? inviterContact.getShowName() : AccountUtils.getShortUserID(inviterId);
            message.setContent( showName+ "邀请" + name + "进入群聊");
        } else {
            message.setContent(name + "离开了群聊");
        }
		
		// Author id "10086" and subtype -1 match getMessage. The same id is added to the unread
		// user set below.
		message.setAuthorId("10086");
        message.setSubType(-1);
        message.setConversationId(roomId);
		if(state == 0){
			if(!isIn){
				// Appends the new id, so [a, b] joined by c becomes [a, b, c].
				String[] newUserIds = new String[userIds.length+1];
				System.arraycopy(userIds, 0, newUserIds, 0, userIds.length);
				newUserIds[userIds.length] = id;
				mConversationModel.setUserIds(newUserIds);
			}
		}else{
			// Copies every id except the leaving one into an array one shorter. The index check
			// keeps writes inside it, so [a, b, c] minus b gives [a, c].
			if(userIds.length>0){
				String[] newUserIds = new String[userIds.length-1];
				int index = 0;
				for(String str:userIds){
					if(id.equals(str))
						continue;
					if(index<newUserIds.length)
						newUserIds[index++] = str;
				}
				mConversationModel.setUserIds(newUserIds);
			}
		}
		mConversationModel.setMemberTime(memberTime);
		Set<String> idSet=new HashSet<String>();
		idSet.add("10086");
		mConversationModel.addUnReadUserIds(idSet);
		// The summary fields are copied from the notice before it is pushed, so the list shows it
		// as the latest message.
		mConversationModel.setContent(message.getContent());
		mConversationModel.setMessageTime(message.getTime());
		mConversationModel.setLatestAuthorId(message.getAuthorId());
		mConversationModel.setLatestAuthorName(message.getAuthorName());
		onPushMessage(message, toUpdateUI);
		

		// Only room listeners are told; other conversation listeners are skipped.
		for (IConversationListener listener : mConversationListeners) {
			if (listener instanceof IRoomConversationListener) {
				((IRoomConversationListener) listener).onMemberChanged();
			}
		}
	}

	/**
	 * Replaces the member list with a full snapshot when memberTime is newer than the stored time;
	 * equal or older snapshots are ignored.
	 */
	protected void onRoomMembersChange(long memberTime, List<RoomUserInfo> roomUserList) {
		String roomId = getConversationId();
		long oldTime = mConversationModel.getMemberTime();
		if(oldTime>=memberTime)
			return;
		int addCount = roomUserList.size();
		// Values mean 0 for only in the snapshot (joined), 1 for in both, and 2 for only in the
		// old list (left). For old [a, b] and snapshot [b, c], this gives a=2, b=1, c=0, which
		// yields "c joined" and "a left" notices.
		Map<String,Integer> checkMap = new HashMap<String,Integer>();
		String[] addUserIds = new String[addCount];
		String[] addNicks = new String[addCount];
		for(int i =0;i <addCount;i++){
			RoomUserInfo roomUserInfo = roomUserList.get(i);
			if(roomUserInfo != null){
				addUserIds[i] = roomUserInfo.getUserId();
				addNicks[i] = roomUserInfo.getNickName();
				checkMap.put(roomUserInfo.getUserId(), 0);
			}
		}
		int oldCount = 0;
		String[] oldUserIds = mConversationModel.getContactLids();
		if(oldUserIds!=null){
			oldCount =  oldUserIds.length;
			for(int i = 0;i <oldCount; i++){
				String begainId = oldUserIds[i];
				if(checkMap.get(begainId) != null){
					checkMap.put(begainId, 1);
				}else
					checkMap.put(begainId, 2);
			}
		}
		List<IMsg> messages = new ArrayList<IMsg>();
		for(int i = 0;i < addCount; i++){
			String id = addUserIds[i];
			if(checkMap.get(id).intValue() == 0){
				WxLog.d(TAG, "room member change type in:id: " + id + "roomId" + roomId);
				// Join notices use the snapshot's nickname; leave notices use the contact's show
				// name or the short id.
				IMsg msg = getMessage(addNicks[i] + "加入了群聊",roomId);
				messages.add(msg);
			}
		}
		for(int i = 0;i< oldCount; i++){
			String id = oldUserIds[i];
			if(checkMap.get(id).intValue() == 2){
				IContact leftContact = mContactManager.getContact(id);
				String name = leftContact != null ? leftContact.getShowName() : AccountUtils.getShortUserID(id);
				WxLog.d(TAG, "room member change type leve:id: " + id + "roomId" + roomId);
				IMsg msg = getMessage(name+ "离开了群聊",roomId);
				messages.add(msg);
			}
		}
		// The snapshot replaces the members even when no notice is produced.
		mConversationModel.setUserIds(addUserIds);
		mConversationModel.setMemberTime(memberTime);
		if(messages.size()>0){
			// The summary uses the last notice. Leave notices are added after join notices, so a
			// leave wins when both occur.
			IMsg message = messages.get(messages.size()-1);
			Set<String> idSet=new HashSet<String>();
			idSet.add("10086");
			mConversationModel.addUnReadUserIds(idSet);
			mConversationModel.setContent(message.getContent());
			mConversationModel.setMessageTime(message.getTime());
			mConversationModel.setLatestAuthorId(message.getAuthorId());
			mConversationModel.setLatestAuthorName(message.getAuthorName());
			// Unread count grows by the number of notices, which are then pushed together with a
			// UI update.
			mConversationModel.setUnReadCount(mConversationModel.getUnreadCount() + messages.size());
			onPushMessage(messages, 0, -1, true);
			
			for (IConversationListener listener : mConversationListeners) {
	            if (listener instanceof IRoomConversationListener) {
	                ((IRoomConversationListener) listener).onMemberChanged();
	            }
	        }
		}
	}
	/**
	 * Builds a notice with a fresh UUID, the current server time divided by 1000, and the shared
	 * author id and subtype -1.
	 */
	private IMsg getMessage(String str ,String roomId){
		Message message = new Message();
		message.setMsgId(WXUtil.getUUID());
		message.setTime(mWxContext.getServerTime()/1000);
		message.setContent(str);
		message.setAuthorId("10086");
		message.setSubType(-1);
		message.setConversationId(roomId);
		return message;
	}
	private static final int MAX_SHOW_NAME_COUNT=6;
    @Override
    public void setConversationName(String name) {
        // A non-empty stored name takes priority over the member-based name in
        // getConversationName, and it is saved at once.
        mConversationModel.setConversationName(name);
        updateToDB();
    }

	@Override
	public String getLatestAuthorName() {
		return mConversationModel.getLatestAuthorName();
	}
	
	@Override
	public String getLatestAuthorId() {
		return mConversationModel.getLatestAuthorId();
	}

}
