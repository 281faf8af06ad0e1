package com.alibaba.mobileim.gingko.model.conversation;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseModel;
import com.alibaba.mobileim.gingko.model.datamodel.IDBModel;

import java.util.HashSet;
import java.util.Set;

/**
 * One row of the conversation list. The unread counts, the last content and the top time feed the
 * list display.
 */
public class ConversationModel extends DataBaseModel implements IDBModel {
	/**
	 * USERIDSPLIT is a carriage return. CONTENTSPLIT is the two literal characters "/r".
	 */
	public static final String USERIDSPLIT = "\r";
	public static final String CONTENTSPLIT = "/r";
	
	private String conversationId;
	private String conversationName;// 旺旺会话为对方的nickname，群对话为群的名称
	private String content;// 最近一次的消息内容,用于在列表中显示.
	private String[] userIds;
	private long memberTime;// 群成员更新的时间
	private long messageTime;// 最近一次的消息时间,用于在列表中显示.
	private int unReadCount;// 未读消息数
	private int localUnreadCount;
	private int pubUnReadCount;//公共账号未读数
	private long setTopTime;//0代表没有设置置顶,大于0代表当前会话置顶时间
	private Set<String> mUnReadUserIds;//未读消息来自哪些用户
	private long mMsgReadTimeStamp;
	private String mExtendData;//扩展字段
	private String latestAuthorId;//最近聊天人id,群聊场景有效
	private String latestAuthorName;//最近聊天人姓名,群聊场景有效
	private WxConversationType mType;
	private long roomChattingTimeStamp;
	
    /**
     * Empty ids are rejected. mType stays null here until setConversationType is called.
     */
    public ConversationModel(String conversationId) {
		if(TextUtils.isEmpty(conversationId)){
			throw new IllegalArgumentException("empty cvsId");
		}
		this.conversationId = conversationId;
	}
    /**
     * The first match wins, so the order matters. P2P accounts are tested before the prefixes, and
     * any all-digit id becomes Room. An id that matches nothing leaves mType null.
     */
    private void initConversatioinType() {
		if(TextUtils.isEmpty(conversationId)){
			mType = WxConversationType.unknow;
		}else if(AccountUtils.isSupportP2PImAccount(conversationId)) {
			mType = WxConversationType.P2P;
		}else if(conversationId.startsWith(ConversationConstPrefix.TRIBE_CHATTING_ID)){
			mType = WxConversationType.Tribe;
		}else if(conversationId.startsWith(ConversationConstPrefix.SYSTEM_FRIEND_REQ)){
			mType = WxConversationType.SysFrdReq;
		}else if(conversationId.startsWith(ConversationConstPrefix.SYSTEM_TRIBE)){
			mType = WxConversationType.SysTribe;
		}else if(conversationId.startsWith(ConversationConstPrefix.SYSTEM_PLUGIN)){
			mType = WxConversationType.Plugin;
		}else if(TextUtils.isDigitsOnly(conversationId)){
			mType = WxConversationType.Room;
		}else if(AccountUtils.isCnPublicUserId(conversationId)){
			mType = WxConversationType.Public;
		}
	}
    
    public ConversationModel(Cursor cursor) {
    	if(cursor == null){
    		throw new IllegalArgumentException("cursor null");
    	}
    	_dbId = cursor.getInt(cursor.getColumnIndex("_id"));
    	conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
    	conversationName = cursor.getString(cursor.getColumnIndex("conversationName"));
    	content = cursor.getString(cursor.getColumnIndex("content"));
    	String contactId = cursor.getString(cursor.getColumnIndex("userIds"));
    	// An empty column leaves userIds null rather than an empty array.
    	if (!TextUtils.isEmpty(contactId)) {
    		String[] idArray = contactId.split(USERIDSPLIT);
    		if (idArray.length > 0) {
    			userIds = idArray;
    		}
    	}
    	memberTime = cursor.getLong(cursor.getColumnIndex("memberTime"));
    	messageTime = cursor.getLong(cursor.getColumnIndex("messageTime"));
    	roomChattingTimeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
    	unReadCount = cursor.getInt(cursor.getColumnIndex("unReadCount"));
    	pubUnReadCount = cursor.getInt(cursor.getColumnIndex("pubUnReadCount"));
    	String unReadUserIds = cursor.getString(cursor.getColumnIndex("unReadSenders"));
    	if(!TextUtils.isEmpty(unReadUserIds)) {
    		// Repeated sender ids collapse into one entry in the set.
    		String[] userIds = unReadUserIds.split(USERIDSPLIT);
    		Set<String> usersList = new HashSet<String>();
    		for(String id : userIds) {
    			usersList.add(id);
    		}
     		mUnReadUserIds = usersList;
    	}
    	mMsgReadTimeStamp = cursor.getLong(cursor.getColumnIndex("readTimestamp"));
    	mExtendData = cursor.getString(cursor.getColumnIndex("extendData"));
    	localUnreadCount = cursor.getInt(cursor.getColumnIndex("extendInt1"));
    	setTopTime = cursor.getLong(cursor.getColumnIndex("top"));
    	int type = cursor.getInt(cursor.getColumnIndex("type"));
    	// A stored type of 0 or less is ignored and the type is inferred from the id.
    	if(type > 0) {
    		mType = WxConversationType.valueOf(type);
    	}else {
    		initConversatioinType();
    	}
    	
    	// Group content is stored as author id + "/r：" (full-width colon) or "/r: " + text.
    	// Example: "u1/r: hi" gives author "u1" and content "hi". When the split does not yield
    	// exactly two parts, content is left whole and no author is set.
    	if(mType == WxConversationType.Tribe||mType == WxConversationType.Room){//群消息，最近聊天人在content中，需要拆分
    		if(!TextUtils.isEmpty(content)){
    			String []latestContents = content.split(CONTENTSPLIT+"："); //先按/r：拆分，不成功再按/r: 拆分
    			if(latestContents==null || latestContents.length!=2){
    				latestContents = content.split(CONTENTSPLIT+": ");
    			}
    			
    			if(latestContents!=null && latestContents.length ==2){
    				// Removes any "/r" left inside the author part.
    				this.setLatestAuthorId(latestContents[0].replaceAll(CONTENTSPLIT, ""));
    				this.content = latestContents[1];
    	    	}
    		}
    	}
    }

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("conversationId", conversationId);
		values.put("conversationName", conversationName);
		values.put("content", content);
		if (userIds != null) {
			// Every id is followed by the separator, trailing one included. Example: {"a","b"}
			// gives "a\rb\r". split drops the trailing empty entry on read.
			String idStr = "";
			for (String id : userIds) {
				idStr += id;
				idStr += USERIDSPLIT;
			}
			values.put("userIds", idStr);
		}
		values.put("memberTime", memberTime);
		values.put("messageTime", messageTime);
		values.put("unReadCount", unReadCount);
		values.put("pubUnReadCount", pubUnReadCount);
		values.put("extendData", mExtendData);
		values.put("extendInt1", localUnreadCount);
		values.put("readTimestamp", mMsgReadTimeStamp);
		
		if (mUnReadUserIds != null) {
			// Copies under the set's lock so that addUnReadUserIds cannot change the set while it
			// is joined.
			synchronized (mUnReadUserIds) {
				Set<String> listCopy = new HashSet<String>(mUnReadUserIds);
				values.put("unReadSenders", TextUtils.join(USERIDSPLIT, listCopy.toArray(new String[listCopy.size()])));
			}
		}else {
			// An explicit null clears the stored senders when the set is absent.
			values.putNull("unReadSenders");
		}
		// The type is left out when unknown, so an update keeps the stored type.
		if(mType!=null)
			values.put("type", mType.getValue());
		values.put("timestamp", roomChattingTimeStamp);
		values.put("top", setTopTime);
		return values;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getConversationName() {
		return conversationName;
	}

	public void setConversationName(String conversationName) {
		this.conversationName = conversationName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getContactLids() {
		return userIds;
	}

	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}
	
	public long getMemberTime() {
		return memberTime;
	}

	public void setMemberTime(long memberTime) {
		this.memberTime = memberTime;
	}

	public long getLatestTime() {
		return messageTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public int getUnreadCount() {
		// A negative count is clamped to 0 and stored back.
		if(unReadCount < 0){
			unReadCount = 0;
		}
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
		
		// Only chat conversation types broadcast the new unread count, and only within this app's
		// process.
		if(mType == WxConversationType.P2P || mType == WxConversationType.SHOP || mType == WxConversationType.Room
				|| mType == WxConversationType.Tribe || mType == WxConversationType.Public){
			Intent intent = new Intent("com.alibaba.mobileim.wxUnreadCountAction");
			intent.putExtra("extraCvsId", conversationId);
			intent.putExtra("wxUnreadCount", unReadCount);
			intent.putExtra("conversation_type", mType);
			LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
		}
		
		if(!TextUtils.isEmpty(conversationId)
				&&conversationId.equals("syspluginoperationmsg407")){
			Intent lsIntent = new Intent("com.alibaba.mobileim.lsUnreadCountAction");
			lsIntent.putExtra("wxUnreadCount", unReadCount);	
			LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(lsIntent);					
		}
	}



	public Set<String> getUnReadUserIds() {
		return mUnReadUserIds;
	}


	public void setUnReadUserIds(Set<String> unReadUserIds) {
		this.mUnReadUserIds = unReadUserIds;
	}
	public void addUnReadUserIds(Set<String>unReadUserIds){
		// The set is created on first use.
		if (mUnReadUserIds == null) {
			mUnReadUserIds = new HashSet<String>();
		}
		synchronized (mUnReadUserIds) {
			mUnReadUserIds.addAll(unReadUserIds);
		}
	}
	
	public long getRoomChattingTimeStamp(){
		return roomChattingTimeStamp;
	}
	
	public void setRoomChattingTimeStamp(long timeStamp){
		this.roomChattingTimeStamp = timeStamp;
	}
	
	public long getSetTopTime() {
		return setTopTime;
	}
	public void setSetTopTime(long setTopTime) {
		this.setTopTime = setTopTime;
	}

	public String getmExtendData() {
		return mExtendData;
	}

	public void setmExtendData(String mExtendData) {
		this.mExtendData = mExtendData;
	}
	
	public void setConversationType(WxConversationType type){
		this.mType = type;

	}
	public WxConversationType getConversationType() {
		return mType;
	}
	/**
	 * 是否支持该会话类型
	 * @return
	 */
	public boolean isSupportConversation(){
		return mType != null && mType != WxConversationType.unknow;
	}
	
	public int getUnreadContactCount() {
		// For rooms and tribes this counts distinct unread senders. Any other conversation with
		// unread messages counts as one contact.
		if(unReadCount == 0 && localUnreadCount == 0) {
			return 0;
		}else if((mType == WxConversationType.Room || mType == WxConversationType.Tribe) && mUnReadUserIds != null) {
			return mUnReadUserIds.size();
		}
		
		return 1;
	}

    /**
     * 是否置顶
     */
	public boolean isTop(){
		return setTopTime>0;
	}
	
    public long getTribeId(){//群ID
    	// Non-tribe conversations return 0. Example: "tribe123" gives 123. A non-numeric remainder
    	// throws NumberFormatException.
    	if(mType != WxConversationType.Tribe){
    		return 0;
    	}
    	return Long.valueOf(conversationId.replaceFirst(ConversationConstPrefix.TRIBE_CHATTING_ID, ""));
    }
	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}
	public String getLatestAuthorId() {
		return latestAuthorId;
	}
	public void setLatestAuthorId(String latestAuthorId) {
		this.latestAuthorId = latestAuthorId;
	}
	public String getLatestAuthorName() {
		return latestAuthorName;
	}
	public void setLatestAuthorName(String latestAuthorName) {
		this.latestAuthorName = latestAuthorName;
	}
	public long getMsgReadTimeStamp() {
		return mMsgReadTimeStamp;
	}
	public void setMsgReadTimeStamp(long msgReadTimeStamp) {
		this.mMsgReadTimeStamp = msgReadTimeStamp;
	}
	
	public int getPubUnReadCount() {
		return pubUnReadCount;
	}
	public void setPubUnReadCount(int pubUnReadCount) {
		this.pubUnReadCount = pubUnReadCount;
	}
	
    public int getLocalUnreadCount() {
		return localUnreadCount;
	}
	public void setLocalUnreadCount(int uiUnreadCount) {
		this.localUnreadCount = uiUnreadCount;
	}

}
