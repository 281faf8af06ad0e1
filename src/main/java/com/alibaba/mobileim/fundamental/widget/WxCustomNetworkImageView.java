package com.alibaba.mobileim.fundamental.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.ImageUtils;

/**
 * ImageView that loads mUrl through a Volley ImageLoader and shows a default or error resource. It
 * can also stretch the result to screen width or blur it. Nothing is requested until enable is
 * true.
 */
public class WxCustomNetworkImageView extends ImageView {
    
	private String mUrl;
    private ImageLoader mImageLoader;
    private int mDefaultImageId;
    private int mErrorImageId;
    private ImageLoader.ImageContainer mImageContainer;
    protected boolean enable;
    /**
     * Passed as both the max width and the max height to ImageLoader.get, so by default decoded
     * bitmaps are bounded to 160 by 160.
     */
    private int DefaultWidth = 160;
    private boolean needResolvePic = false;
    private boolean needGaussianBlur = false;	// 是否需要毛玻璃效果
    private boolean needShowDefault = true;
    
    private WXNetworkImageView.WXNetworkImageViewLoadListener mWXNetworkImageViewLoadListener;
    
	public boolean isNeedGaussianBlur() {
		return needGaussianBlur;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setNeedGaussianBlur(boolean needGaussianBlur) {
		this.needGaussianBlur = needGaussianBlur;
	}

	/**
     * Creates a new network image view
     */
    public WxCustomNetworkImageView(Context context) {
    	this(context, null);
    }

    /**
     * Creates a new network image view.
     */
    public WxCustomNetworkImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new network image view with the specified default style
     */
    public WxCustomNetworkImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    	super(context, attrs, defStyle);
    }

    /**
     * Does not change enable. While the view is disabled this only stores the URL and loader.
     */
    public void setImageUrl(final String url, final ImageLoader imageLoader) {
        // The URL has potentially changed. See if we need to load it.
    	WxLog.d("test", "setImageUrl:"+url);
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false /* isInLayoutPass */);
    }
    
    /**
     * Sets enable before loading, so the request is not skipped by the enable check.
     */
    public void setImageUrlEnabled(final String url, final ImageLoader imageLoader) {
    	WxLog.d("test", "setImageUrl:"+url);
    	setEnable(true);
    	mUrl = url;
    	mImageLoader = imageLoader;
    	loadImageIfNecessary(false /* isInLayoutPass */);
    }

    /**
     * Only stores the URL. Loading waits for the next layout pass, and only happens if a loader is
     * set and the view is enabled.
     */
    public void setImageUrl(final String url) {
    	mUrl = url;
    }
    
    
    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it completes.
     * <p>若默认图是资源图,则默认图在本View的生命周期内不会被释放，
     */
    public void setDefaultImageResId(final int defaultImage) {
        this.mDefaultImageId = defaultImage;
    }
    
    public void setNeedShowDefault(final boolean needShowDefault) {
    	this.needShowDefault = needShowDefault;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image requested fails to load.
     * <p>若错误图是资源图,则错误图在本View的生命周期内不会被释放；
     * <p>若不传，则错误面使用 默认图参数
     */
    public void setErrorImageResId(final int errorImage) {
        this.mErrorImageId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass) {
    	// While disabled, nothing is touched, not even the default image for an empty URL.
    	if(!enable){
    		return;
    	}
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (getLayoutParams() != null && getLayoutParams().height == WindowManager.LayoutParams.WRAP_CONTENT 
        		&& getLayoutParams().width == WindowManager.LayoutParams.WRAP_CONTENT) {
        }

        // A null or empty URL cancels any pending request and shows the default resource.
        if (TextUtils.isEmpty(mUrl)) {
        	// cancel the existing request if necessary.
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setImageResource(mDefaultImageId);
            return;
        }

        // Returning on the same URL keeps repeated layout passes from restarting a request already
        // in flight or done.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // With needShowDefault false, the previous picture stays visible until the new one
                // arrives.
                if (needShowDefault) {
                	setImageBitmap(null);
				}
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        if (mImageLoader == null) {
        	return;
        }
        
        ImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WxLog.d("test", "onResponse fail:"+mUrl);
                         // When no error resource is set, the default resource is used instead.
                         if (mErrorImageId != 0) {
                            setImageResource(mErrorImageId);
                        }else {
                        	setImageResource(mDefaultImageId);
						}  
						if (mWXNetworkImageViewLoadListener != null) {
							mWXNetworkImageViewLoadListener.loadImageFail(mUrl);
						}
                    }

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        // If this was an immediate response that was delivered inside of a layout
                        // pass do not set the image immediately as it will trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image by posting back to
                        // the main thread.

                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

	                	// A bitmap is applied only if its request URL still equals mUrl. A late
	                	// response for an earlier URL falls into the next branch and is dropped.
	                	if (response.getBitmap() != null && !TextUtils.isEmpty(response.getRequestUrl()) && response.getRequestUrl().equals(mUrl)) {
	                		WxLog.d("test", "onResponse suc:"+mUrl);
	                         if (needResolvePic) {
	         	            	Bitmap bitmap = response.getBitmap();
	         	            	int width = bitmap.getWidth();
	         	            	int height = bitmap.getHeight();
	         	            	DisplayMetrics dm = getResources().getDisplayMetrics();
	         	            	// Rescales to the screen width and keeps the aspect ratio. For
	         	            	// example, a 540x300 bitmap on a 1080-pixel-wide screen becomes
	         	            	// 1080x600. RGB_565 has no alpha channel, so transparency is lost.
	         	            	Bitmap scaleBitmap = Bitmap.createBitmap(dm.widthPixels, (int)(((double)dm.widthPixels / (double)width) * height), Bitmap.Config.RGB_565);
	         	            	Canvas cv = new Canvas(scaleBitmap);
	         	            	cv.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, dm.widthPixels, (int)(dm.widthPixels / (double)width * height)), new Paint());
	         	            	cv.save(Canvas.ALL_SAVE_FLAG);
	         	            	cv.restore();
	         	            	setImageBitmap(scaleBitmap);	
	                        } else if (needGaussianBlur) {
	                        	long stamp = System.currentTimeMillis();
	                        	// Blur radius 15. It only applies when needResolvePic is false,
	                        	// since that branch is checked first.
	                        	setImageBitmap(ImageUtils.fastBlur(response.getBitmap(), 15));
	                        	WxLog.d("ypz", "模糊操作消耗时间 ："+(System.currentTimeMillis() - stamp)+"ms");
	                        }else {
	                        	setImageBitmap(response.getBitmap());					
							}
							if (mWXNetworkImageViewLoadListener != null) {
								// The listener receives the bitmap as loaded, not the scaled or
								// blurred copy.
								mWXNetworkImageViewLoadListener.loadImageSuc(mUrl, response.getBitmap());
							}
	                     } else if (!TextUtils.isEmpty(response.getRequestUrl()) && !response.getRequestUrl().equals(mUrl)) {
	                    	 WxLog.d("test", "onResponse not equal:"+mUrl);
	                    	 return;
	                     }else {
	                    	 // Reached when the bitmap is null and the request URL is empty or
	                    	 // matches. Volley's ImageLoader sends such a response first when the
	                    	 // image is not cached. The default shows only if a default resource
	                    	 // is set and needShowDefault is true.
	                    	 if (mDefaultImageId != 0) {
		                    	 WxLog.d("test", "onResponseDefault:"+mUrl + "   " + response.getRequestUrl()+"  "+response.getBitmap());
		                    	 if (needShowDefault) {
		                    		 setImageResource(mDefaultImageId);
								}
								// A null bitmap for the current URL means the request is still in flight.
								if (mWXNetworkImageViewLoadListener != null && TextUtils.isEmpty(response.getRequestUrl())) {
									mWXNetworkImageViewLoadListener.loadImageFail(mUrl);
								}
							}
						}
                    }
                }
	            , DefaultWidth, DefaultWidth
                );
        
        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first load can happen here once the view is measured. Passing true makes a cache hit
        // during layout be posted instead of set inline.
        loadImageIfNecessary(true /* isInLayoutPass */);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the container means the same-URL check no longer matches, so a later layout
        // after reattaching requests the image again.
        if (mImageContainer != null) {
        	// If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
    	super.drawableStateChanged();
    	invalidate();
    }

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	/**
	 * Has no effect when no request has been made.
	 */
	public void reset(){
		if(mImageContainer != null){
			mImageContainer.reSet();
		}
	}

	public boolean isNeedResolvePic() {
		return needResolvePic;
	}

	public void setNeedResolvePic(boolean needResolvePic) {
		this.needResolvePic = needResolvePic;
	}
	
	public int getDefaultWidth() {
		return DefaultWidth;
	}

	/**
	 * Only affects requests started after this call. A bitmap already loaded keeps its size.
	 */
	public void setDefaultWidth(int defaultWidth) {
		this.DefaultWidth = defaultWidth;
	}

	public void setWXNetworkImageViewLoadListener(WXNetworkImageView.WXNetworkImageViewLoadListener listener) {
		this.mWXNetworkImageViewLoadListener = listener;
	}

}
