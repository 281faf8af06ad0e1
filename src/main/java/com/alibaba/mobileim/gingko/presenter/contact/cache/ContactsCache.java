/*
 * Keeps an in-memory copy of an account's contacts, split into four maps by kind: blocked, friends
 * (type 1), recommended (idTag 1) and strangers, the last held in an LRU cache of 100 entries.
 * getInstance hands out one shared instance and builds a new, empty one whenever a different user
 * id is passed. initUserInfoMap fills the maps by reading the contacts provider in pages, and
 * inserts go through the addItem overloads, which choose the map; lookups then try the maps in a
 * fixed order. Groups are loaded once into a separate list by initGroups.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.contact.Group;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsCache {
	private final static String TAG = "ContactsCache";
	/**
	 * 从数据库中分批读联系人时每批的条数
	 */
	private final static int MAX_LOCAL_READ_COUNT = 100;
	/**
	 * Shared instance for the user id held in mUserId; a call with another id replaces it rather
	 * than resetting it.
	 */
	public static volatile ContactsCache mInstance = null;
	/**
	 * Static, so it always names the owner of the current instance; getUserOrSave also writes new
	 * rows under this id.
	 */
	private static volatile String mUserId;
	/**
	 * 保存收信标志的缓存
	 */
	private Map<String, Integer> msgReceiveFlagCache = new ConcurrentHashMap<String, Integer>();

	/**
	 * 保存当前contact的uicache数据结构
	 */
	private Map<String, Contact> friendsMaps = new ConcurrentHashMap<String, Contact>();
	/**
	 * Bounded to 100 entries: a put beyond that evicts the least recently used stranger, and a get
	 * counts as a use.
	 */
	private LruCache<String, Contact> strangersMaps = new LruCache<String, Contact>(MAX_LOCAL_READ_COUNT);
	/**
	 * Keeps insertion order, so iteration returns recommendations in the order they were added.
	 */
	private Map<String, Contact> recommendsMaps = new LinkedHashMap<String, Contact>();
	private Map<String, Contact> blacksMaps = new ConcurrentHashMap<String, Contact>();
	
	/**
	 * Filled only by initGroups, which also locks on this list while loading it.
	 */
	private List<IGroup> mGroupCache = new ArrayList<IGroup>();
	
	private ContactsCache(String userId){
		mUserId = userId;
	}

	/**
	 * Double-checked creation: the outer test avoids locking in the common case, and the inner
	 * test stops two threads asking for the same new id from each building an instance. Switching
	 * from user A to user B replaces A's instance with an empty one for B.
	 */
	public static ContactsCache getInstance(String userId) {
		if(mInstance==null || !TextUtils.equals(userId, mUserId)){
			synchronized (ContactsCache.class) {
				if(mInstance==null || !TextUtils.equals(userId, mUserId)){
					mInstance = new ContactsCache(userId);
					WxLog.d(TAG+"@contact@cache","ContactsCache.getInstance singlton, id = " + userId);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Returns null for a null or empty id; otherwise checks friends, blocked, strangers, then
	 * recommends and returns the first hit. The id is matched as given, with no conversion, and a
	 * strangers hit refreshes that entry's LRU position.
	 */
	public Contact getItem(String userId) {
		Contact contact = null;
		if (TextUtils.isEmpty(userId)) {
			return contact;
		}
		contact = friendsMaps.get(userId);
		if (contact == null) {
			contact = blacksMaps.get(userId);
		}
		if (contact == null) {
			contact = strangersMaps.get(userId);
		}
		if (contact == null) {
			contact = recommendsMaps.get(userId);
		}
		return contact;
	}
	
	public static String getUserId() {
		return mUserId;
	}

	/**
	 * 根据userId找到Contact，若没找到则新建一个
	 */
	public synchronized Contact getUserinfoOrNewOne(String userId, String userName) {
		// A contact is created only when no map holds the id; the name is stored as passed, even
		// if null, and addItem places the new contact by whatever type and tags a new Contact
		// starts with.
		Contact contact = getItem(userId);
		if (contact == null && !TextUtils.isEmpty(userId)) {
			contact = new Contact(userId);
			contact.setUserName(userName);
			contact.generateSpell();
			addItem(contact);
		}
		return contact;
	}
	
	public synchronized Contact getUserinfoOrNewOne(String userId, String userName, String appKey){
		// The app key is set on a found contact as well as on a new one, so an existing key is
		// overwritten.
		Contact contact = getUserinfoOrNewOne(userId, userName);
		if (contact != null) {
			contact.setAppKey(appKey);
		}
		return contact;
	}
	
	/**
	 * Counts friends only; blocked, recommended and stranger entries are not included.
	 */
	public int size() {
		return friendsMaps.size();
	}

	
	public Map<String, Contact> getReadOnlyStrangersMaps() {
		// LruCache.snapshot returns a copy, so callers can iterate it without changing LRU order.
		return strangersMaps.snapshot();
	}
	
	public int getStrangersMapsHashCode(){
		return strangersMaps.hashCode();
	}
	
	/**
	 * 从数据库中读联系人
	 */
	public synchronized boolean initUserInfoMap(Context context, EgoAccount account) {
		Cursor cursor = null;
		// App id 2 reads under the account's id, or its account name when the id is empty, skips
		// rows of type 4 and orders by _id; other apps read under the id, order by
		// lastUpdateProfile newest first and apply stored message-receive flags.
		if(IMChannel.getAppId()==2){
			String userId = null;
            if (TextUtils.isEmpty(account.getID())) {
                if (account.getAccount() != null) {
                    userId = account.getAccount();
                }
            } else {
                userId = account.getID();
            }
            if (TextUtils.isEmpty(userId)) {
            	return false;
            }
            
            // Pages of 100 rows are fetched by appending a limit clause to the sort order. With
            // 250 rows the pages hold 100, 100 and 50, and the short last page ends the loop; with
            // exactly 200 rows a third, empty query is needed to stop.
            int offset = 0;
    		do {
    			int count = 0;
    			try {
    				cursor = DataBaseUtils
    	    				.doContentResolverQueryWrapper(
    	    						context, 
    	    						ContactsConstract.WXContacts.CONTENT_URI,
    	    						userId, 
    	    						null, 
    	    						"type!=?", 
    	    						new String[]{"4"}, 
    	    						"_id asc limit "+offset+","+MAX_LOCAL_READ_COUNT);
    				if (cursor != null){
    					String lid;
    					while (cursor.moveToNext()) {
    						lid = cursor.getString(cursor.getColumnIndex("userId"));
    						if (!TextUtils.isEmpty(lid)){
    							Contact contact = new Contact(lid);
    							contact.setUserinfo(account.getID(), cursor);
    							//跳过旺信团队账号
    							if("cnhhupan\u65fa\u4fe1\u56e2\u961f".equals(contact.getLid()))
    								continue;
    		
    							addItem(contact);
    						}
    					}
    					// count is the cursor's full row count, so rows skipped for an empty id or
    					// the fixed id still count toward a full page.
    					count = cursor.getCount();
    				}
    				offset += MAX_LOCAL_READ_COUNT;
    				
    			} finally {
    				if (cursor != null){
    					cursor.close();
    				}
    			}
    			// A null cursor leaves count at 0, which also ends the loop.
    			if (count < MAX_LOCAL_READ_COUNT){
    				break;
    			}
    		} while (true);
    		// True only when at least one friend was loaded, since size counts the friends map
    		// alone.
    		return size() > 0;
		}else{
    		int offset = 0;
    		do {
    			int count = 0;
    			try {
    				cursor = DataBaseUtils
    	    				.doContentResolverQueryWrapper(
    	    						context, 
    	    						ContactsConstract.WXContacts.CONTENT_URI,
    	    						account.getID(), 
    	    						null, 
    	    						null, 
    	    						null, 
    	    						"lastUpdateProfile desc limit "+offset+","+MAX_LOCAL_READ_COUNT);

    				if (cursor != null) {
    					String userId2;
    					while (cursor.moveToNext()) {
    						userId2 = cursor.getString(cursor.getColumnIndex("userId"));
    						if(!TextUtils.isEmpty(userId2)){
    							Contact contact = new Contact(userId2);
    							contact.setUserinfo(account.getID(), cursor);
    							// 设置收信标志
    							if(msgReceiveFlagCache != null && msgReceiveFlagCache.containsKey(contact.getLid())){
    								contact.setMsgRecFlag((int) msgReceiveFlagCache.get(contact.getLid()));
    							}
    							addItem(contact);
    						}
    					}
    					count = cursor.getCount();
    				}
    				offset+=MAX_LOCAL_READ_COUNT;
    				
    			}finally{
    				if (cursor != null) {
    					cursor.close();
    				}
    			}
    			if (count < MAX_LOCAL_READ_COUNT){
    				break;
    			}
    		} while (true);

    		return size() > 0;
		}
	}

	public Map<String, Integer> getMsgReceiveFlagCache() {
		return msgReceiveFlagCache;
	}

	/**
	 * 按联系人的类型添加到对应的内存缓存中
	 */
	public void addItem(Contact contact) {
		// Ids for which isCnTaobaoUserId holds are rewritten with tbIdToHupanId first, so the
		// contact is keyed under the converted id.
		if(AccountUtils.isCnTaobaoUserId(contact.getLid())){
			contact.setUserId(AccountUtils.tbIdToHupanId(contact.getLid()));
		}
		// One fixed id is never cached.
		if(contact.getLid().equals("cnhhupan\u65fa\u4fe1\u56e2\u961f"))
			return;
		// Blocked wins over type and tag: a blocked friend goes to blacksMaps, a non-blocked type
		// 1 contact goes to friends even with idTag 1, and only then does idTag 1 choose
		// recommends; everything else is a stranger. Putting an id into a different map leaves any
		// older entry in place, which is why changeUserType removes first.
		if (contact.isBlocked()) {
			blacksMaps.put(contact.getLid(), contact);
		} else if (contact.getType() == 1) {
			friendsMaps.put(contact.getLid(), contact);
		} else if (contact.getIdTag() == 1) {
			recommendsMaps.put(contact.getLid(), contact);
		} else {
			strangersMaps.put(contact.getLid(), contact);
		}
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		// Empties the contact maps and the receive flags; the group list is left as it is.
		strangersMaps.evictAll();
		friendsMaps.clear();
		recommendsMaps.clear();
		blacksMaps.clear();
		msgReceiveFlagCache.clear();
	}

	/**
	 * 从内存缓存中删除userId
	 */
	public Contact removeItem(String userId) {
		// Applies the same id conversion as addItem, so the entry is found under the key it was
		// stored with; maps are tried friends, blocked, recommends, strangers, and the first
		// removed contact is returned, or null.
		if(AccountUtils.isCnTaobaoUserId(userId)) //淘宝兼容
			userId = AccountUtils.tbIdToHupanId(userId);
		Contact contact = friendsMaps.remove(userId);
		if (contact == null) {
			contact = blacksMaps.remove(userId);
		}
		if (contact == null) {
			contact = recommendsMaps.remove(userId);
		}
		if (contact == null) {
			contact = strangersMaps.remove(userId);
		}
		return contact;
	}

	/**
	 * 将接收到的contact列表添加到内存中
	 */
	public void addItem(List<Contact> contacts) {
		// Routes each contact by the same rules as addItem(Contact) but without its id conversion
		// and fixed-id skip; contacts with a null lid are skipped, and a null list throws.
		for (Contact contact : contacts) {
			if (contact.getLid()==null){
				continue;
			}
			if (contact.isBlocked()) {
				blacksMaps.put(contact.getLid(), contact);
			} else if (contact.getType() == 1) {
				friendsMaps.put(contact.getLid(), contact);
			} else if (contact.getIdTag() == 1) {
				recommendsMaps.put(contact.getLid(), contact);
			} else {
				strangersMaps.put(contact.getLid(), contact);
			}
		}
	}
	
	
	/**
	 * Same lookup order as getItem, but an empty id returns null without creating. A new contact
	 * takes the short form of its id as name when none is given, and with save true it is written
	 * to the contacts provider under mUserId before it is cached.
	 */
	public synchronized Contact getUserOrSave(String userId, String userName, boolean save) {
		Contact contact = null;
		if (!TextUtils.isEmpty(userId)) {
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
				if (contact == null) {
					contact = strangersMaps.get(userId);
					if (contact == null) {
						contact = recommendsMaps.get(userId);
						if (contact == null) {
							contact = new Contact(userId);
							if(TextUtils.isEmpty(userName)){
								contact.setUserName(AccountUtils.getShortUserID(userId));
							}else{
								contact.setUserName(userName);
							}
							contact.generateSpell();
							if (save) {
								DataBaseUtils.replaceValue(IMChannel.getApplication(),
										ContactsConstract.WXContacts.CONTENT_URI, mUserId,
										contact.getContentValues());
							}
							addItem(contact);
						}
					}
				}
			}
		}
		return contact;
	}
	
	
	/**
	 * Same as the three-argument form, except that with generateSpell false the new contact gets
	 * no spell.
	 */
	public synchronized Contact getUserOrSave(String userId, String userName, boolean save, boolean generateSpell) {
		Contact contact = null;
		if (!TextUtils.isEmpty(userId)) {
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
				if (contact == null) {
					contact = strangersMaps.get(userId);
					if (contact == null) {
						contact = recommendsMaps.get(userId);
						if (contact == null) {
							contact = new Contact(userId);
							if(TextUtils.isEmpty(userName)){
								contact.setUserName(AccountUtils.getShortUserID(userId));
							}else{
								contact.setUserName(userName);
							}
							if(generateSpell)
								contact.generateSpell();
							
							if (save) {
								DataBaseUtils.replaceValue(IMChannel.getApplication(),
										ContactsConstract.WXContacts.CONTENT_URI, mUserId,
										contact.getContentValues());
							}
							addItem(contact);
						}
					}
				}
			}
		}
		return contact;
	}
	
	/**
	 * Drops only strangers; friends, blocked and recommends stay.
	 */
	public  void clearCache() {
		strangersMaps.evictAll();
	}
	
	/**
	 * Lookup-or-create like getUserOrSave, but never writes to the database; the new contact
	 * exists only in memory.
	 */
	public synchronized Contact getUserinfo(String userId, String userName) {
		Contact contact = null;
		if (!TextUtils.isEmpty(userId)) {
			contact = friendsMaps.get(userId);
			if (contact == null) {
				contact = blacksMaps.get(userId);
				if (contact == null) {
					contact = strangersMaps.get(userId);
					if (contact == null) {
						contact = recommendsMaps.get(userId);
						if (contact == null) {
							// local lookup failed
							contact = new Contact(userId);
							if(TextUtils.isEmpty(userName)){
								contact.setUserName(AccountUtils.getShortUserID(userId));
							}else{
								contact.setUserName(userName);
							}
							contact.generateSpell();
							addItem(contact);
						}
					}
				}
			}
		}
		return contact;
	}

	/**
	 * 改变map存储的位置
	 */
	public void changeUserType(Contact contact, int newType) {
		// Removal must come before the type change and re-add, or the contact would stay in its
		// old map as well as the new one. A blocked contact still goes back into blacksMaps,
		// whatever the new type.
		removeItem(contact.getLid());
		contact.setType(newType);
		addItem(contact);
	}

	/**
	 * Same move as changeUserType, for idTag; the tag decides the map only when the contact is
	 * neither blocked nor type 1.
	 */
	public void changeUserTag(Contact contact, int newTag) {
		removeItem(contact.getLid());
		contact.setIdTag(newTag);
		addItem(contact);
	}

	/**
	 * 将好友、黑名单和陌生人缓存中的更新时间置零
	 */
	public void resetLastUpdateProfileTime() {
		// Recommendations are not reset. Strangers are walked over a snapshot, so their Contact
		// objects are changed without touching LRU order.
		for (Map.Entry<String, Contact> entry : friendsMaps.entrySet()) {
			if (entry == null)
				continue;
			Contact contact = entry.getValue();
			if (contact == null)
				continue;
			contact.setLastUpdateProfile(0);
		}

		for (Map.Entry<String, Contact> entry : blacksMaps.entrySet()) {
			if (entry == null)
				continue;
			Contact contact = entry.getValue();
			if (contact == null)
				continue;
			contact.setLastUpdateProfile(0);
		}

		for (Map.Entry<String, Contact> entry : strangersMaps.snapshot().entrySet()) {
			if (entry == null)
				continue;
			Contact contact = entry.getValue();
			if (contact == null)
				continue;
			contact.setLastUpdateProfile(0);
		}
	}
	
	public Map<String, Contact> getRecommendsMaps() {
		return recommendsMaps;
	}

	public void setRecommendsMaps(Map<String, Contact> recommendsMaps) {
		// Replaces the map object itself; later adds and lookups use the caller's map.
		this.recommendsMaps = recommendsMaps;
	}

	public Map<String, Contact> getBlacksMaps(){
		return blacksMaps;
	}
	
	/**
	 * Returns the live map, not a copy, so changes made through it affect lookups.
	 */
	public Map<String, Contact> getFriendsMaps() {
		return friendsMaps;
	}
	
	
	public List<IGroup> getGroups(){
		return mGroupCache;
	}
	
	/**
	 * 从groups表中获取群组数据
	 */
	public boolean initGroups(Context context, EgoAccount account) {
		// Once any group is loaded, the method returns true at once and never reads again; the
		// check is repeated under the list's lock so two callers cannot both load. An empty result
		// leaves the list empty, so the next call queries again.
		if(mGroupCache.size()>0)
			return !mGroupCache.isEmpty();
		synchronized (mGroupCache) {
			if(mGroupCache.size()>0)
				return true;
			mGroupCache.clear();
			Cursor cursor = null;
			
			try {
				cursor = context
						.getContentResolver()
						.query(Uri.withAppendedPath(
								ContactsConstract.Groups.CONTENT_URI,
								account.getID()), null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Group group = new Group();
						group.setGroupInfo(cursor);
						mGroupCache.add(group);
					}
				}
			} catch (Exception e) {
				// Query or parse failures are logged with device brand, model and SDK level and
				// then swallowed; groups added before the failure stay in the list.
				StringBuilder logString = new StringBuilder();
				logString.append("phoneBrand:").append(Build.BRAND).append(Build.MODEL).append(
						", OSVer:").append(Build.VERSION.SDK_INT).append("\n");
				logString.append(e.getMessage());
				WxLog.e(TAG, logString.toString());
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		return !mGroupCache.isEmpty();
	}
}
