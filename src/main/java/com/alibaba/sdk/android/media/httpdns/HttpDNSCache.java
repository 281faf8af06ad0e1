/*
 * Keeps resolved HostObjects apart by network type: one map each for 2G, 3G and 4G, plus a list of
 * per-Wi-Fi maps keyed by BSSID. Every operation first picks the current network's map through
 * currentCache, which throws when there is no connection. insert evicts one entry once a map holds
 * more than 100 and updates an existing host in place. HttpDNS.getInstance calls init, and until
 * then getInstance returns null.
 */
package com.alibaba.sdk.android.media.httpdns;

import android.content.Context;

import com.alibaba.sdk.android.media.utils.NetConnection;
import com.alibaba.sdk.android.media.utils.NetState;
import com.alibaba.sdk.android.media.utils.NetUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class HttpDNSCache {

	/**
	 * Keys are host names.
	 */
	private ConcurrentMap<String, HostObject> 		DNS_CACHE_2G;
	private ConcurrentMap<String, HostObject> 		DNS_CACHE_3G;
	private ConcurrentMap<String, HostObject> 		DNS_CACHE_4G;
	/**
	 * Ordered from most to least recently used, at most 10 entries, and guarded by
	 * Wifi_Cache_Lock.
	 */
	private LinkedList<WiFiCacheEntry> 				DNS_CACHE_WIFI_LIST;
	
	/**
	 * Only the write lock is taken, because even a lookup can reorder the list.
	 */
	private ReadWriteLock 							Wifi_Cache_Lock;
	private Context 								mContext;
	private static HttpDNSCache 					INSTANCE;
	
	private HttpDNSCache(Context mContext) {
		this.mContext 				= 	mContext;
		this.DNS_CACHE_2G 			= 	new ConcurrentHashMap<String, HostObject>();
		this.DNS_CACHE_3G 			=	new ConcurrentHashMap<String, HostObject>();
		this.DNS_CACHE_4G 			=	new ConcurrentHashMap<String, HostObject>();
		this.DNS_CACHE_WIFI_LIST	=	new LinkedList<HttpDNSCache.WiFiCacheEntry>();
		this.Wifi_Cache_Lock		=	new ReentrantReadWriteLock();
	}

	public static void init(Context context){
		// Replaces any earlier instance together with all of its cached data.
		INSTANCE = new HttpDNSCache(context);
	}
	
	public static HttpDNSCache getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 当前网络对应缓存的条目数，无对应缓存时返回-1
	 * @return
	 * @throws Exception 网络未连接
	 */
	int count() throws Exception {
		// -1 means the current network has no map, e.g. Wi-Fi with no readable BSSID.
		int count = -1;
		
		ConcurrentMap<String, HostObject> data = currentCache();
		if (data != null) {
			count = data.size();
		}
		return count;
	}
	
	/**
	 * 
	 * @param hostName
	 * @return
	 * @throws Exception 网络未连接
	 */
	HostObject query(String hostName) throws Exception {
		// An empty name throws here, whereas delete returns false for the same input.
		if(hostName == null || hostName.length() == 0){
			throw new IllegalArgumentException("HostName is illegal");
		}
		
		HostObject hostObject = null;
		ConcurrentMap<String, HostObject> data = currentCache();
		// A miss and a missing map both give null.
		if(data != null && data.size() > 0){
			hostObject = data.get(hostName);
			HttpDNSLog.logD("[HttpDNSCache.query] - Query " + hostName + " from cache:" + hostObject);
		}
		return hostObject;
	}
	
	/**
	 * 插入缓存，已存在时更新原有记录
	 * @param hostObject
	 * @return
	 */
	boolean insert(HostObject hostObject) {
		if (hostObject == null) {
			return false;
		}
		
		try {
			ConcurrentMap<String, HostObject> data = currentCache();
			if (data != null) {
				// The eviction runs before the put, so a map with 101 entries drops to 100 and
				// then grows back to 101; the size stays near that bound.
				if (data.size() > 100) {
					HostObject removed = deleteOneExpiredInfo(data);
					if (removed != null) {
						HttpDNSLog.logD("[HttpDNSCache.insert] - Exceed max num, delete:" + removed);
					}
				}
				// An existing record is updated in place, so any holder of that object sees the
				// new IP, TTL and query time.
				HostObject cached = data.get(hostObject.getHostName());
				if (cached == null) {
					HttpDNSLog.logD("[HttpDNSCache.insert] - Insert into cache:" + hostObject);
					data.put(hostObject.getHostName(), hostObject);
				} else {
					HttpDNSLog.logD("[HttpDNSCache.insert] - Update expired cache:" + cached);
					cached.setIp(hostObject.getIp());
					cached.setTtl(hostObject.getTtl());
					cached.setQueryTime(hostObject.getQueryTime());
				}
				return true;
			}
		} catch (Exception e) {
			if (HttpDNSLog.isEnabled()) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @param hostName
	 * @return
	 */
	boolean delete(String hostName) {
		if(hostName == null || hostName.length() == 0){
			return false;
		}
		
		try {
			ConcurrentMap<String, HostObject> data = currentCache();
			if(data != null){
				HostObject hostObject = data.remove(hostName);
				HttpDNSLog.logD("[HttpDNSCache.delete] - Delete " + hostName + " from cache:" + hostObject);
				// True only when an entry for the host actually existed.
				return hostObject != null;
			}
		} catch (Exception e) {
			if (HttpDNSLog.isEnabled()) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 删除遇到的第一条过期数据
	 * 若遍历完全部记录，则随机删除一条记录
	 */
	private HostObject deleteOneExpiredInfo(ConcurrentMap<String, HostObject> data) {
		int total = data.size();
		// The caller only calls this with more than 100 entries, so total is positive and nextInt
		// gets a valid bound.
		int randomLoc = new Random().nextInt(total);
		
		int curNo = 0;
		String randomRemoveKey = null;
		HostObject removeInfo = null;
		Iterator<Map.Entry<String, HostObject>> iterator = data.entrySet().iterator();
		// Returns at the first expired entry; if none is expired, the entry at randomLoc is
		// removed after the scan, e.g. with 5 entries, randomLoc 3 and none expired, the fourth
		// entry visited goes.
		while (iterator.hasNext()) {
			Map.Entry<String, HostObject> entry = iterator.next();
			if (randomLoc == curNo) {
				randomRemoveKey = entry.getKey();
			}
			curNo++;
			HostObject entryValue = entry.getValue();
			if (entryValue.isExpired()) {
				return data.remove(entry.getKey());
			}
		}
		// If the map shrank during iteration, curNo stays below total and nothing is removed.
		if (curNo > 0 && curNo >= total && randomRemoveKey != null) {
			removeInfo = data.remove(randomRemoveKey);
		}
		return removeInfo;
	}
	
	/**
	 * 
	 * @return
	 * @throws Exception 网络未连接
	 */
	private ConcurrentMap<String, HostObject> currentCache() throws Exception{
		NetState state = NetUtils.getNetState();	
		// A null state is treated as disconnected; query and count pass the exception on, while
		// insert and delete catch it.
		if(state == null || state == NetState.NET_NO){
			throw new Exception("Network is not connected");
		}
		
		HttpDNSLog.logD("[HttpDNSCache.currentCache] - current network: " + state.getFormat());
		ConcurrentMap<String, HostObject> data = null;
		switch(state){
			case NET_2G:
				data = DNS_CACHE_2G;
				break;
			case NET_3G:
				data = DNS_CACHE_3G;
				break;
			case NET_4G:
				data = DNS_CACHE_4G;
				break;
			case NET_WIFI:
				data = getCurrentWifiCache();
				break;
			// Any other state gets no map, so query returns null and insert returns false.
			default:
				data = null;
				break;
		}
		return data;
	}
	
	/**
	 * 按当前wifi的bssid取缓存，不存在则新建
	 * @return
	 */
	private ConcurrentMap<String, HostObject> getCurrentWifiCache(){
		String bssid 			= 	NetConnection.getWifiBSSID(mContext);
		ConcurrentMap<String, HostObject> data = null;
		// Without a BSSID there is no Wi-Fi map at all.
		if (bssid == null || bssid.length() <= 0 || DNS_CACHE_WIFI_LIST == null) {
			return data;
		}
		HttpDNSLog.logD("[HttpDNSCache.getCurrentWifiCache] - current wifi bssid: " + bssid);
		// The write lock is needed even on a hit, because the matching entry is moved.
		this.Wifi_Cache_Lock.writeLock().lock();
		try {
			int index = 0;
			Iterator<WiFiCacheEntry> it = DNS_CACHE_WIFI_LIST.iterator();
			while (it.hasNext()) {
				WiFiCacheEntry wiFiCacheEntry = it.next();
				if (wiFiCacheEntry.equalBssid(bssid)) {
					/**将最近一次使用的wifi缓存移动至链表最前端，方便删除*/
					if(index != 0){
						DNS_CACHE_WIFI_LIST.remove(index);
						DNS_CACHE_WIFI_LIST.addFirst(wiFiCacheEntry);
					}
					return wiFiCacheEntry.wifiCache;
				}
				index++;
			}
			// An unseen BSSID gets an empty map at the head; an 11th distinct network pushes the
			// least recently used one off the tail.
			data = new ConcurrentHashMap<String, HostObject>();
			WiFiCacheEntry rawWiFiCacheEntry = new WiFiCacheEntry(bssid,data);
			/**超过10个则删除最近未使用的*/
			DNS_CACHE_WIFI_LIST.addFirst(rawWiFiCacheEntry);
			if (DNS_CACHE_WIFI_LIST.size() > 10) {
				DNS_CACHE_WIFI_LIST.removeLast();
			}
			data = rawWiFiCacheEntry.wifiCache;
		} finally {
			this.Wifi_Cache_Lock.writeLock().unlock();
		}
		return data;
	}

	/**
	 * WiFi的缓存
	 *
	 */
	static class WiFiCacheEntry {
		private String 			wifiBSSID;
		private ConcurrentMap<String, HostObject> wifiCache;
		
		public WiFiCacheEntry(String bssid, ConcurrentMap<String, HostObject> wifi) {
			this.wifiBSSID = bssid;
			this.wifiCache = wifi;
		}
		
		boolean equalBssid(String bssid) {
			// Null or empty BSSIDs never match, not even each other.
			if (wifiBSSID == null || wifiBSSID.length() <= 0 || bssid == null || bssid.length() <= 0) {
				return false;
			}
			return wifiBSSID.equals(bssid);
		}
		
	}
	
}
