/*
 * Keeps process-wide LRU bitmap caches keyed by user id, one shared instance per cache kind, each
 * capped at a fraction of the maximum heap and measured in bytes. Each instance registers itself
 * with MemoryManager, which can ask for its size or make it evict everything on low memory. The
 * class also lazily builds shared default head bitmaps for contacts, tribes and rooms, shaped as a
 * round rectangle or a circle according to the head-image settings. clearCache empties the caches;
 * recycleCache also drops the instances so the next getInstance builds new ones.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.R;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.util.WxLog;

public class IMBitmapCache extends AspectHeadImage implements MemoryManager.MemoryManagerListener {
	public static final int HEAD_CACHE = 0x0001;
	public static final int IMAGE_CACHE = 0x0002;
	public static final int ROUND_HEAD_CACHE = 0x0003;
	public static final int CIRCLE_HEAD_CACHE = 0x0004;
	public static final int EXPRESSION_CACHE = 0x0005; // 表情单独拿出来一个缓存
	/**
	 * Capacity is in bytes, not entries, because sizeOf below returns each bitmap's byte count.
	 */
	private android.support.v4.util.LruCache<String,Bitmap> mBitmaps;

	private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
	private BaseAdvice advice1 = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
	
	private int mCacheType = 0;
	private IMBitmapCache(int size, int type, String objectName) {
		mBitmaps = new android.support.v4.util.LruCache<String,Bitmap>(size) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// getByteCount is only available from API 12, so older devices compute the same
				// figure by hand: a 100x100 ARGB_8888 bitmap has 400 row bytes, giving 400 * 100 =
				// 40,000.
				if (Build.VERSION.SDK_INT < 12) {
					return value.getRowBytes() * value.getHeight(); 
				} else {
					return value.getByteCount();
				}
			}
		};
		// The listener key joins the type to a prefix, e.g. "BitmapCache1" for HEAD_CACHE.
		MemoryManager.getInstance().addListener("BitmapCache"+type, this);
		mCacheType = type;
		mObjectName = objectName;
	}
	
	public int getCacheType() {
		return mCacheType;
	}
	public void setCacheType(int type) {
		mCacheType = type;
	}

	private int defaultHeadImageResId;
	/**
	 * Synchronized so each shared instance is built at most once. Capacities come from the heap
	 * limit: with a maxMemory of 268,435,456 bytes, the head cache gets 268,435,456 / 32 =
	 * 8,388,608 bytes and the round head cache gets 16,777,216.
	 */
	public static synchronized IMBitmapCache getInstance(int type) {
		switch(type){
		case HEAD_CACHE:
			if (headCache == null) {
				int max = (int) Runtime.getRuntime().maxMemory() / 32;
				headCache = new IMBitmapCache(max, type, "headCache");
			}
			return headCache;
		// CIRCLE_HEAD_CACHE and IMAGE_CACHE return the same instance, whose stored type is
		// whichever of the two asked first.
		case CIRCLE_HEAD_CACHE:
		case IMAGE_CACHE:
			if (circleHeadCache == null) {
				int max = (int) Runtime.getRuntime().maxMemory() / 16;
				circleHeadCache = new IMBitmapCache(max, type, "circleHeadCache");
			}
			return circleHeadCache;
		case ROUND_HEAD_CACHE:
			if (roundHeadCache == null) {
				int max = (int) Runtime.getRuntime().maxMemory() / 16;
				roundHeadCache = new IMBitmapCache(max, type, "roundHeadCache");
			}
			return roundHeadCache;
		case EXPRESSION_CACHE:
			if (expressionCache == null) {
				int max = (int) Runtime.getRuntime().maxMemory() / 32;
				expressionCache = new IMBitmapCache(max, type, "expressionCache");
			}
			return expressionCache;
		}
		
		// Any other type value, e.g. 0 or 6, shares the anonymous cache.
		if (anonymousCache == null) {
			int max = (int) Runtime.getRuntime().maxMemory() / 32;
			anonymousCache = new IMBitmapCache(max, type, "anonymousCache");
		}
		return anonymousCache;
	}
	
	private static IMBitmapCache headCache;
	private static IMBitmapCache imageCache;
	private static IMBitmapCache circleHeadCache;
	private static IMBitmapCache roundHeadCache;
	private static IMBitmapCache expressionCache;
	private static IMBitmapCache anonymousCache;
	/**
	 * Only evicts entries; the instances and their MemoryManager registrations stay in place.
	 */
	public static synchronized void clearCache() {
		if (headCache != null)
			headCache.clear();
		if (imageCache != null)
			imageCache.clear();
		if (anonymousCache != null)
			anonymousCache.clear();
		if (circleHeadCache != null) {
			circleHeadCache.clear();
		}
		if (roundHeadCache != null)
			roundHeadCache.clear();
		if (expressionCache != null)
			expressionCache.clear();
	}
	
	/**
	 * Null or empty ids and null bitmaps are ignored. Saving an existing id replaces its bitmap,
	 * and older entries are evicted once the total bytes exceed the cap.
	 */
	public synchronized void save(String userId, Bitmap bitmap) {
		if (!TextUtils.isEmpty(userId) && bitmap != null) {
			mBitmaps.put(userId, bitmap);
		}
	}

	/**
	 * Gives null for an empty id or a miss; a hit marks the entry as recently used.
	 */
	public synchronized Bitmap get(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			return mBitmaps.get(userId);
		}else {
			return null;
		}
	}
	
	private synchronized void clear() {
		mBitmaps.evictAll();
	}
	
	/**
	 * Shared by every cache instance and built once per process; volatile so the unlocked null
	 * checks see fully built bitmaps.
	 */
	private static volatile Bitmap defaultHead;
	private static volatile Bitmap offlineDefaultHead;
	private static volatile Bitmap defaultTribeHead;
	private static volatile Bitmap offlineDefaultTribeHead;
	private static volatile Bitmap defaultRoomHead;
	private static final Object myLock = new Object();
	/**
	 * Double-checked locking: the outer check skips the lock once both bitmaps exist, and the
	 * inner checks stop two threads from decoding twice. A resource id of 0 means the built-in
	 * default head drawable. The grey offline image is made from the online one, so if decoding
	 * fails both stay null and null is returned.
	 */
	public Bitmap getDefaultHead(boolean online) {
		if (defaultHead == null || offlineDefaultHead == null) {
			synchronized (myLock) {
				if (defaultHead == null) {
					Bitmap defaultBitmap = null;
					if(getDefaultHeadImageResId() == 0){
						defaultBitmap = BitmapFactory.decodeResource(YWChannel.getApplication()
								.getResources(), R.drawable.aliwx_head_default);
					}else{
						defaultBitmap = BitmapFactory.decodeResource(YWChannel.getApplication()
								.getResources(), getDefaultHeadImageResId());
					}
					if (defaultBitmap != null) {
						//说明是设置了头像为圆角
						if(isNeedRoundRectHead()){
							// The second argument is half the source width, e.g. 60 for a
							// 120-pixel-wide image.
							defaultHead = ImageUtils.getRoundBitmap(defaultBitmap, defaultBitmap.getWidth() / 2,getRoundRectRadius());
						}else{
							defaultHead = ImageUtils.getCircleBitmap(defaultBitmap, defaultBitmap.getWidth() / 2);
						}
						// Only the shaped copy is stored, so the decoded source is recycled.
						defaultBitmap.recycle();
					}
				}
				if (offlineDefaultHead == null && defaultHead != null) {
					offlineDefaultHead = ImageUtils.toGrayscale(defaultHead);
				}
			}
		}

		return online ? defaultHead : offlineDefaultHead;
	}

	/**
	 * Same pattern as getDefaultHead, but it always decodes the tribe drawable and ignores the
	 * custom head resource id.
	 */
	public Bitmap getDefaultTribeHead(boolean online) {
		if (defaultTribeHead == null || offlineDefaultTribeHead == null) {
			synchronized (myLock) {
				if (defaultTribeHead == null) {
					Bitmap defaultBitmap = BitmapFactory.decodeResource(YWChannel.getApplication()
							.getResources(), R.drawable.aliwx_tribe_head_default);
					if (defaultBitmap != null) {
						//说明是设置了头像为圆角
						if(isNeedRoundRectHead()){
							defaultTribeHead = ImageUtils.getRoundBitmap(defaultBitmap, defaultBitmap.getWidth() / 2,getRoundRectRadius());
						}else{
							defaultTribeHead = ImageUtils.getCircleBitmap(defaultBitmap, defaultBitmap.getWidth() / 2);
						}
						defaultBitmap.recycle();
					}
				}
				if (offlineDefaultTribeHead == null && defaultTribeHead != null) {
					offlineDefaultTribeHead = ImageUtils.toGrayscale(defaultTribeHead);
				}
			}
		}

		return online ? defaultTribeHead : offlineDefaultTribeHead;
	}
	
	/**
	 * Rooms have no offline variant, so a single bitmap is built and returned.
	 */
	public Bitmap getDefaultRoomHead() {
		if (defaultRoomHead == null) {
			synchronized (myLock) {
				if (defaultRoomHead == null) {
					Bitmap defaultBitmap = BitmapFactory.decodeResource(YWChannel.getApplication()
							.getResources(), R.drawable.aliwx_room_head_default);
					if (defaultBitmap != null) {
						//说明是设置了头像为圆角
						if(isNeedRoundRectHead()){
							defaultRoomHead = ImageUtils.getRoundBitmap(defaultBitmap, defaultBitmap.getWidth() / 2,getRoundRectRadius());
						}else{
							defaultRoomHead = ImageUtils.getCircleBitmap(defaultBitmap, defaultBitmap.getWidth() / 2);
						}
						defaultBitmap.recycle();
					}
				}
			}
		}

		return defaultRoomHead;
	}
	@Override
	synchronized public int onGetMemory() {
		// With sizeOf overridden, LruCache.size() is the total bytes held, not the entry count.
		return mBitmaps != null ? mBitmaps.size() : 0;
	}
	
	@Override
	synchronized public void onLowMemory() {
		if(mBitmaps != null) {
			mBitmaps.evictAll();
			WxLog.d("@mem", getObjectName()+"mBitmaps.evictAll();");
		}
	}
	
    private String mObjectName = "";
    public String getObjectName() {
        return mObjectName;
    }

	/**
	 * Clears before dropping the references, so code still holding an old instance finds it empty.
	 */
	public static synchronized void recycleCache() {
		clearCache();
		headCache = null;
		imageCache = null;
		anonymousCache = null;
		circleHeadCache = null;
		roundHeadCache = null;
		expressionCache = null;
	}
}
