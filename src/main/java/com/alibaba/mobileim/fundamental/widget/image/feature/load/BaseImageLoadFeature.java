package com.alibaba.mobileim.fundamental.widget.image.feature.load;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

/**
 * The feature of an image view that loads its picture from an address: with a place holder until
 * then and an error picture when it fails.
 */
public abstract class BaseImageLoadFeature extends AbsFeature<ImageView> {

	public interface LoadSuccListener {
		/**
		 * @param fromCache whether the picture came from a cache rather than its source
		 */
		void onSuccess(ImageView view, String url, Drawable drawable, boolean fromCache, Object... extras);
	}

	public interface LoadFailListener {
		void onFail(ImageView view, String url, int errorCode);
	}

	public interface LoadProgressListener {
		void onProgress(ImageView view, String url, int progress);
	}

	public abstract void setImageUrl(String url);

	public abstract void setImageUrl(IMImageViewConfig config);

	public abstract String getImageUrl();

	public abstract void setSuccessListener(LoadSuccListener listener);

	public abstract void setFailListener(LoadFailListener listener);

	public abstract void setProgressListener(LoadProgressListener listener);

	public abstract void setPlaceHoldImageResId(int resId);

	public abstract void setPlaceHoldDrawable(Drawable drawable);

	public abstract void setErrorImageResId(int resId);

	/**
	 * Shows the picture again after release().
	 */
	public abstract void restore();

	/**
	 * Drops the picture shown, to free its memory.
	 */
	public abstract void release();

	/**
	 * Holds back loading, e.g. while a list scrolls fast.
	 */
	public abstract void pause();

	public void pause(long delay) {
		pause();
	}

	public abstract void resume();
}
