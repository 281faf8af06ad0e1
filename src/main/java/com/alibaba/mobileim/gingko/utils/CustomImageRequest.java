/*
 * Decodes downloaded image bytes into a Bitmap for Volley, halving the resolution when the image
 * is larger than the requested box in both dimensions, and marks the cached response as never
 * expiring. parseNetworkResponse holds the static decode lock so only one decode runs at a time,
 * then hands the work to doParse, turning an OutOfMemoryError into a ParseError response.
 */
package com.alibaba.mobileim.gingko.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.alibaba.android.volley.toolbox.ImageRequest;
import com.alibaba.mobileim.channel.util.WxLog;
import com.android.volley.Cache;
import com.android.volley.VolleyLog;

/**
 * 自定义加载图片请求
 */
public class CustomImageRequest extends ImageRequest {
	/**
	 * Kept here because doParse reads the limits directly; a value of zero or less in either one
	 * turns scaling off.
	 */
	private int mMaxWidth;
	private int mMaxHeight;
	private Bitmap.Config mDecodeConfig;
	public CustomImageRequest(String url, Response.Listener<Bitmap> listener,
			int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
		this.mMaxWidth=maxWidth;
		this.mMaxHeight=maxHeight;
		this.mDecodeConfig=decodeConfig;
	}
	
	  @Override
	    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
	        // Serialize all decode on a global lock to reduce concurrent heap usage.
	        synchronized (sDecodeLock) {
	            try {
	                return doParse(response);
	            } catch (OutOfMemoryError e) {
	                // An OutOfMemoryError becomes a failed response, so the error listener
	                // receives it instead of the Error propagating.
	                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
	                return Response.error(new ParseError(e));
	            }
	        }
	    }

	private Response<Bitmap> doParse(NetworkResponse response) {
		 byte[] data = response.data;
	        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	        Bitmap bitmap = null;
	        // First get the natural bounds.
	        decodeOptions.inJustDecodeBounds = true;
	        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
	        // allocates no pixels.
	        BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	        int actualWidth = decodeOptions.outWidth;
	        int actualHeight = decodeOptions.outHeight;

	        decodeOptions.inJustDecodeBounds = false;
	        decodeOptions.inPreferredConfig = mDecodeConfig;
	        //只有宽高都超过最大尺寸才进行缩放
	        if(mMaxWidth > 0 && mMaxHeight > 0) {
	        	// Example: a 2000x1500 image with limits 1000x1000 decodes at 1000x750, but a
	        	// 2000x800 image stays full size because its height is within the limit.
	        	if(actualWidth > mMaxWidth && actualHeight > mMaxHeight) {
	        		decodeOptions.inSampleSize = 2;//缩小为原来的1/2
	        	}
	        	
	        }else {
	        	decodeOptions.inSampleSize = 1;
	        }
	        Bitmap tempBitmap =
	                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
	        bitmap=tempBitmap;

	        // A null bitmap means the bytes could not be decoded as an image.
	        if (bitmap == null) {
	        	WxLog.d("test", "CustomImageRequest bitmap null");
	            return Response.error(new ParseError());
	        } else {
	            Cache.Entry cacheEntry =HttpHeaderParser.parseCacheHeaders(response);
                //缓存永不过期
                if (cacheEntry != null) {
                    // Both TTLs at Long.MAX_VALUE mean Volley never treats the cached bitmap as
                    // expired or due for a refresh.
                    cacheEntry.ttl = Long.MAX_VALUE;
                    cacheEntry.softTtl=Long.MAX_VALUE;
                }
	            return Response.success(bitmap, cacheEntry);
	        }
	}


}
