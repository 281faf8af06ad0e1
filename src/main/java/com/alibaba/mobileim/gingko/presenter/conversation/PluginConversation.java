/*
 * Keeps the notification messages of one plugin, read from a content provider in pages and merged
 * into an in-memory list. AsyncGetPluginMessageTask queries older rows off the main thread, then
 * merges them on the main thread and republishes the list. mMinTime and mMinId remember the oldest
 * row loaded, so the next page starts below it. mInternalPluginMessageList is the working copy,
 * guarded by its own monitor; mPluginMessageList is the snapshot handed to callers and refilled by
 * syncList after changes. Removing the last listener drops the cache and resets paging.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.conversation.ConversationModel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginConversation extends Conversation implements IPluginConversation{

	private static final String TAG = "PluginConversation";
	/**
	 * Becomes true when the last query returned more rows than requested; reset to true when the
	 * last listener leaves.
	 */
	private boolean mHasMore = true;
	/**
	 * Receive time and _id of the oldest row merged so far; -1 means no page has been loaded, so
	 * the next query starts from the newest row.
	 */
	private long mMinTime = -1;
	private long mMinId = -1;
	
	private List<PluginNotifyMessage> mInternalPluginMessageList = new ArrayList<PluginNotifyMessage>();
	private List<IMessage> mPluginMessageList = new ArrayList<IMessage>();
	
	protected PluginConversation(WangXinAccount account,
			IConversationListListener listener,
			ConversationModel conversationModel, Context context) {
		super(account, listener, conversationModel, context);
	}
	
	@Override
	public String getConversationName(){
		return mConversationModel.getConversationName();
	}
	
	@Override
	public List<IMessage> getMessages(int count, IWxCallback listener){
		// Returns the snapshot list at once, usually before the task has filled it. The same
		// instance is refilled in place later, and the callback's onSuccess signals that.
		AsyncGetPluginMessageTask task = new AsyncGetPluginMessageTask(count, listener);
		task.execute();
		return mPluginMessageList;
	}
	
	@Override
	public List<IMessage> afreshGetMessages(int count, IWxCallback listener){
		// The afresh flag ignores the paging position and empties the working list before merging,
		// so the newest page replaces everything held.
		AsyncGetPluginMessageTask task = new AsyncGetPluginMessageTask(count, listener,true);
		task.execute();
		return mPluginMessageList;
	}
	
	@Override
	public void loadMoreMessage(int count, IWxCallback listener) {
		AsyncGetPluginMessageTask task = new AsyncGetPluginMessageTask(count, listener);
		task.execute();
	}
	
	@Override
	public boolean hasMoreMessage() {
		return mHasMore;
	}
	
	@Override
	public long getPluginId() {
		long pluginid = 0;
		try{
			// The plugin id is the first contact lid parsed as a long. A null array, an empty
			// array or a non-numeric value is caught, printed, and yields 0.
			String key = mConversationModel.getContactLids()[0];
			if(key != null){
				pluginid = Long.valueOf(key);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		return pluginid;
	}
	
	class AsyncGetPluginMessageTask extends AsyncTask<Void, Void, List<PluginNotifyMessage>> {
		private int mCount = 0;
		private IWxCallback mResult;
		private boolean afresh = false;

		public AsyncGetPluginMessageTask(int count, IWxCallback listener) {
			mCount = count;
			mResult = listener;
		}
		public AsyncGetPluginMessageTask(int count, IWxCallback listener,boolean afresh) {
			mCount = count;
			mResult = listener;
			this.afresh = afresh;
		}

		@Override
		protected void onPostExecute(List<PluginNotifyMessage> result) {
			super.onPostExecute(result);
			// The query asks for mCount + 1 rows, so one extra row means more remain: with count
			// 20, 21 rows give true and 20 give false.
			if (result != null && result.size() > mCount) {
				mHasMore = true;
			} else {
				mHasMore = false;
			}
			WxLog.d(TAG, "onPostExecute: result = " + result);
			synchronized (mInternalPluginMessageList) {
				if(afresh){
					mInternalPluginMessageList.clear();
				}
				if (result != null) {					
					int i = 0;
					// Rows arrive newest first and each new one is inserted at index 0, so the
					// list ends oldest first: times 30, 20, 10 become [10, 20, 30]. A message
					// already present is replaced where it is. At most mCount rows are merged, and
					// the paging position ends on the oldest one merged.
					for (PluginNotifyMessage msg : result) {
						int index = findMessageInListById(msg);
						if (index == -1) {
							// insert at the first of the list
							mInternalPluginMessageList.add(0, msg);
						} else {
							mInternalPluginMessageList.remove(index);
							mInternalPluginMessageList.add(index, msg);
						}
						++i;
						mMinId = msg.get_id();
						mMinTime = msg.getReceiveTime();
						if (i == mCount) {
							break;
						}
					}
					syncList();
					// doInBackground returns a list, possibly empty, so onSuccess normally runs
					// even when nothing was found.
					if (mResult != null) {
						mResult.onSuccess();
					}
				}
			}
		}
		
		@Override
		protected List<PluginNotifyMessage> doInBackground(Void... params) {
			String sel = "pluginid=?";

			String[] selArgs = new String[]{String.valueOf(getPluginId())};
			
			// Keyset paging. With mMinTime 500 and mMinId 42, rows qualify if received before 500,
			// or at 500 with an _id below 42, so rows sharing a timestamp are not skipped or
			// repeated.
			if (mMinTime > 0 && mMinId >= 0 && !afresh) {
				sel += " and (recvtime<? or (recvtime=? and _id<?))";
				selArgs = new String[]{String.valueOf(getPluginId()),String.valueOf(mMinTime),String.valueOf(mMinTime),String.valueOf(mMinId)};
			}
			final List<PluginNotifyMessage> result = new ArrayList<PluginNotifyMessage>();
			Cursor cursor = null;
			try {
				cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
						Uri.withAppendedPath(WXPluginsConstract.PluginNotifys.CONTENT_URI, mWxContext.getID()),
						null,
						sel,
						selArgs,
						"recvtime desc limit " + (mCount + 1));
				if (cursor == null) {
					return result;
				}
				while (cursor.moveToNext()) {
					PluginNotifyMessage msg = new PluginNotifyMessage(cursor);
					result.add(msg);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}
	@Override
	public boolean isOperationMsg(){
		// Plain substring test on the conversation id.
		return mConversationModel.getConversationId().contains("operationmsg");
	}
	@Override
	public String getExtendData(){
		return mConversationModel.getmExtendData();
	}
	@Override
	public IPluginNotifyMessage getPluginNotifyMsg(String id) {
		PluginNotifyMessage msg = null;
		synchronized (mInternalPluginMessageList) {
			// Memory is checked first. The provider is queried by msgid and pluginid only on a
			// miss, and null is returned if neither has the message.
			for (PluginNotifyMessage m : mInternalPluginMessageList) {
				if (TextUtils.equals(id, m.getPluginMsgId())) {
					msg = m;
					break;
				}
			}
		}
		if (msg == null) {
			Cursor cursor = null;
			try {
				cursor = DataBaseUtils.doContentResolverQueryWrapper(
						mContext,
						Uri.withAppendedPath(WXPluginsConstract.PluginNotifys.CONTENT_URI,mWxContext.getID()),
						null,
						"msgid=? and pluginid=?",
						new String[] { String.valueOf(id),
								String.valueOf(getPluginId()) }, null);
				if (cursor != null && cursor.moveToNext()) {
					msg = new PluginNotifyMessage(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return msg;
	}

	@Override
	public void markPluginMsgRead(IPluginNotifyMessage msg) {
		
		String id = msg.getPluginMsgId();
		WxLog.d(TAG,"markPluginMsgRead: "+id);
		PluginNotifyMessage internalMsg = null;
		synchronized (mInternalPluginMessageList) {
			for (PluginNotifyMessage m : mInternalPluginMessageList) {
				if (TextUtils.equals(id, m.getPluginMsgId())) {
					internalMsg = m;
					break;
				}
			}
			// Only a message already loaded into memory and still unread is updated; otherwise the
			// call does nothing.
			if (internalMsg != null && !internalMsg.isReaded()) {
				WxLog.d(TAG,"markPluginMsgRead: msgFound");
				internalMsg.setIsReaded(1);
				DataBaseUtils.replaceValue(
						mContext,
						WXPluginsConstract.PluginNotifys.CONTENT_URI,
						mWxContext.getID(),
						internalMsg.getContentValues());
				
				// The unread count is recounted from the in-memory list alone, so rows not yet
				// paged in are not counted. The model and its database row are written only when
				// the count changed.
				int unRead = 0;
				for(PluginNotifyMessage m : mInternalPluginMessageList){
					unRead = m == null || m.isReaded() ? unRead : unRead +1;
				}
				if(mConversationModel.getUnreadCount() != unRead){
					unRead = unRead < 0 ? 0 : unRead;
					mConversationModel.setUnReadCount(unRead);
					updateToDB();	
				}
			}	
		}
	}
	@Override
	public void delMessage(String pluginMsgId) {
		// The provider row goes first. Memory, the snapshot and listeners are touched only if the
		// message was loaded.
		DataBaseUtils.deleteValue(
				mContext,
				WXPluginsConstract.PluginNotifys.CONTENT_URI,
				mWxContext.getID(),
				"pluginid=? and msgid=?",
				new String[] { String.valueOf(getPluginId()),
						String.valueOf(pluginMsgId) });
		synchronized (mInternalPluginMessageList) {
			PluginNotifyMessage msg = null;
			for (Iterator<PluginNotifyMessage> iterator = mInternalPluginMessageList
					.iterator(); iterator.hasNext();) {
				PluginNotifyMessage m = iterator.next();
				if (TextUtils.equals(pluginMsgId, m.getPluginMsgId())) {
					msg = m;
					break;
				}
			}
			if (msg != null) {
				mInternalPluginMessageList.remove(msg);
				syncList();
				int size = mInternalPluginMessageList.size();
				if (size > 0) {
					PluginNotifyMessage firstPluginMessage = mInternalPluginMessageList
							.get(0);
					// The element at index 0 of the remaining list is passed to updateConversation
					// with false.
					updateConversation(firstPluginMessage, false);
				}
				for (IConversationListener listener : mConversationListeners) {
					listener.onItemChanged();
				}
			}
		}
	}
	
	@Override
	public void delMessage(IMessage msg) {
		// The cast throws ClassCastException for a message that is not a plugin notification.
		IPluginNotifyMessage notify = (IPluginNotifyMessage) msg;
		String pluginMsgId = notify.getPluginMsgId();
		delMessage(pluginMsgId);
		//记录下已经删除过pushmsg
		recordDelMessage(notify);
		for(IConversationListener listener : mConversationListeners){
			listener.onItemChanged();
    	}
	}
	/**
	 * 记录下已经删除过pushmsg
	 * @param msg
	 */
	private void recordDelMessage(IPluginNotifyMessage msg){
		if(msg != null){
			// The key joins the account id, the plugin message id and the MD5 of the content; it
			// is stored as true in the application preferences.
			StringBuffer buffer = new StringBuffer(mWxContext.getID());
			buffer.append(msg.getPluginMsgId()).append(WXUtil.getMD5Value(msg.getContent()));
			PrefsTools.setBooleanPrefs(IMChannel.getApplication(),buffer.toString(), true);
		}
		
	}
	@Override
	public void delMessage() {
		// Removes every provider row of this plugin. Only messages held in memory are recorded as
		// deleted before both lists are cleared.
		DataBaseUtils.deleteValue(
				mContext,
				WXPluginsConstract.PluginNotifys.CONTENT_URI,
				mWxContext.getID(),
				"pluginid=" + getPluginId(), null);
		
		synchronized (mInternalPluginMessageList) {
			for(IPluginNotifyMessage m : mInternalPluginMessageList){
				recordDelMessage(m);
			}
			mInternalPluginMessageList.clear();
		}
		mPluginMessageList.clear();	
		for(IConversationListener listener : mConversationListeners){
			listener.onItemChanged();
    	}
	}

	@Override
	public synchronized void removeListener(IConversationListener listener) {
		mConversationListeners.remove(listener);
		// When the last listener leaves, the cache and paging state are dropped, so the next
		// getMessages starts again from the newest row. The departing listener still gets
		// onItemChanged and onNoMoreMessage.
		if(mConversationListeners.size() == 0){
			synchronized (mInternalPluginMessageList) {
				mInternalPluginMessageList.clear();
			}
			mPluginMessageList.clear();
			if(listener != null){
				listener.onItemChanged();
				listener.onNoMoreMessage();
			}
			mMinId = -1;
			mMinTime = -1;
			mHasMore = true;
		}
	}

	public synchronized void onPushPluginNotify(PluginNotifyMessage msg, boolean notifyListener) {
		if (msg != null) {
			updateConversation(msg,notifyListener);
			// For group type 0, older rows of the same plugin and group are deleted before the
			// insert so the new row survives. coverByGroupid then drops same-group messages from
			// memory before the new one is appended, leaving one message per group.
			if (msg.getGroupType() == 0) {
				DataBaseUtils.deleteValue(
						mContext,
						WXPluginsConstract.PluginNotifys.CONTENT_URI,
						mWxContext.getID(),
						"pluginid=? and groupid=?",
						new String[] { String.valueOf(msg.getPluginId()),
								String.valueOf(msg.getGroupId()) });
			}
			DataBaseUtils.insertValue(
					mContext,
					WXPluginsConstract.PluginNotifys.CONTENT_URI,
					mWxContext.getID(),
					msg.getContentValues());
			if(msg.getGroupType() == 0){
				coverByGroupid(msg);//去除同组的旧消息
			}
			// Appended at the end, the newest position in the oldest-first list.
			mInternalPluginMessageList.add(msg);
		}
		// Runs, and listeners get onItemComing, even when msg is null.
		syncList();
		for (IConversationListener listener : mConversationListeners) {
			listener.onItemComing();
		}
	}
	
	private synchronized void syncList() {
		// Off the main thread this throws in DEBUG; otherwise the copy runs anyway.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			if (IMChannel.DEBUG)
				throw new WXRuntimeException("should be call in MainThread");
		}
		mPluginMessageList.clear();
		synchronized (mInternalPluginMessageList) {
			for (PluginNotifyMessage msg : mInternalPluginMessageList) {
				mPluginMessageList.add(msg);
			}
		}
	}
	
	private void coverByGroupid(PluginNotifyMessage msg){
		List<PluginNotifyMessage> allList = new ArrayList<PluginNotifyMessage>();
		synchronized(mInternalPluginMessageList){
			for(int i = 0 ; i < mInternalPluginMessageList.size() ; i++){
				// TextUtils.equals treats two null group ids as equal, so null-group messages are
				// removed together.
				if(!TextUtils.equals(msg.getGroupId(), mInternalPluginMessageList.get(i).getGroupId())){
					allList.add(mInternalPluginMessageList.get(i));
				}
			}
			mInternalPluginMessageList.clear();
			mInternalPluginMessageList.addAll(allList);
		}
	}
	
	private int findMessageInListById(PluginNotifyMessage msg) {
		synchronized (mInternalPluginMessageList) {
			for (int i = 0; i < mInternalPluginMessageList.size(); i++) {
				// Linear scan by plugin message id; returns -1 when the id is absent.
				if (TextUtils.equals(msg.getPluginMsgId(), mInternalPluginMessageList.get(i).getPluginMsgId())) {
					return i;
				}
			}
			return -1;
		}
	}
	@Deprecated
	@Override
	public void sendInputStatus(WXType.WXInpuState state) {		
	}
	@Override
	public void markAllPluginMsgRead(){
		ContentValues values = new ContentValues();
		values.put("readed", Integer.valueOf(1));
		// Only the provider rows change. In-memory messages and the conversation's unread count
		// are left as they are.
		DataBaseUtils.updateValue(IMChannel.getApplication(), WXPluginsConstract.PluginNotifys.CONTENT_URI,
				mWxContext.getID(),
				"pluginid=?", new String[]{String.valueOf(getPluginId())}, values);
	}
}
