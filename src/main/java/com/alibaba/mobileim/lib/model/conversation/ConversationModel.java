package com.alibaba.mobileim.lib.model.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationModel;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseModel;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationDraft;
import com.alibaba.mobileim.lib.presenter.conversation.IUnreadCountChangeListener;
import com.alibaba.mobileim.utility.IMSyncRunInMainThread;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * In-memory form of one conversation row. It is built from a cursor or from an id alone, and
 * written back through getContentValues.
 */
public class ConversationModel extends DataBaseModel implements IYWConversationModel {
	private String[] userIds;
	private String conversationId;
	private String conversationName;
	private String content;
	private String latestAuthorId;
	private String latestAuthorName;
	private int unReadCount;
	private int localUnreadCount;
	private long setTopTime;
	private long mMsgReadTimeStamp;//会话消息最已读时间戳
	private YWConversationType mType;
	private long messageTime;
	private ConversationDraft conversationDraft;
	private int mMsgReceiveFlag = 2;
	private YWMessage mLatestMessage;
	private String extraData;

	/**
	 * USERIDSPLIT is a carriage return joining ids in the userIds column. CONTENTSPLIT is the two
	 * characters "/r", not a line break.
	 */
	public static final String CONTENTSPLIT = "/r";
	public static final String USERIDSPLIT = "\r";
	private static final String TAG = "ConversationModel";
	private String mExtraData1;
	private String mExtraData2;
	private int mSubType;
	/**
	 * Milliseconds, whereas messageTime is in seconds, hence the *1000 comparisons.
	 */
	private long mLatestOpTime ;//最新的会话操作时间
	private Set<IYWConversationUnreadChangeListener> mConversationUnreadChangeListeners = new HashSet<IYWConversationUnreadChangeListener>();
	private Set<IUnreadCountChangeListener> mUnreadCountChangeListeners = new HashSet<IUnreadCountChangeListener>();

	private Account mWxAccount;

	/**
	 * Needs a non-null cursor positioned on a row that has every column read below. It also needs
	 * a non-null account, whose context is used for the time check.
	 */
	public ConversationModel(Cursor cursor, Account account) {
		super();
		if (cursor == null) {
			throw new IllegalArgumentException("cursor null");
		}
		this._dbId = cursor.getInt(cursor.getColumnIndex("_id"));
		this.conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
		this.conversationName = cursor.getString(cursor.getColumnIndex("convName"));
		this.content = cursor.getString(cursor.getColumnIndex("content"));

		String userIds = cursor.getString(cursor.getColumnIndex("userIds"));
		if (!TextUtils.isEmpty(userIds)) {
			// The stored form ends with a separator, and split drops the trailing empty entry, so
			// "a\rb\r" gives [a, b]. An empty column leaves userIds null.
			String[] ids = userIds.split(USERIDSPLIT);
			if (ids.length > 0) {
				this.userIds = ids;
			}
		}
		this.unReadCount = cursor.getInt(cursor.getColumnIndex("unReadCount"));

		WxLog.d(TAG, "ConversationModel: unreadcount from db = " + unReadCount + "conversationId = "
				+ conversationId);

		this.mMsgReadTimeStamp = cursor.getLong(cursor.getColumnIndex("readTimestamp"));
		this.extraData = cursor.getString(cursor.getColumnIndex("extendData"));
		this.localUnreadCount = cursor.getInt(cursor.getColumnIndex("extendInt1"));

		this.setTopTime = cursor.getLong(cursor.getColumnIndex("top"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		// Zero or negative leaves mType null, which isSupportConversation reports as unsupported.
		if (type > 0) {
			this.mType = YWConversationType.valueOf(type);
		}
		mSubType = cursor.getInt(cursor.getColumnIndex("subType"));
		mExtraData1 = cursor.getString(cursor.getColumnIndex("extraData1"));
		mExtraData2 = cursor.getString(cursor.getColumnIndex("extraData2"));
		this.latestAuthorId = cursor.getString(cursor.getColumnIndex("latestAuthorId"));
		String draft = cursor.getString(cursor.getColumnIndex("draft"));
		conversationDraft = new ConversationDraft(draft);
		mMsgReceiveFlag = cursor.getInt(cursor.getColumnIndex("msgReceiveFlag"));

		mWxAccount = account;

		long tempMsgTime = WXUtil.checkTime(cursor.getLong(cursor.getColumnIndex("messageTime")),
				mWxAccount.getWXContext());
		// A positive adjusted time replaces the stored one, and the row is rewritten at once. This
		// runs before mLatestOpTime is loaded, so that write never carries draft_time. A write
		// failure is only logged.
		if(tempMsgTime > 0){
			this.messageTime = tempMsgTime;
			try {
                DataBaseUtils.replaceValue(YWChannel.getApplication(),
                        ConversationsConstract.Conversations.CONTENT_URI, mWxAccount.getLid(), this.getContentValues());
            } catch (Throwable throwable) {
                WxLog.e(TAG, "e=" + throwable.getMessage());
            }
		}else{
			this.messageTime = cursor.getLong(cursor
					.getColumnIndex("messageTime"));
		}

		// Always true at this point, since the field starts at 0. draft_time is in milliseconds.
		if(mLatestOpTime == 0){
			mLatestOpTime = cursor.getLong(cursor
					.getColumnIndex("draft_time"));
		}

		// The op time never falls below the message time, e.g. messageTime 100 s raises it to at
		// least 100000 ms.
		if(mLatestOpTime <=messageTime*1000)
			mLatestOpTime = messageTime*1000;
	}


	/**
	 * Holds only the id and account; every other field keeps its default until set. A null or
	 * empty id throws.
	 */
	public ConversationModel(String conversationId, Account account){
		if(TextUtils.isEmpty(conversationId)){
			throw new IllegalArgumentException("empty cvsId");
		}
		this.conversationId = conversationId;
		mWxAccount = account;
	}

	/**
	 * 检查最后一条消息时间在当前时间之后的情况，取当前时间
	 */
	private long checkTime(long srcTime, Account account) {
		// 0 means no correction. It is returned for a null account or context, a non-positive
		// server time, or a srcTime not later than server time. Otherwise the server time in
		// seconds is returned.
		long realTime = 0;
		if (account == null) {
			WxLog.e("ConversationModel", "account is null");
			return realTime;
		}
		if (account.getWXContext() == null) {
			WxLog.e("ConversationModel", "getWXContext is null");
			return realTime;
		}
		long currentTime = account.getServerTime() / 1000;
		if (srcTime > currentTime
			    && currentTime > 0) {
			WxLog.e("ConversationModel", "srcTime=" + srcTime + " currentTime=" + currentTime);
			realTime = currentTime;
		}
		return realTime;
	}

	/**
	 * userIds, type and draft are written only when set. draft_time is written only when the op
	 * time is later than messageTime in ms. Building the values may also refresh mMsgReceiveFlag
	 * from the settings cache.
	 */
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		values.put("conversationId", this.conversationId);
		values.put("convName", this.conversationName);
		values.put("content", content);
		if(userIds != null){
			String userIds = "";
			// Every id, including the last, is followed by the separator: [a, b] becomes "a\rb\r".
			for(int i=0; i<this.userIds.length; i++){
				userIds += this.userIds[i];
				userIds += USERIDSPLIT;
			}
			values.put("userIds", userIds);
		}
		values.put("messageTime", messageTime);
		values.put("unReadCount", unReadCount);
		values.put("extendData", extraData);
		values.put("extendInt1", localUnreadCount);
		values.put("readTimestamp", this.mMsgReadTimeStamp);

		values.put("subType", this.mSubType);
		values.put("extraData1", this.mExtraData1);
		values.put("extraData2", this.mExtraData2);

		if(mType!=null)
			values.put("type", mType.getValue());
		values.put("top", setTopTime);
		// The latest message's author, when present, takes precedence over the stored
		// latestAuthorId.
		if(mLatestMessage != null){
			values.put("latestAuthorId", mLatestMessage.getAuthorId());
		}else{
			values.put("latestAuthorId", latestAuthorId);
		}
		if(conversationDraft != null){
			values.put("draft", conversationDraft.getContent());

		}
		values.put("msgReceiveFlag", getMsgReceiveType());
		if(mLatestOpTime > messageTime * 1000){
			values.put("draft_time", mLatestOpTime);
		}

		return values;
	}

	/**
	 * Refreshes mMsgReceiveFlag from the account's settings cache when an entry exists; otherwise
	 * the current value stays. Tribe ids must be "tribe" plus a number, or parseLong throws. These
	 * types need a non-null account.
	 */
	private int getMsgReceiveType(){
		if(mType==YWConversationType.Tribe){
			long tribeId = Long.parseLong(conversationId.substring(ConversationConstPrefix.TRIBE_CHATTING_ID.length()));
			YWTribeSettingsModel model = (YWTribeSettingsModel)YWIMPersonalSettings.getInstance(mWxAccount.getLid()).getTribeSettingCache().get(tribeId);
			if(model != null)
				mMsgReceiveFlag = model.getFlag();

		}else if(mType==YWConversationType.P2P || mType == YWConversationType.SHOP){
			YWPeerSettingsModel model = (YWPeerSettingsModel)YWIMPersonalSettings.getInstance(mWxAccount.getLid()).getPeerSettingCache().get(conversationId);
			if(model != null)
				mMsgReceiveFlag = model.getFlag();
		}
		return mMsgReceiveFlag;
	}


	@Override
	public String getConversationId() {
		return conversationId;
	}

	public String getConversationName() {
		return this.conversationName;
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
		return this.userIds;
	}

	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}

	public long getLatestTime() {
		return messageTime;
	}

	/**
	 * Takes seconds. It raises the op time to messageTime*1000 when that is larger, but never
	 * lowers it. A 0 is logged with a stack trace and still stored.
	 */
	public void setMessageTime(long messageTime) {

		if (IMChannel.DEBUG) {
			new RuntimeException("设置会话时间非法");
		}
		if (messageTime == 0) {
			WxLog.e("CloudMessageLoadManager", "会话设置时间为0--"
					+ Log.getStackTraceString(new Throwable()));
		}
		this.messageTime = messageTime;
		if(messageTime * 1000 > this.mLatestOpTime)
			mLatestOpTime = messageTime * 1000;
	}

	@Override
	public int getUnreadCount() {

		// Negative counts are clamped to 0, and the clamp is kept in the field.
		if (unReadCount < 0)
			unReadCount = 0;

		return unReadCount;
	}

	@Override
	public long getLatestMsgTime() {
		return getLatestTime();
	}

	public void setUnReadCount(final int unReadCount) {
		// Listeners fire only when the value actually changes, first this conversation's and then
		// the account-wide total ones.
		new IMSyncRunInMainThread().syncRun(new Runnable() {


			@Override
			public void run() {
				WxLog.d(TAG, "this.unReadCount = " + ConversationModel.this.unReadCount + ", unReadCount = "
						+ unReadCount + "conversationid = " + conversationId);
				if (ConversationModel.this.unReadCount != unReadCount) {
					int oldUnread = ConversationModel.this.unReadCount;
					ConversationModel.this.unReadCount = unReadCount;
					for (IUnreadCountChangeListener listener : mUnreadCountChangeListeners) {
						listener.onUnreadCountChange(oldUnread, unReadCount);
					}

					for (IYWConversationUnreadChangeListener listener : mConversationUnreadChangeListeners) {
						listener.onUnreadChange();
						WxLog.d(TAG, "消息未读数变化了@会话:" + conversationId + "/"
								+ conversationName);
					}

					// Account-wide listeners are skipped when there is no account or conversation
					// manager.
					if(mWxAccount != null && mWxAccount.getConversationManager() != null)
						for(IYWConversationUnreadChangeListener listener :  mWxAccount.getConversationManager().getTotalConversationUnreadChangeListeners()){
							listener.onUnreadChange();
							WxLog.d(TAG, "会话:" + conversationId + " 引起了全局消息未读数的变化, unreadCount = " + ConversationModel.this.unReadCount);
						}

				}
			}
		});
	}

	@Override
	public long getSetTopTime() {
		return setTopTime;
	}

	@Override
	public  String[] getEServiceUserIds(){
		return getUserIds();
	}

	public void setConversationSubType(int subType){
		this.mSubType = subType;
	}

	@Override
	public int getConversationSubType() {
		return mSubType;
	}

	public void setExtraData1(String extraData1){
		this.mExtraData1 = extraData1;
	}

	@Override
	public String getExtraData1() {
		return mExtraData1;
	}

	public void setExtraData2(String extraData2){
		this.mExtraData2 = extraData2;
	}

	@Override
	public String getExtraData2() {
		return mExtraData2;
	}

	public void setSetTopTime(long top) {
		this.setTopTime = top;
	}

	public void setConversationType(YWConversationType type) {
		this.mType = type;
	}

	@Override
	public YWConversationType getConversationType() {
		return mType;
	}

	/**
	 * A null or unknow type is treated as unsupported.
	 */
	public boolean isSupportConversation() {
		return mType != null && mType != YWConversationType.unknow ;
	}

	public boolean isTop() {
		// Any positive set-top time means pinned.
		if(setTopTime>0)
			return true;
		return false;
	}

	public long getTribeId(){
		// Removes the first "tribe" in the id and parses the rest, e.g. "tribe123" gives 123.
		// Returns 0 for other types or an unparsable id.
		if(mType==YWConversationType.Tribe || mType == YWConversationType.HJTribe){
			try {
				long id = Long.valueOf(conversationId.replaceFirst(ConversationConstPrefix.TRIBE_CHATTING_ID, ""));
				return id;
			} catch (Exception e) {
				WxLog.e(TAG, "conversationId ="+conversationId);
			}
		}else{
			WxLog.w(TAG, "conversation is not a tribe type="+mType);
		}

		return 0;
	}

	public void setConversationId(String id) {
		conversationId = id;
	}

	@Override
	public String getLatestAuthorId() {
		return latestAuthorId;
	}

	public void setLatestAuthorId(String latestAuthorId) {
		this.latestAuthorId = latestAuthorId;
	}

	@Override
	public String getLatestAuthorName() {
		return latestAuthorName;
	}

	@Override
	public String getLatestContent(){
		return getContent();
	}

	public void setLatestAuthorName(String latestAuthorName) {
		this.latestAuthorName = latestAuthorName;
	}

	@Override
	public long getMsgReadTimeStamp() {
		return mMsgReadTimeStamp;
	}

	public void setMsgReadTimeStamp(long mMsgReadTimeStamp) {
		this.mMsgReadTimeStamp = mMsgReadTimeStamp;
	}

	public int getLocalUnreadCount() {
		return localUnreadCount;
	}

	public void setLocalUnreadCount(int localUnreadCount) {
		this.localUnreadCount = localUnreadCount;
	}

	public YWMessage getLastestMessage() {
		return mLatestMessage;
	}

	public void setLastestMessage(YWMessage mLastestMessage) {
		this.mLatestMessage = mLastestMessage;
	}

	public Set<IYWConversationUnreadChangeListener> getConversationUnreadChangeListeners() {
		return mConversationUnreadChangeListeners;
	}

	public void setConversationUnreadChangeListeners(
			Set<IYWConversationUnreadChangeListener> mConversationUnreadChangeListeners) {
		// Replaces the set itself. setUnReadCount iterates whichever set is current when it runs.
		this.mConversationUnreadChangeListeners = mConversationUnreadChangeListeners;
	}

	@Override
	public String getExtraData(){
		return extraData;
	}

	@Override
	public YWMessage getLatestMessage() {
		return getLastestMessage();
	}


	public void setExtraData(String extraData){
		this.extraData = extraData;
	}
	@Override
	public ConversationDraft getConversationDraft() {
		return conversationDraft;
	}

	public void setConversationDraft(ConversationDraft conversationDraft) {
		this.conversationDraft = conversationDraft;
	}

	public String[] getUserIds() {
		return userIds;
	}

	public void addUnreadCountChangeListener(IUnreadCountChangeListener l){
		this.mUnreadCountChangeListeners.add(l);
	}

	public void removeUnreadCountChangeListeners(IUnreadCountChangeListener l){
		this.mUnreadCountChangeListeners.remove(l);
	}


	public long getLatestOpTime() {
		return mLatestOpTime;
	}

	public void setLatestOpTime(long latestOpTime) {
		// Stores the value as given, without the messageTime floor that setMessageTime and the
		// cursor constructor apply.
		this.mLatestOpTime = latestOpTime;
	}

}
