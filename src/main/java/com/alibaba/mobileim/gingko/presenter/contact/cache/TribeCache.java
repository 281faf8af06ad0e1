/*
 * Holds an account's tribes in two in-memory lists, active ones (cacheType 1) and all others, plus
 * an LRU map of up to 200 per-tribe member nicknames. initTribe refills both lists from the tribes
 * provider, and addItem keeps each tribe id in at most one list by removing it first. getCacheNick
 * answers at once from the nickname map or a fallback name, and on a miss starts a background
 * GetNickTask whose result later replaces the cached entry. Fallback names come from the
 * WxContactsCache passed to the constructor.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.provider.WXTribesConstract;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.utility.LRUMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TribeCache {
	private List<WxTribe> cacheList = new ArrayList<WxTribe>();
	private List<WxTribe> cacheQuitList = new ArrayList<WxTribe>();
	/**
	 * Keys join the tribe id and the user id as text; tribe 12 and user abc give the key 12abc.
	 */
	private Map<String, String> nickCache = new LRUMap<String, String>(200);
	private Handler mHandler;
	/**
	 * Number of GetNickTasks started and not yet finished; changed only on the main thread, in
	 * start and onPostExecute.
	 */
	private int mGetNickTaskCount = 0;
	private WxContactsCache mContactCache;
	public TribeCache(WxContactsCache contactCache) {
		// Bound to the main looper, so tasks are started on the main thread.
		mHandler = new Handler(Looper.getMainLooper());
		mContactCache = contactCache;
	}
	/**
	 * Linear scan of the active list, then the quit list; returns null when neither holds the id.
	 */
	public WxTribe getItem(long tribeId){
		WxTribe tribe = null;
		if(cacheList != null){
			for(int i=0, size = cacheList.size(); i<size; i++){
				WxTribe item = cacheList.get(i);
				if(item != null && tribeId == item.getTribeId()){
					tribe = item;
					break;
				}
			}
		}
		if(tribe == null){
			for(int i=0, size = cacheQuitList.size(); i<size; i++){
				WxTribe item = cacheQuitList.get(i);
				if(item != null && tribeId == item.getTribeId()){
					return item;
				}
			}
		}
		return tribe;
	}
	public void addItem(WxTribe tribe){
		// Removing first keeps one entry per tribe id and lets a tribe move between lists when its
		// cacheType changes.
		removeItem(tribe.getTribeId());
		if(tribe.getCacheType() == 1){
			cacheList.add(tribe);
		}else{
			cacheQuitList.add(tribe);
		}
	}
	
	/**
     * 删除某个群
     */
    public WxTribe removeItem(long tribeId) {
    	// Returning right after remove keeps the for-each iterator from advancing over the changed
    	// list, which would throw ConcurrentModificationException.
    	for (WxTribe tribe : cacheList) {
            if (tribe.getTribeId() == tribeId) {
            	cacheList.remove(tribe);
                return tribe;
            }
        }
    	for (WxTribe tribe : cacheQuitList) {
            if (tribe.getTribeId() == tribeId) {
            	cacheQuitList.remove(tribe);
                return tribe;
            }
        }
        return null;
    }
    
    public List<WxTribe> getCacheList(){
    	return this.cacheList;
    }

    public Map<String, String> getTribeNickCache() {
    	return nickCache;
    }
    
    
    private void asyncReadUserNick(final EgoAccount wxContext,
			final String userId, final long tid) {
		if (wxContext == null || TextUtils.isEmpty(userId)) {
			return;
		}
		// AsyncTask.execute must be called on the main thread, hence the post.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new GetNickTask(wxContext.getID(), userId, tid).start();
			}
		});
	}
	
    public String getCacheNick(Context context, EgoAccount account, String userId, long tribeId){
    	// On a miss, the fallback (contact show name, else short id) is cached and returned at
    	// once while a background read starts and later overwrites the key. A cached value equal
    	// to the short id, ignoring case, is replaced by the contact's show name for this call
    	// only; the cache is not updated.
    	String nick = nickCache.get(tribeId + userId);
    	if(nick == null){
    		asyncReadUserNick(account, userId, tribeId);
    		IContact contact = mContactCache.getItem(userId);
    		if(contact != null){
    			nick = contact.getShowName();
    		}else{
    			nick = AccountUtils.getShortUserID(userId);
    		}
    		nickCache.put(tribeId + userId, nick);
    	}else if (nick.equalsIgnoreCase(AccountUtils.getShortUserID(userId))){
    		IContact contact = mContactCache.getItem(userId);
    		if(contact != null){
    			nick = contact.getShowName();
    		}
    	}
    	return nick;
    }
    
    public void saveNewNick(String userId, long tribeId, String newNick){
    	// Empty nicks are ignored, so a cached name is never blanked.
    	if(!TextUtils.isEmpty(newNick)){
    		nickCache.put(tribeId + userId, newNick);
    	}
    }
    
    
    
    /**
     * 初始化群信息到缓存
     */
    
    public boolean initTribe(Context context, EgoAccount account) {
    	// Both lists are cleared here. The result reflects active tribes only.
    	cacheList.clear();
    	cacheQuitList.clear();
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(context,
					Uri.withAppendedPath(
							TribesConstract.Tribes.CONTENT_URI,
							account.getID()), null, null, null,
					null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					WxTribe tribe = new WxTribe();
					tribe.setTribe(cursor);
					if (tribe.getCacheType() == 1) {
						cacheList.add(tribe);
					}else{
						cacheQuitList.add(tribe);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return !cacheList.isEmpty();

    }
    
    /**
     * Reads one member's tribe nickname from the tribe users table under the current user's id.
     */
    private class GetNickTask extends AsyncTask<String, Void, String>{
		private String currentUserId;
		private String targetUserId;
		private long tribeId;
		public GetNickTask(String currentUserId, String targetUserId, long tribeId) {
			super();
			this.currentUserId = currentUserId;
			this.targetUserId = targetUserId;
			this.tribeId = tribeId;
		}
		
		public void start(){
			// With the counter above 5 the request is dropped, not queued, so at most six tasks
			// run at once; the fallback already cached by getCacheNick stays.
			if(mGetNickTaskCount>5){
				if(IMChannel.DEBUG){
					WxLog.w("TribeCache", "getTribeNickTask exceed max count="+mGetNickTaskCount);
				}
				return;
			}

			mGetNickTaskCount++;
			execute("");
		}

		@Override
		protected String doInBackground(String... params) {
			// Starts from the short id, which is kept if the cursor is null; a missing or empty
			// user_tribe_nick falls back to the contact's show name, then to the short id.
			String nick = AccountUtils.getShortUserID(targetUserId);
			Cursor cursor = null;
			try {
				cursor = DataBaseUtils.doContentResolverQueryWrapper(
						IMChannel.getApplication(),
						Uri.withAppendedPath(
								WXTribesConstract.TribeUsers.CONTENT_URI,
								currentUserId),
						null,
						"tribe_id=? and user_id=?",
						new String[] { String.valueOf(tribeId), targetUserId },
						null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						nick = cursor.getString(cursor
								.getColumnIndex("user_tribe_nick"));
					}
					if (TextUtils.isEmpty(nick)) {
						IContact contact = mContactCache.getItem(targetUserId);
						if (contact != null) {
							nick = contact.getShowName();
						} else {
							nick = AccountUtils.getShortUserID(targetUserId);
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return nick;
		}
		
		@Override
		protected void onPostExecute(String newNick) {
			// The decrement comes first, so a finished task frees its slot even when no nick is
			// stored.
			mGetNickTaskCount--;
			if(!TextUtils.isEmpty(newNick)){
				nickCache.put(tribeId + targetUserId, newNick);
			}
		}
    }
	
	
	
	
}
