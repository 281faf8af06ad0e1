/*
 * Loads chat image thumbnails through a Volley queue, keeping separate cache entries and in-flight
 * requests for the two sides of a conversation. get first looks in the cache through
 * getBitmapDependOnLeftOrRight and answers the listener at once on a hit. On a miss it hands the
 * listener an empty container, then either joins a batch already in flight or queues a new
 * ImageRequest under the key from getInFlightKey. On success, onGetImageSuccess posts work to the
 * WxThreadHandler handler that processes and caches the bitmap, then removes the batch and
 * delivers it; errors reach onGetImageError under the same key.
 */
package com.alibaba.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.IMImageCache;

public class LeftRightImageLoader extends ImageLoader{
	
	private static final String TAG = "LeftRightImageLoader";
	
	/**
	 * Advice object for the chatting UI pointcut, passed to ImageUtils so a downloaded bitmap can
	 * be processed before it is cached.
	 */
	private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, null);
	
	public LeftRightImageLoader(RequestQueue queue, IMImageCache imageCache) {
		super(queue, imageCache);
    }

	/**
	 * Must run on the main thread; self picks the side, true mapping to the "r" suffix and false
	 * to "l", and needRound is passed on to the ImageRequest.
	 */
	public ImageContainer get(final String requestUrl,ImageListener listener, int maxWidth,int maxHeight, final boolean self, boolean needRound) {		
        throwIfNotOnMainThread();
        if (IMChannel.DEBUG)
        	WxLog.d(TAG+"@OriginalPic", "current "+(self?"right":"left"));
        if (IMChannel.DEBUG)
        	WxLog.d(TAG+"@OriginalPic", "［缩略图］正在载入URL： "+requestUrl);
        
        //先从缓存获取图片
        final Bitmap cachedBitmap = getBitmapDependOnLeftOrRight(requestUrl, self, (IMImageCache) mCache);
        
        if (null != cachedBitmap) {
            if (IMChannel.DEBUG)
            	WxLog.d(TAG+"@OriginalPic", "［缩略图］缓存中命中");
            

            // The cache-hit container carries no in-flight key and no listener, so it never joins
            // a batch.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl,null, null);	//新创建一个ImageContainer，重新fill cachedBitmap
            listener.onResponse(container,true);
            return container;
        }
        //走该主线程，onResponse方法立即执行，不跑到子线程中，
        //所以直接在页面上设置canvas，可在Listener的isImmediate标识中读取

        final String inFlightKey = getInFlightKey(requestUrl, self);
        // The empty container is delivered at once with isImmediate true, so the caller can draw a
        // placeholder before any network result arrives.
        ImageContainer imageContainer = new ImageContainer(null, requestUrl, inFlightKey, listener);
        listener.onResponse(imageContainer,true);
        //创建获取Image的请求；直接添加到队列中；不断更新container里面的bitmap
    	BatchedImageRequest request = mInFlightRequests.get(inFlightKey);
    	// A second get for a URL and side already loading joins the existing request, so only one
    	// network fetch runs per URL and side.
    	if (request != null) {
    	    // Already in flight: add this container to the batch.
    	    request.addContainer(imageContainer);
    	} else {

            // The success callback passes the raw URL and side, and onGetImageSuccess rebuilds the
            // same key from them; the error callback uses the key directly.
            ImageRequest newRequest = new ImageRequest(requestUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                    	onGetImageSuccess(requestUrl, response,self);
                    }
                }, maxWidth, maxHeight,
                Bitmap.Config.RGB_565, needRound, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	onGetImageError(inFlightKey, error);
                    }
                });

    	    mRequestQueue.add(newRequest);
            // Registering the batch is what lets a later get with the same URL and side join it
            // instead of queuing a second request.
            mInFlightRequests.put(inFlightKey,
                    new ImageLoader.BatchedImageRequest(newRequest, imageContainer));
    	}
    	return imageContainer;
    }
	
	/**
	 * Tries the plain URL first, shared by both sides, then the side-specific key; for example url
	 * "a.jpg" with self false looks up "a.jpg" and then "a.jpgl".
	 */
	private Bitmap getBitmapDependOnLeftOrRight(String url, boolean self, IMImageCache mCache) {
		Bitmap bitmap = mCache.getBitmap(url);
		if (bitmap == null) {
			if (!self){
				bitmap = mCache.getBitmap(new StringBuilder(url).append("l").toString());
				if (bitmap != null && IMChannel.DEBUG)
					WxLog.d(TAG+"@OriginalPic","hit [left] thumbnail pic! url= "+url);
			} else {
				bitmap = mCache.getBitmap(new StringBuilder(url).append("r").toString());
				if (bitmap != null && IMChannel.DEBUG)
					WxLog.d(TAG+"@OriginalPic","hit [right] thumbnail pic! url= "+url);
			}
		} else {
			if (IMChannel.DEBUG)
				WxLog.d(TAG+"@OriginalPic","hit [leftRightTheSame] thumbnail pic! url= "+url);
		}
		return bitmap;
	}
	
	/**
	 * Matches the side-specific cache keys: "a.jpg" with self true gives "a.jpgr".
	 */
	private static String getInFlightKey(String url, boolean self) {
		return url + (self ? "r" : "l");
	}
	
	@Override
	public void setBatchedResponseDelay(int batchedResponseDelayMs) {
		// Sets the inherited batching delay field directly.
		mBatchResponseDelayMs = batchedResponseDelayMs;
	}
	
	protected void onGetImageSuccess(final String cacheKey, final Bitmap response, final boolean self) {
		WxThreadHandler.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				//通过切面，将此Bitmap进行加工处理并缓存
				Bitmap advisedRes = ImageUtils.getAndCacheChattingBitmap(cacheKey, response, mNeedRound, mRoundPixels, baseAdviceUI, (IMImageCache) mCache, self);
				String inFlightKey = getInFlightKey(cacheKey, self);
				// Removing the batch before delivery means a later get for this key starts a fresh
				// request if the bitmap is not cached; with no batch present the processed bitmap
				// is only cached.
				BatchedImageRequest request = mInFlightRequests.remove(inFlightKey);
		        if (request != null) {
		            request.mResponseBitmap = advisedRes;
		            batchResponse(inFlightKey, request);
		        }
			}
		});
	}
}
