/*
 * Per-type facade over IMBitmapCache. getInstance returns one lazily created BitmapCache for each
 * type, and save, get and the memory callbacks forward to IMBitmapCache.getInstance with the
 * stored type. It also lazily decodes a shared default head bitmap and its grayscale offline copy.
 */
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.MemoryManager;

public class BitmapCache implements MemoryManager.MemoryManagerListener  {
	public static final int HEAD_CACHE = 1;
	public static final int IMAGE_CACHE = 2;
	public static final int CIRCLE_HEAD_CACHE = 4;
	private static BitmapCache headCache;
	private static BitmapCache imageCache;
	private static BitmapCache anonymousCache;
	private static BitmapCache circleHeadCache;
	private static volatile Object myLock = new Object();
	private int mCacheType;

	/**
	 * 获取缓存类型
	 * @return
	 */
	public int getCacheType() {
		return mCacheType;
	}

	/**
	 * 设置缓存类型
	 * @param cacheType
	 */
	public void setCacheType(int cacheType) {
		// The instance is shared, so this changes the target IMBitmapCache for every holder of it.
		this.mCacheType = cacheType;
	}

	/**
	 * CacheType值：HEAD_CACHE|IMAGE_CACHE|CIRCLE_HEAD_CACHE
	 * @param cacheType
	 * @return
	 */
	public static synchronized BitmapCache getInstance(int cacheType) {
		// Any other value gets the single anonymousCache, which keeps the type of its first
		// caller. For example, getInstance(3) then getInstance(8) both forward to type 3.
		switch (cacheType) {
		case HEAD_CACHE:
			if (headCache == null) {
				int maxSize = (int)Runtime.getRuntime().maxMemory()/32;
				headCache = new BitmapCache(maxSize, cacheType);
			}
			return headCache;
		case IMAGE_CACHE:
			if (imageCache == null) {
				int maxSize = (int)Runtime.getRuntime().maxMemory()/32;
				imageCache = new BitmapCache(maxSize, cacheType);
			}
			return imageCache;
			case CIRCLE_HEAD_CACHE:
				if(circleHeadCache == null) {
					int maxSize = (int) Runtime.getRuntime().maxMemory() / 16;
					circleHeadCache = new BitmapCache(maxSize, cacheType);
				}
				return circleHeadCache;
		default:
			if (anonymousCache == null) {
				int maxSize = (int)Runtime.getRuntime().maxMemory()/32;
				anonymousCache = new BitmapCache(maxSize, cacheType);
			}
			return anonymousCache;
		}
	}
	
	public static synchronized void clearCache(){
		IMBitmapCache.clearCache();
	}
	
	/**
	 * Clears the caches and drops all instances, so the next getInstance builds new ones.
	 */
	public static synchronized void recycleCache(){
		clearCache();
		headCache = null;
		imageCache = null;
		anonymousCache = null;
		circleHeadCache = null;
	}
	
	private BitmapCache(int maxSize, int cacheType) {
		mCacheType = cacheType;
	}

	public synchronized void save(String key, Bitmap bitmap) {
		// An empty key or a null bitmap is silently ignored.
		if (!TextUtils.isEmpty(key) && bitmap != null) {
			IMBitmapCache.getInstance(mCacheType).save(key, bitmap);
		}
	}

	public synchronized Bitmap get(String key) {
		if (!TextUtils.isEmpty(key)) {
			return IMBitmapCache.getInstance(mCacheType).get(key);
		}
		return null;
	}

	private synchronized void  clear(){
	}

	// 返回默认头像。如果isOnline为true时返回彩色默认头像;如果isOnline为false的话返回灰色默认头像
	private static volatile Bitmap defaultHead =null;
	private static volatile Bitmap offlineDefaultHead =null;

	public static Bitmap getDefaultHead(boolean isOnline) {
		// The grayscale copy is derived only after the color head decodes; if decoding returns
		// null, both stay null and null is returned.
		if (null == defaultHead || null == offlineDefaultHead) {
			synchronized (myLock) {
				if (null == defaultHead) {
					defaultHead = BitmapFactory.decodeResource((WangXinApi
							.getApplication()).getResources(),
							com.alibaba.mobileim.R.drawable.head_default);
				}
				if (null == offlineDefaultHead && null != defaultHead) {
					offlineDefaultHead = ImageUtils.toGrayscale(defaultHead);
				}
			}
		}
		return isOnline ? defaultHead : offlineDefaultHead;
	}

	@Override
	public synchronized int onGetMemory() {
		return IMBitmapCache.getInstance(mCacheType).onGetMemory();
	}

	@Override
	public synchronized void onLowMemory() {
		IMBitmapCache.getInstance(mCacheType).onLowMemory();
	}
}
