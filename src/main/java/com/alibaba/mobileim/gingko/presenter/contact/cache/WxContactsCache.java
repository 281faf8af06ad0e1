/*
 * Wraps a ContactsCache and forwards contact, group, recommend, black and friend lookups to it.
 * When no wrapped cache is set, these methods return null, 0 or false, or do nothing. Alongside
 * that it keeps its own list of ColShop stores, which initStore fills from the store content
 * provider and which can be searched or trimmed by owner id. getStore, delStore and initStore lock
 * on the list itself. The wrapped cache can be swapped at any time through setYwContactsCache, and
 * later calls then use the new one.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WxContactsCache {
	/**
	 * Every contact method delegates to this cache. It may be null, and then those methods fall
	 * back to empty results instead of throwing.
	 */
	private ContactsCache YwContactsCache;
	/**
	 * The store list lives here, not in the wrapped cache. It is created once at declaration and
	 * never reassigned, so it is never null and can serve as its own lock.
	 */
	private List<ColShop> storeList = new ArrayList<ColShop>();
	public void setYwContactsCache(ContactsCache ywContactsCache){
		this.YwContactsCache = ywContactsCache;
	}
	public WxContactsCache(ContactsCache ywContactsCache){
		this.YwContactsCache = ywContactsCache;
	}
	public ContactsCache getYwContactsCache(){
		return this.YwContactsCache;
	}
	public int size(){
		return YwContactsCache == null ?0 :YwContactsCache.size();
	}
	public Contact getItem(String uid){
		return YwContactsCache == null ? null :YwContactsCache.getItem(uid);
	}
	public void addItem(Contact obj){
		if(YwContactsCache != null)
		 YwContactsCache.addItem(obj);
	}
	public void clear(){
		if(YwContactsCache != null)
		 YwContactsCache.clear();
	}
	public Contact removeItem(String uid){
		return YwContactsCache == null ? null : YwContactsCache.removeItem(uid);
	}
	public void addItem(List<Contact> list){
		if(YwContactsCache != null)
		 YwContactsCache.addItem(list);
	}
	/**
	 * Both getUserOrSave and getUserinfo synchronize on this wrapper, so concurrent calls to them
	 * through the same wrapper run one at a time.
	 */
	public synchronized Contact getUserOrSave(String uid, String appkey, boolean save){
		return YwContactsCache == null ? null :YwContactsCache.getUserOrSave(uid, appkey, save);
	}
	public void clearCache(){
		if(YwContactsCache != null)
		{
			YwContactsCache.clearCache();
		}
	}
	public synchronized Contact getUserinfo(String uid,String appkey){
		return YwContactsCache == null ? null :YwContactsCache.getUserinfo(uid, appkey);
	}
	public void changeUserType(Contact contact,int type){
		if(YwContactsCache != null)
		  YwContactsCache.changeUserType(contact, type);
	}
	public void changeUserTag(Contact contact,int tag){
		if(YwContactsCache != null)
		{
			YwContactsCache.changeUserTag(contact, tag);
		}
	}
	public void resetLastUpdateProfileTime(){
		if(YwContactsCache != null)
		{
			YwContactsCache.resetLastUpdateProfileTime();
		}
	}
	public Map<String, Contact> getRecommendsMaps(){
		return YwContactsCache == null ? null :YwContactsCache.getRecommendsMaps();
	}
	public void setRecommendsMaps(Map<String, Contact> maps){
		if(YwContactsCache != null)
		  YwContactsCache.setRecommendsMaps(maps);
	}
	public Map<String, Contact> getBlacksMaps(){
		return YwContactsCache == null ? null :YwContactsCache.getBlacksMaps();
	}
	public Map<String, Contact> getFriendsMaps(){
		return YwContactsCache == null ? null : YwContactsCache.getFriendsMaps();
	}
	public List<IGroup> getGroups(){
		return YwContactsCache == null ? null : YwContactsCache.getGroups();
	}
	/**
	 * 获取店铺列表
	 */
	public List<ColShop> getStoreList() {
		// Returns the live list itself, so callers that iterate it share it with initStore and
		// addStore.
		return storeList;
	}
	/**
	 * Linear scan under the list lock that returns the first store with a matching owner id, or
	 * null when the list is empty or nothing matches. For owner id 42 and stores owned by 7 and
	 * 42, the second store is returned.
	 */
	public ColShop getStore(long ownerId) {
		if(storeList != null && storeList.size() > 0){
			synchronized (storeList) {
				for (ColShop colShop : storeList) {
					if(colShop.getOwnerId() == ownerId){
						return colShop;
					}
				}
			}
		}
		return null;
	}
	public void addStore(ColShop colShop) {
		storeList.add(colShop);
	}
	/**
	 * Removes and returns the first store with a matching owner id, or null when none matches.
	 */
	public ColShop delStore(long ownerId) {
		if(storeList != null && storeList.size() > 0){
			synchronized (storeList) {
				for (ColShop colShop : storeList) {
					if(colShop.getOwnerId() == ownerId){
						// Returning right after the remove means the for-each iterator is never
						// advanced over the changed list, which would throw
						// ConcurrentModificationException.
						storeList.remove(colShop);
						return colShop;
					}
				}
			}
		}
		return null;
	}
	public boolean initUserInfoMap(Context context,
			EgoAccount account) {
		return YwContactsCache == null ? false :YwContactsCache.initUserInfoMap(context, account);
	}
	public boolean initGroups(Context context,
			EgoAccount account) {
		return YwContactsCache == null ? false : YwContactsCache.initGroups(context, account);
	}
	/**
	 * Rebuilds the store list from the account's store rows and reports whether any rows were
	 * loaded.
	 */
	public boolean initStore(Context context, EgoAccount account) {
		synchronized (storeList) {
			// Cleared first, so a query that yields no cursor or no rows leaves an empty list
			// rather than stale stores.
			storeList.clear();
			Cursor cursor=null;
			try{
				// Rows come sorted by relation_weight ascending, then by newest collecttime, and
				// the list keeps that order.
				cursor = DataBaseUtils.doContentResolverQueryWrapper(context,ContactsConstract.ContactsStore.CONTENT_URI,account.getID(),null,
						null,null,"relation_weight asc,collecttime desc");
				if(cursor != null){
					while (cursor.moveToNext()) {
						ColShop colShop = new ColShop();
						colShop.fromCursor(cursor);
						storeList.add(colShop);
					}
				}
			}
			finally{
				// Closed in finally so the cursor is released even if fromCursor throws.
				if(cursor != null){
					cursor.close();
				}
			}
			// True only when at least one row was read.
			return !storeList.isEmpty();
		}
	}
	
}
