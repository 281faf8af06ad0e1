/*
 * Extends the image task so the decoded bitmap is pushed into every view waiting for the same url
 * and online state, with a grayscale copy shown for offline entries. Callers register a view
 * through isOnlineStatusPathInLoading, which tags the view with the url and adds it to a static
 * weak set keyed by the url plus the online flag. A false return tells the caller that the view
 * was not yet waiting. When the load finishes, onPostExecute calls the optional callback, then
 * walks that set, updates each view whose tag still equals the url, and removes each visited view
 * that carries a string tag. Grayscale copies are cached under url + "_offline" so later offline
 * loads reuse them.
 */
package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.wxlib.util.WXWeakHashSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 给ImageView设置图片的任务，支持好友头像的异步加载
 *
 */
public class IMAsyncLoadImageViewTask extends IMAsyncLoadImageTask {


	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,String aUrl) {
		super(aBitmapCache, aUrl);
	}
	
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,String aUrl,int aShape) {
		super(aBitmapCache, aUrl,aShape);
	}
	
	/**
	 * The online state is captured here from the contact (status 0 counts as online) and read
	 * again in onPostExecute.
	 */
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,String aUrl,IYWContactWithOnlineInfo aContactWithOnlineInfo,int aShape) {
		super(aBitmapCache, aUrl,aShape);
		contactWithOnlineInfo = aContactWithOnlineInfo;
		isOnline = aContactWithOnlineInfo.getOnlineStatus() == 0;
	}
	
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,String aUrl,boolean isOnline,int aShape) {
		super(aBitmapCache, aUrl,aShape);
		this.isOnline = isOnline;
	}
	
	/**
	 * The view argument is not stored; views reach the task only through the static registry.
	 */
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,ImageView aImageView,String aUrl,boolean isOnline,int aShape,int aPadding) {
		super(aBitmapCache, aUrl,aShape,aPadding);
		this.isOnline = isOnline;
	}
	
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,ImageView aImageView,String aUrl,boolean isOnline,int aShape,int aPadding,int aRadiusRate) {
		super(aBitmapCache, aUrl,aShape,aPadding,aRadiusRate);
		this.isOnline = isOnline;
	}
	
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,View aView,String aUrl,boolean isOnline,int aShape) {
		super(aBitmapCache, aUrl,aShape);
		this.isOnline = isOnline;
	}
	
	public IMAsyncLoadImageViewTask(IMBitmapCache aBitmapCache,View aView,String aUrl,boolean isOnline, int aShape, IMAsyncLoadImageViewTaskCallback aIMAsyncLoadImageViewTaskCallback) {
		super(aBitmapCache, aUrl,aShape);
		this.isOnline = isOnline;
		mIMAsyncLoadImageViewTaskCallback = aIMAsyncLoadImageViewTaskCallback;
	}
	
	/**
	 * Shared by all tasks: the key is the url followed by the online flag, for example a.jpgtrue,
	 * and the value is a weak set of the views waiting for that image.
	 */
	private static Map<String, WXWeakHashSet> sOnlineStatusPicPathMap = new HashMap<String, WXWeakHashSet>();
	
	/**
	 * Defaults to online, so tasks built without an online flag or contact never turn their image
	 * gray.
	 */
	private boolean isOnline = true;
	private IYWContactWithOnlineInfo contactWithOnlineInfo = null;
	/**
	 * 判断指定url的图片是否正在加载中
	 * @param url 指定图片url
	 * @param isOnline 指定图片偏移在线还是离线
	 * @param view 显示该图片的View
	 * @return 是否正在加载
	 */
	public static boolean isOnlineStatusPathInLoading(String url, boolean isOnline, View view) {
		
		// The tag is set before registration so that onPostExecute can skip views that were later
		// reused for another url.
		view.setTag(url);
		
		String key = url + isOnline;
		WXWeakHashSet listeners = sOnlineStatusPicPathMap.get(key);
		if (listeners == null) {
			listeners = new WXWeakHashSet();
			sOnlineStatusPicPathMap.put(key, listeners);
		}
		
		// Returns true only when this view is already in the set for the key; otherwise the view
		// is added and false is returned, so the caller should start a load.
		boolean loading = true;
		if (!listeners.contains(view)) {
			listeners.add(view);
			loading = false;
		}
		
		return loading;
	}
	
	public interface IMAsyncLoadImageViewTaskCallback {
		public void onSuccess(Bitmap bitmap);
	}
	
	private IMAsyncLoadImageViewTaskCallback mIMAsyncLoadImageViewTaskCallback;
	

	/**
	 * Draws the bitmap through a zero-saturation color matrix into a new ARGB_8888 bitmap of the
	 * same size and leaves the original untouched. A null input, or running out of memory while
	 * allocating, returns null.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		if (bmpOriginal != null) {
			int width, height;
			height = bmpOriginal.getHeight();
			width = bmpOriginal.getWidth();
	        
			Bitmap bmpGrayscale = null;
			try {
				bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (bmpGrayscale == null) {
					return bmpGrayscale;
				}
			} catch (OutOfMemoryError e) {			 
				return bmpGrayscale;
			}
			Canvas c = new Canvas(bmpGrayscale);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(bmpOriginal, 0, 0, paint);
	         
			return bmpGrayscale;
		}
		return bmpOriginal;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// The callback fires first, with the result before any grayscale conversion.
		if (mIMAsyncLoadImageViewTaskCallback != null) {
			mIMAsyncLoadImageViewTaskCallback.onSuccess(result);
		}
		String key = url + isOnline;
		     Set<View> set = sOnlineStatusPicPathMap.get(key);
		     if (set != null) {
		         Iterator<View> it = set.iterator();
		         while (it.hasNext()) {
		             ImageView imageView = (ImageView) it.next();
		             if (imageView != null && imageView.getTag() instanceof String) {
		                 String tag = (String) imageView.getTag();
		             
		                 if (TextUtils.equals(url, tag)) {
		                     // When a contact was given, its status is read again here, so a
		                     // change since construction decides whether the image is shown gray.
		                     boolean imageViewIsOnline = isOnline;
		                     if (contactWithOnlineInfo != null) {
		                         imageViewIsOnline = contactWithOnlineInfo.getOnlineStatus() == 0;
		                     }
		                     if (!imageViewIsOnline) {
		                         // The first offline view converts the image and caches the gray
		                         // copy; because result is reassigned, later views in the same
		                         // loop also receive the gray bitmap.
		                         Bitmap offlineBitmap = bitmapCache.get(url + "_offline");
		                         
		                         if (offlineBitmap == null) {
		                             result = toGrayscale(result);
		                             if (result!=null) {
		                                 bitmapCache.save(url + "_offline", result);
		                             }
		                         } else {
		                             result = offlineBitmap;
		                         }
		                     }
		                 
		                     // A null result leaves the view's current image in place, but the
		                     // view is still removed from the set.
		                     if (result != null) {
		                         if (imageView instanceof ImageView) {
		                             imageView.setImageBitmap(result);
		                         }else{
		                             Drawable drawable = new BitmapDrawable(result);
		                             imageView.setBackgroundDrawable(drawable);
		                         }
		                     }
		                     
		                     // Views leave the set once the load finishes. Views whose tag points
		                     // elsewhere leave it too, without being updated.
		                     it.remove();
		                     imageView.invalidate();
		                 } else {
		                     it.remove();
		                 }
		             } 
		         }
		     }
		     
		     // The base handling runs last, after all waiting views have been updated.
		     super.onPostExecute(result);
	}
	

}
