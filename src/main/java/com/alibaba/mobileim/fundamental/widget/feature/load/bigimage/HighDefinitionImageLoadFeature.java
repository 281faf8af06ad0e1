/*
 * Loads an image into a host ImageView in two stages: a shared HighDefinitionImageLoader resolves
 * the image, then this class displays the result. The loader's result goes either to the inherited
 * intensify delegate for large decodes, or to Glide as a bitmap or GIF. Loads start from
 * setImageUrl, setHost, restore or resume, all of which go through loadImageIfNecessary; it binds
 * this object to the loader, which calls back onLoadImage, notfiyProgress, notifyError and
 * onLoadGif. mState is shared by all of these: callbacks change it and notify listeners only while
 * it is S_LOADING, so the first outcome to arrive for a load decides it. release cancels the
 * loader task and the Glide request and puts the placeholder back.
 */
package com.alibaba.mobileim.fundamental.widget.feature.load.bigimage;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.glide.Glide;
import com.alibaba.glide.RequestBuilder;
import com.alibaba.glide.load.DataSource;
import com.alibaba.glide.load.engine.DiskCacheStrategy;
import com.alibaba.glide.load.engine.GlideException;
import com.alibaba.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.alibaba.glide.load.resource.drawable.DrawableTransitionOptions;
import com.alibaba.glide.load.resource.gif.GifDrawable;
import com.alibaba.glide.request.Request;
import com.alibaba.glide.request.RequestListener;
import com.alibaba.glide.request.RequestOptions;
import com.alibaba.glide.request.target.BitmapImageViewTarget;
import com.alibaba.glide.request.target.Target;
import com.alibaba.glide.request.transition.DrawableCrossFadeFactory;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.taobao.qui.image.IMBaseImageView;
import com.alibaba.mobileim.fundamental.widget.image.callback.LayoutCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.bigimage.HighDefinitionInnerData;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.Arrays;
import java.util.List;

/**
 * 高清图片加载。用来加载大、高清图片。<br>
 * 支持大图和高清图片显示。<br>
 */
public class HighDefinitionImageLoadFeature extends IntensifyImageLoadFeature implements LayoutCallback, ILoadBigImageView {
	private static final String TAG = "HighDefinitionImageLoadFeature";
	//view状态
	private int mState = 0;
	private static final int S_INIT = 0;
	private static final int S_SHOWING = 0; //显示
	private static final int S_HIDING = 1; //隐藏
	private static final int S_DUPLICATE = 1; //重复加载
	/**
	 * Set by release, which returns at once when it is already set; resume reloads only from this
	 * state.
	 */
	private static final int S_RELEASE = 2;   //view被释放
	/**
	 * While mState holds this value, loadImageIfNecessary will not bind again, and only in this
	 * state do the completion callbacks move to a done state and call listeners.
	 */
	private static final int S_LOADING = 3; //加载中
	private static final int S_DONE_SUC = 4; //加载完成--成功
	private static final int S_DONE_FAIL = 5; //加载完成--失败
	//view滑动状态
	private int mScrollState = 0;
	/**
	 * One loader is shared by every instance; bind registers this object as the receiver of its
	 * callbacks, and cancelTask takes the id of the returned request.
	 */
	private static HighDefinitionImageLoader highDefinitionImageLoader = HighDefinitionImageLoader.getInstance();

	/**
	 * When positive, this id replaces mPlaceHoldDrawable as the Glide placeholder because it is
	 * applied second in onLoadImage.
	 */
	private int mPlaceHoldResourceId; //占位图的资源id
	private Drawable mPlaceHoldDrawable;  //占位图的drawable
	private int mErrorImageId;  //错误图的资源id
	//加载信息
	private Request target;
	/**
	 * Copied from mConfig.mSourceUrl in setImageUrlInner; listeners always receive this value, not
	 * the URL the loader hands back.
	 */
	private String mUrl;
	/**
	 * Its extra field is cast to HighDefinitionInnerData, whose id, type and longUserId are passed
	 * to the loader; a null extra stops any load.
	 */
	private IMImageViewConfig mConfig;
	private BaseImageLoadFeature.LoadSuccListener mSuccListener;
	private BaseImageLoadFeature.LoadFailListener mFailListener;
	private BaseImageLoadFeature.LoadProgressListener mProgressListener;
	/**
	 * Kept so release can cancel the loader task by its id.
	 */
	private HighDefinitionImageLoader.ImageRequest imageRequest;//高清自己的加载请求request，不是Glide的加载请求

	/**
	 * A URL set before the host existed is loaded here; before that, loadImageIfNecessary fails
	 * early on the null host and reports -1 to the fail listener.
	 */
	@Override
	public void setHost(ImageView host) {
		super.setHost(host);
		if (!TextUtils.isEmpty(mUrl)) {
			loadImageIfNecessary(false);
		}
	}

	/**
	 * Checks run in order: missing host, config or URL shows the fallback drawable (when mState is
	 * 0) and reports failure with -1; a load in progress is left alone; a null extra stops
	 * silently; a finished or duplicate load re-reports success without reloading. Only otherwise
	 * does it bind a new loader request. It returns false on every path.
	 */
	private boolean loadImageIfNecessary(boolean isAutoAniIfFromCache) {
		//View 不存在、config == null、url为空
		if (getHost() == null || mConfig == null || TextUtils.isEmpty(mUrl)) {
			if (mState == S_SHOWING) {
				fillImageDrawable(null, false);
			}
			if (null != mFailListener) {
				mFailListener.onFail(getHost(), mUrl, -1);
			}
			return false;
		}
		//是否处于加载中
		if (mState == S_LOADING) {
			return false;
		}
		//是否已经加载完成或重复加载
		HighDefinitionInnerData data = (HighDefinitionInnerData)mConfig.extra;
		if(data == null) return false;
		// Example: after url "a" loads, setImageUrl with a config for "a" sets S_DUPLICATE, so
		// this branch reports success with a null bitmap and data.type and skips the loader.
		if (mState == S_DONE_SUC || mState == S_DUPLICATE) {
			if (null != mSuccListener) {
				mSuccListener.onSuccess(getHost(), mUrl, null, false, mConfig.imageType == 2,data.type);
			}
			return false;
		}
		// Set before bind so that callbacks from the loader find the loading state they require.
		mState = S_LOADING;
		// Cleared so onLoadImage decides afresh for this load whether the delegate path is used.
		isBigImage = false;
		imageRequest = highDefinitionImageLoader.bind(this,data.id, mUrl, data.type,data.longUserId,false);
		return false;
	}

	/**
	 * The url argument is the location the loader resolved; it is what gets decoded or given to
	 * Glide, while listeners get mUrl. An empty url fails with -1, and a finishing or destroyed
	 * Activity ends the call without changing mState, so nothing starts for a dead screen.
	 */
	@Override
	public void onLoadImage(Bitmap bitmap ,String url,int cancelId, boolean isFromCache,int isGif) {
		HighDefinitionInnerData data = (HighDefinitionInnerData)mConfig.extra;
		if(data == null) return ;
		if(TextUtils.isEmpty(url)){
			mState =S_DONE_FAIL;
			if(mFailListener!=null){
				mFailListener.onFail(getHost(), mUrl, -1);
			}
			return ;
		}
		final Context context = getHost().getContext();
		if (context instanceof Activity) {
			if(((Activity) context).isFinishing()||(Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed())){
				return ;
			}
		}
		//大图
		if (isGif == 2 && !isFromCache && mConfig.imageType != 2 &&
				(cancelId == 0 || cancelId == 1 || cancelId == 4 || cancelId == 5)) {
			// Reached only when isGif is 2, the result is not from cache, the config's imageType
			// is not 2 and cancelId is 0, 1, 4 or 5; the inherited delegate then decodes the file
			// instead of Glide.
			WxLog.i(TAG,"HighDefinitionImageLoadFeature load origin/big pic " + mUrl);
			isBigImage = true;
			// Initialising with null attributes and stopping the scroller keeps any scroll or
			// fling left from a previous image from acting on this one.
			initialize(context, null, 0);
			mScroller.abortAnimation();
			mDelegate.load(url, new IntensifyImageDelegate.DecodeCallback() {
				@Override
				public void onSuccess() {
					((IMBaseImageView) getHost()).setRemoteUrlMode(true);
					if(mState == S_LOADING){
						mState = S_DONE_SUC;
						// cancelId 5 is reported to the listener as type 2; any other cancelId is
						// passed through, so 4 reports 4.
						if(null != mSuccListener && cancelId == 5){
							mSuccListener.onSuccess(getHost(), mUrl, null, false, false, 2);
						}else if (null != mSuccListener) {
							mSuccListener.onSuccess(getHost(), mUrl, null, false, false, cancelId);
						}
					}
				}

				@Override
				public void onFail() {
					WxLog.i(TAG,"HighDefinitionImageLoadFeature load high/big pic fail");
					((IMBaseImageView) getHost()).setRemoteUrlMode(true);
					if(mState == S_LOADING){
						mState = S_DONE_FAIL;
						if (null != mFailListener) {
							mFailListener.onFail(getHost(), mUrl,  -1);
						}
					}
				}
			});
		} else {
			// Error image plus placeholder for both Glide paths; a positive resource id overrides
			// the placeholder drawable set just before it.
			RequestOptions options  = new RequestOptions().error(mErrorImageId);
			options.placeholder(mPlaceHoldDrawable);
			if (mPlaceHoldResourceId > 0) options.placeholder(mPlaceHoldResourceId);
			// The GIF path is taken when either the config's imageType is 2 or the loader reported
			// isGif 1.
			boolean showGif = mConfig.imageType == 2 || isGif == 1;
			//静图
			if (!showGif) {
				WxLog.i(TAG,"HighDefinitionImageLoadFeature load small pic " + mUrl);
				// Static image path: decoded as a Bitmap, with state and listener updates done in
				// the RequestListener.
				final RequestBuilder builder = Glide.with(context).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>(){
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						WxLog.i(TAG,"HighDefinitionImageLoadFeature load bitmap fail:" + model + "e=" + e.toString());
						((IMBaseImageView) getHost()).setRemoteUrlMode(true);
						if(mState ==S_LOADING){
							mState = S_DONE_FAIL;
							if (null != mFailListener) {
								mFailListener.onFail(getHost(), mUrl,  -1);
							}
						}
						// Returning false lets Glide still pass the failure to the target, so the
						// error image is shown.
						return false;
					}
					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						((IMBaseImageView) getHost()).setRemoteUrlMode(true);
						if(mState == S_LOADING){
							mState = S_DONE_SUC;
							if (null != mSuccListener) {
								mSuccListener.onSuccess(getHost(), mUrl, null, isFirstResource, false,cancelId);
							}
						}
						return false;
					}
				});
				// Cross-fade is added only when the config asks for animation.
				if (mConfig.isAnimated)
					builder.transition(BitmapTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)));
				// The null checks in this target keep the current image on screen instead of
				// blanking it when Glide supplies no placeholder or resource.
				target = builder.into(new BitmapImageViewTarget(getHost()){
					@Override
					public void onLoadStarted(@Nullable Drawable placeholder) {
						if (placeholder != null) {
							super.onLoadStarted(placeholder);
						}
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						if (placeholder != null) {
							super.onLoadCleared(placeholder);
						}
					}

					@Override
					protected void setResource(Bitmap resource) {
						if (resource != null) {
							super.setResource(resource);
						}

					}
				}).getRequest();
			} else {
				WxLog.i(TAG,"HighDefinitionImageLoadFeature load gif " + mUrl);
				// Stores only the decoded resource form on the disk cache, not the source data.
				options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
				final RequestBuilder<GifDrawable> builder = Glide.with(context).asGif().load(url).apply(options).listener(new RequestListener<GifDrawable>(){
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
						WxLog.i(TAG,"HighDefinitionImageLoadFeature load gif fail:" + model + "e=" + e.toString());
						((IMBaseImageView) getHost()).setRemoteUrlMode(true);
						if(mState == S_LOADING){
							mState =S_DONE_FAIL;
							if (null != mFailListener) {
								mFailListener.onFail(getHost(), mUrl,  -1);
							}
						}
						return false;
					}

					@Override
					public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
						((IMBaseImageView) getHost()).setRemoteUrlMode(true);
						if(mState == S_LOADING){
							mState = S_DONE_SUC;
							if (null != mSuccListener) {
								// The listener's GIF flag is false when only the loader marked the
								// image as GIF and the config's imageType is not 2, and true
								// otherwise.
								if(isGif == 1 && mConfig.imageType != 2){
									mSuccListener.onSuccess(getHost(), mUrl, null, isFirstResource, false,cancelId);
								}else{
									mSuccListener.onSuccess(getHost(), mUrl, null, isFirstResource, true,cancelId);
								}
							}
						}
						return false;
					}
				});
				if (mConfig.isAnimated)
					builder.transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)));
				// Stored so release can clear this Glide request.
				target = builder.into(getHost()).getRequest();
			}
		}
	}

	/**
	 * Only moves a loading state to success; nothing is displayed here and no listener is called.
	 */
	@Override
	public void onLoadGif(List<GifFrame> frames,byte[] picData,String pictureKey,int cancelId) {
		if(mState == S_LOADING){
			mState =S_DONE_SUC;
		}
	}

	/**
	 * Forwards cancelId as the progress value, paired with mUrl rather than the url argument.
	 */
	@Override
	public void notfiyProgress(int cancelId, String url) {
		if (null != mProgressListener) {
			mProgressListener.onProgress(getHost(), mUrl, cancelId);
		}
	}

	/**
	 * Unlike the other failure paths, which report -1, this one passes cancelId on as the error
	 * code.
	 */
	@Override
	public void notifyError(String pictureKey, int cancelId) {
		if(mState == S_LOADING){
			mState =  S_DONE_FAIL;
			if (null != mFailListener) {
				mFailListener.onFail(getHost(), mUrl, cancelId);
			}
		}
	}

	@Override
	public void beforeOnLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	public void afterOnLayout(boolean changed, int left, int top, int right, int bottom) {
	}


	@Override
	public void setImageUrl(final String src) {
		setImageUrlInner(src);
	}

	/**
	 * Chooses duplicate only when the last load succeeded or was a duplicate and the new source
	 * URL equals the current non-empty mUrl; any other case resets to 0 so a full load can start.
	 */
	@Override
	public void setImageUrl(final IMImageViewConfig config) {
		if((mState == S_DONE_SUC || mState == S_DUPLICATE) && !TextUtils.isEmpty(mUrl) && mUrl.equals(config.mSourceUrl)){
			mState = S_DUPLICATE;
		}else{
			mState = S_SHOWING;
		}
		setImageUrlInner(config);
	}

	/**
	 * Reuses the existing config and changes only its URL, so extra is kept; it then goes through
	 * the public setImageUrl so the duplicate check still applies.
	 */
	private void setImageUrlInner(String src){
		if(mConfig == null){
			mConfig = new IMImageViewConfig(src);
		}
		mConfig.mSourceUrl = src;
		setImageUrl(mConfig);
	}

	/**
	 * A null config clears mConfig but leaves mUrl as it was and starts nothing.
	 */
	private void setImageUrlInner(IMImageViewConfig config){
		this.mConfig = config;
		if (mConfig != null) {
			mUrl = mConfig.mSourceUrl;
			loadImageIfNecessary(false);
		}
	}

	@Override
	public String getImageUrl() {
		return mUrl;
	}

	@Override
	public void setSuccessListener(BaseImageLoadFeature.LoadSuccListener listener) {
		mSuccListener = listener;
	}

	@Override
	public void setFailListener(BaseImageLoadFeature.LoadFailListener listener) {
		mFailListener = listener;
	}

	@Override
	public void setProgressListener(BaseImageLoadFeature.LoadProgressListener listener) {
		mProgressListener = listener;
	}


	@Override
	public void setPlaceHoldImageResId(int id) {
		mPlaceHoldResourceId = id;
	}

	/**
	 * Zeroing the id makes the new drawable the Glide placeholder, since a positive id would
	 * override it.
	 */
	@Override
	public void setPlaceHoldDrawable(Drawable drawable) {
		mPlaceHoldDrawable = drawable;
		mPlaceHoldResourceId = 0;
	}

	@Override
	public void setErrorImageResId(int id) {
		mErrorImageId = id;
	}

	/**
	 * Calls setImageUrlInner directly with the kept config, so a released view keeps S_RELEASE and
	 * loadImageIfNecessary binds a fresh request.
	 */
	@Override
	public void restore() {
		super.restore();
		mScrollState = 0;
		if (mConfig != null) {
			setImageUrlInner(mConfig);
		} else {
			setImageUrlInner(mUrl);
		}
	}

	/**
	 * Stops scrolling updates, then, only once per release, cancels the loader task and clears the
	 * Glide request. Glide.with is skipped for a finishing or destroyed Activity. A running GIF is
	 * recycled. Any exception is logged, counted through AppMonitorWrapper and rethrown, which
	 * skips restoring the placeholder.
	 */
	@Override
	public void release() {
		mScrollState = 1;
		WxLog.i("cky", hashCode() + " release in feature");

		if (mState == S_RELEASE) {
			return;
		}
		mState = S_RELEASE;
		try {
			super.release();
			if(imageRequest != null){
				highDefinitionImageLoader.cancelTask(imageRequest.id);
				imageRequest = null;
			}
			if (target != null) {
				target.clear();
				Context context = getHost().getContext();
				if (context instanceof Activity) {
					if(!((Activity) context).isFinishing()&&(Build.VERSION.SDK_INT < 17 || !((Activity) context).isDestroyed())){
						Glide.with(getHost().getContext()).clear(getHost());
					}
				} else {
					Glide.with(getHost().getContext()).clear(getHost());
				}
			}
			//回收正在播放的gif
			if (getHost().getDrawable() != null && getHost().getDrawable() instanceof GifDrawable){
				GifDrawable drawable = (GifDrawable) getHost().getDrawable();
				if(drawable != null && drawable.isRunning()){
					drawable.recycle();
				}
			}
		} catch (Exception e) {
			WxLog.d(TAG, "release: " + e.toString());
			AppMonitorWrapper.counterCommitWithNetStatus("ImageLoadFeature", "release", "" + e.toString(), 1.0);
			throw e;
		}

		if (getHost() != null) {
			// With a null drawable and false, this shows the placeholder drawable or else the
			// placeholder resource.
			fillImageDrawable(null, false);
		}
	}

	/**
	 * True after pause or release until resume or restore resets the flag.
	 */
	public boolean isScroll() {
		return mScrollState != 0;
	}

	@Override
	public void pause() {
		WxLog.i("cky", hashCode() + " pause in feature");
		// Only sets the flag; loads already running continue.
		mScrollState = 1;
	}

	@Override
	public void pause(long delay) {
	}

	/**
	 * Returns early when not paused; a reload happens only if the view was released in between.
	 */
	@Override
	public void resume() {
		if (mScrollState == 0) {
			// 已经恢复,避免重复刷新
			return;
		}
		mScrollState = 0;
		//只有被释放过的view才需要重新加载
		if (mState != S_DONE_SUC && mState == S_RELEASE) {
			WxLog.i("cky", hashCode() + " resume in feature");
			loadImageIfNecessary(false);
		}
	}

	/**
	 * A non-null drawable is shown as given. With null, true clears the image and prefers error
	 * id, then placeholder id, then placeholder drawable; false prefers placeholder drawable, then
	 * id, and otherwise leaves the current image.
	 */
	public void fillImageDrawable(Drawable drawable, boolean isAutoAniIfFromCache) {
		if (drawable != null) {
			setImageDrawableInner(drawable);
		} else {
			//显示错误图或占位图(失败、drawable为null)
			if (isAutoAniIfFromCache) {
				setImageDrawableInner(null);
				if (mErrorImageId > 0) {
					setImageResourceInner(mErrorImageId);
				} else if (mPlaceHoldResourceId > 0) {
					setImageResourceInner(mPlaceHoldResourceId);
				} else if (mPlaceHoldDrawable != null) {
					setImageDrawableInner(mPlaceHoldDrawable);
				}
			} else if (mPlaceHoldDrawable != null) {
				setImageDrawableInner(mPlaceHoldDrawable);
			} else if (mPlaceHoldResourceId > 0) {
				setImageResourceInner(mPlaceHoldResourceId);
			}
		}
		if (getHost() != null) ((IMBaseImageView) getHost()).setRemoteUrlMode(true);
	}

	private void setBackgroundInner(Drawable drawable) {
		if (getHost() == null) {
			return;
		}

		// setBackground exists from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getHost().setBackground(drawable);
		} else {
			getHost().setBackgroundDrawable(drawable);
		}
	}

	private void setBackgroundResourceInner(int resid) {
		if (getHost() == null) {
			return;
		}
		getHost().setBackgroundResource(resid);
	}

	private void setImageDrawableInner(Drawable drawable) {
		if (getHost() == null) {
			return;
		}
		getHost().setImageDrawable(drawable);
	}

	private void setImageResourceInner(int resid) {
		if (getHost() == null) {
			return;
		}
		getHost().setImageResource(resid);
	}

	/**
	 * Reads android:src from the layout as the initial placeholder drawable; the TypedArray is
	 * recycled straight after.
	 */
	@Override
	public void constructor(Context context, AttributeSet attrs, int defStyleAttr) {
		if (attrs != null) {
			int attributes[] = new int[]{
					android.R.attr.src, android.R.attr.background, };
			//从xml中读取占位图
			TypedArray array = context.obtainStyledAttributes(attrs, attributes);
			mPlaceHoldDrawable = array.getDrawable(
					Arrays.binarySearch(attributes, android.R.attr.src));
			array.recycle();
		}

	}


}
