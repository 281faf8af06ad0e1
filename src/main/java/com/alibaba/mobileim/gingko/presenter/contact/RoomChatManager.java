/*
 * Keeps an in-memory list of room chats for one account, backed by that account's content provider
 * table, and tells registered listeners when the list changes. The list is loaded lazily from the
 * database on the first read, limited to the newest 50 rows by time. A server sync replaces it
 * wholesale: the sync clears the table, inserts every returned id and keeps the first 50 ids after
 * sorting. Where a matching conversation exists, room names and member ids are taken from the
 * conversation manager. Room creation, deletion and member-change events edit the list in place,
 * and change notifications are posted to a main-looper handler.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IRoomMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsRspRoomidlist;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomUserInfo;
import com.alibaba.mobileim.channel.util.TBSWrapper;
import com.alibaba.mobileim.gingko.model.contact.WxRoomChatInfo;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXRoomChatsConstract;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomChatManager implements IRoomMessageCallback, IRoomChatManager{

    /**
     * Callers and listeners get this list by reference, so they see later replacements.
     * Copy-on-write iteration tolerates writes from worker threads.
     */
    private List<IRoomChatInfo> mRoomChatInfos = new CopyOnWriteArrayList<IRoomChatInfo>();

	private WangXinAccount wxAccount;
	private EgoAccount mWxContext;
	private Context mContext;
	private Handler  mUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Listeners are notified in registration order. Adding the same listener twice means it is
	 * notified twice.
	 */
	private List<IRoomChatListListener> mRoomChatListListener = new ArrayList<IRoomChatListListener>();
	/**
	 * Caps both the rows read from the database and the ids kept in memory after a sync.
	 */
	private static int MAX_SHOW_ROOM_CHAT_COUNT = 50;

	public RoomChatManager(WangXinAccount wxAccount, Context context) {
		super();
		this.wxAccount = wxAccount;
		this.mWxContext = wxAccount.getWXContext();
		this.mContext = context;
	}

	@Override
	public List<IRoomChatInfo> getLocalRoomChatList() {
		// Only an empty list starts a background database load. The call returns at once with the
		// current, possibly empty, list. Because the load posts onChange itself and this posts it
		// again, listeners get two notifications for one load.
		if (mRoomChatInfos.size() == 0) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					if (updateRoomChatListByDB()) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								onChange(mRoomChatInfos);
							}
						});
					}
				}
			});
		}

		return mRoomChatInfos;
	}

	/**
	 * 根据群ID获取群聊信息
	 * @param roomID
	 * @return
	 */
	public IRoomChatInfo getRoomChatInfoById(String roomID) {
		// Linear scan by id. A null roomID finds no match and yields null.
		if(mRoomChatInfos != null && mRoomChatInfos.size() > 0 ) {
			for(IRoomChatInfo roomInfo : mRoomChatInfos) {
				if(roomInfo.getRoomChatID().equals(roomID)) {
					return roomInfo;
				}
			}
		}
		return null;
	}

	/**
	 * The sort string "time desc limit 0,50" both orders and caps the query. Returns false only
	 * when the query gives no cursor. An empty cursor still clears the in-memory list and returns
	 * true.
	 */
	private boolean updateRoomChatListByDB() {
		List<IRoomChatInfo> roomChatList = new ArrayList<IRoomChatInfo>();
		Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(
				WXRoomChatsConstract.WXRoomChats.CONTENT_URI, mWxContext.getID()), null,
				null, null, "time desc limit 0,"+MAX_SHOW_ROOM_CHAT_COUNT);
		if (cursor != null) {
			// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop is
			// skipped.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WxRoomChatInfo wxRoomChat = new WxRoomChatInfo(cursor);
				// The conversation's name and members override the stored row. Rooms without a
				// conversation keep the row values.
				IConversation conversation = wxAccount.getConversationManager().getConversation(wxRoomChat.getRoomChatID());
				if (conversation != null) {
					wxRoomChat.setRoomName(conversation.getConversationName());
					wxRoomChat.setRoomMemberIds(conversation.getContactLids());
					wxRoomChat.generateSpell();
				}
				roomChatList.add(wxRoomChat);
				cursor.moveToNext();
			}
			cursor.close();
			// Locks on the list so this swap and the sync's swap do not interleave their clear and
			// addAll steps.
			synchronized (mRoomChatInfos) {
				mRoomChatInfos.clear();
				mRoomChatInfos.addAll(roomChatList);
			}
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					onChange(mRoomChatInfos);
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Returns null rather than an empty list when there are no rooms. A first call may also start
	 * the async load and still return null.
	 */
	public List<String> getLocalRoomChatIdList() {
		List<String> roomIds = null;
		List<IRoomChatInfo> roomInfos = getLocalRoomChatList();
		if (roomInfos != null && roomInfos.size() > 0) {
			roomIds = new ArrayList<String>();
			for (IRoomChatInfo roomInfo : roomInfos) {
				roomIds.add(roomInfo.getRoomChatID());
			}
		}
		return roomIds;
	}

	@Override
	public void syncRoomChatList(final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				// The start time is used for the elapsed-milliseconds value sent in both timing
				// events.
				final long startTime=SystemClock.elapsedRealtime();
				SocketChannel.getInstance().getRoomChatList(mWxContext, new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						// The sync runs on the channel's callback thread before the UI callback is
						// posted. The caller receives the capped list, not every server id.
						final List<IRoomChatInfo> localRoomChatInfos = synRoomChatDB(result);
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (callback != null) {
									callback.onSuccess(localRoomChatInfos);
								}
							}
						});
						TBSWrapper.commitTBSEvent(65128, "Page_RoomList", 1.0,
                                null,"1",String.valueOf(SystemClock.elapsedRealtime()-startTime),new String[]{""});
					}
					
					@Override
					public void onError(int errCode, String description) {
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (callback != null) {
									// The server's error code and description are not forwarded.
									// The callback always receives 0 and an empty string.
									callback.onError(0, "");
								}
							}
						});
						TBSWrapper.commitTBSEvent(65128, "Page_RoomList", 1.0,
                        null,"0",String.valueOf(SystemClock.elapsedRealtime()-startTime),new String[]{""});
					}
					
					@Override
					public void onProgress(int progress) {
						// Progress is forwarded on the channel thread, not posted to the main
						// thread.
						if (callback != null) {
							callback.onProgress(progress);
						}
					}
				}, 10);
			}
		});
	}

	private List<IRoomChatInfo> synRoomChatDB(Object... result) {
		List<IRoomChatInfo> localRoomChatInfos = new ArrayList<IRoomChatInfo>();
		// Any result other than exactly one element returns an empty list and leaves both the
		// table and memory untouched.
		if(result==null || result.length!=1){
			return localRoomChatInfos;
		}
		MpcsRspRoomidlist roomList=(MpcsRspRoomidlist)(result[0]);
		ArrayList<String> newroomIds=roomList.getRoomsId();
		// Stored rows are deleted first so that rooms gone from the server drop out. The full,
		// uncapped id list is then inserted.
		//清空本地群聊表
		clearRoomChat();
		//roomchat表中插入新数据
		bulkInsertRoomChat(newroomIds);
		// The sort happens after the insert, so the database holds the ids in server order. The
		// sort only decides which ids are shown. Example: with 120 ids, 120 rows are inserted and
		// memory keeps the first 50 in comparator order.
		if (newroomIds.size()>0) {
			Collections.sort(newroomIds,ComparatorUtils.roomChatIDComparator);
		}
		if (newroomIds.size()>MAX_SHOW_ROOM_CHAT_COUNT) {
			//排序后只取前MAX_SHOW_ROOM_CHAT_COUNT个
			newroomIds=new ArrayList<String>(newroomIds.subList(0, MAX_SHOW_ROOM_CHAT_COUNT));
		}

		for (Iterator<String> iterator = newroomIds.iterator(); iterator.hasNext();) {
			String roomId = iterator.next();
			WxRoomChatInfo roomInfo = new WxRoomChatInfo(roomId);
			
			IConversation conversation = wxAccount.getConversationManager().getConversation(roomInfo.getRoomChatID());
			if (conversation != null) {
				String conversationName = conversation.getConversationName();
				roomInfo.setRoomName(conversationName);
				roomInfo.setRoomMemberIds(conversation.getContactLids());
				roomInfo.generateSpell();
			}
			localRoomChatInfos.add(roomInfo);
		}
		synchronized (mRoomChatInfos) {
			mRoomChatInfos.clear();
			mRoomChatInfos.addAll(localRoomChatInfos);
		}
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				onChange(mRoomChatInfos);
			}
		});
		return localRoomChatInfos;
	}

	@Override
	public IRoomChatInfo getSingleRoomChat(String roomID) {
		IRoomChatInfo room = null;
		// Memory is checked first, then the database by roomId, taking the last matching row. A
		// database-built entry gets no conversation name and is not added to memory. An empty or
		// null id yields null.
		if(!TextUtils.isEmpty(roomID)) {
			if(mRoomChatInfos != null && mRoomChatInfos.size() > 0) {
				for(IRoomChatInfo roomInfo : mRoomChatInfos) {
					if(roomID.equals(roomInfo.getRoomChatID())) {
						return roomInfo;
					}
				}
			}
			Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(WXRoomChatsConstract.WXRoomChats.CONTENT_URI, mWxContext.getID()), null, "roomId=?", new String[]{roomID}, null);
			if(cursor != null) {
				if(cursor.moveToLast()) {
					room = new WxRoomChatInfo(cursor);
				}
				cursor.close();
			}
		}
		return room;
	}

	@Override
	public void setRoomName(String id, String name) {
		// Renames only the in-memory entry. Nothing is written to the database and listeners are
		// not notified.
		IRoomChatInfo roomChatById = getRoomChatInfoById(id);
		if (roomChatById != null) {
			roomChatById.setRoomName(name);
		}
	}

	private void bulkInsertRoomChat(List<String> newroomIds) {
		// A null or empty list writes nothing. Each id becomes a fresh row holding only what an
		// id-only WxRoomChatInfo supplies.
		if (newroomIds != null && newroomIds.size() != 0) {
			ContentValues[] values = new ContentValues[newroomIds.size()];
			for (int i = 0; i < newroomIds.size(); i++) {
				values[i] = new WxRoomChatInfo(newroomIds.get(i)).getContentValues();

			}
			DataBaseUtils.replaceValue(mContext, WXRoomChatsConstract.WXRoomChats.CONTENT_URI, mWxContext.getID(), values);
		}
	}

	@Override
	public void deleteRoomChat(final String roomId) {
		if(!TextUtils.isEmpty(roomId)) {
			IRoomChatInfo deleteInfo = null;
			// If an id appears more than once, the last match is kept, so only that entry leaves
			// memory. The database delete below removes every row with the id, whether or not it
			// was in memory.
			for(IRoomChatInfo rc : mRoomChatInfos) {
				if(roomId.equals(rc.getRoomChatID())) {
					deleteInfo = rc;
				}
			}
			if(deleteInfo != null) {
				mRoomChatInfos.remove(deleteInfo);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						onChange(mRoomChatInfos);
					}
				});
			}
			String[] args = new String[]{roomId};
			DataBaseUtils.deleteValue(mContext, WXRoomChatsConstract.WXRoomChats.CONTENT_URI, mWxContext.getID(),
					"roomId=?", args);

			// If the list was at or near the cap, it is reloaded from the database so a room past
			// the first 50 can fill the freed place. Example: 50 loaded, one deleted leaves 49,
			// and 49 ≥ 49 triggers the reload. The reload runs on the calling thread and posts
			// another onChange.
			if(mRoomChatInfos.size()>=MAX_SHOW_ROOM_CHAT_COUNT-1){
				updateRoomChatListByDB();
			}
		}
	}

	private void clearRoomChat() {
		// A null selection deletes every row in this account's table.
		DataBaseUtils.deleteValue(mContext, WXRoomChatsConstract.WXRoomChats.CONTENT_URI, mWxContext.getID(), null, null);
	}

	/**
	 * Runs on the calling thread; the handler posts above call it on the main thread.
	 */
	public void onChange(List<IRoomChatInfo> list) {
		for (IRoomChatListListener listener : mRoomChatListListener) {
			listener.onChange(list);
		}
	}

	@Override
	public void registerRoomChatListListener(IRoomChatListListener listListener) {
		mRoomChatListListener.add(listListener);

	}

	@Override
	public void unregisterRoomChatListListener(
			IRoomChatListListener listListener) {
		mRoomChatListListener.remove(listListener);

	}

	/**
	 * Room message notifications do not change the list.
	 */
	@Override
	public void onRoomsMessageNotify(List<String> lids) {
	}

	@Override
	public void onRoomMessageNotify(String lid) {
	}

	@Override
	public void onCreateRoom(String lid, String name, long createTime,
			long unreadTime, List<RoomUserInfo> userList) {
		// The new room is stored by id only and appended to the end of the list. There is no cap
		// check, no conversation overlay and no check for an existing entry with the same id.
		WxRoomChatInfo proxyRoomChatInfo = new WxRoomChatInfo(lid);
		DataBaseUtils.replaceValue(mContext, WXRoomChatsConstract.WXRoomChats.CONTENT_URI, mWxContext.getID(),proxyRoomChatInfo.getContentValues());
		mRoomChatInfos.add(proxyRoomChatInfo);
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				onChange(mRoomChatInfos);
			}
		});
	}

	@Override
	public boolean onRoomMemberChange(String lid, String fromId,
			String toId, String toName, byte joinType, long joinTime,
			boolean forceQueryFromServer) {
		// Returns true only when a conversation exists for lid. In that case listeners are
		// notified even if the room is not in the list. Parameters other than lid are not read.
		IConversation conversation = wxAccount.getConversationManager().getConversation(lid);
		if (conversation != null) {
			IRoomChatInfo roomInfoById = getRoomChatInfoById(lid);
			if(roomInfoById != null) {
				roomInfoById.setRoomName(conversation.getConversationName());
				roomInfoById.setRoomMemberIds(conversation.getContactLids());
			}

			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					onChange(mRoomChatInfos);
				}
			});
			return true;
		}
		return false;
	}
}
