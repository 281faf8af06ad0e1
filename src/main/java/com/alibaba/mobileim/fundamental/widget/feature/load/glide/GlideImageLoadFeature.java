/*
 * Loads an image view's picture with glide from the address in an IMImageViewConfig, showing the
 * place holder while it loads and the error picture when it fails, and tells its listeners of
 * start, success and failure. setImageUrl, setHost, restore and resume all go through load().
 * While paused, load only marks a pending load, which resume then starts. release clears glide's
 * request and the picture, and restore asks for the picture again from the config it kept.
 */
package com.alibaba.mobileim.fundamental.widget.feature.load.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.glide.Glide;
import com.alibaba.glide.load.DataSource;
import com.alibaba.glide.load.engine.GlideException;
import com.alibaba.glide.request.RequestListener;
import com.alibaba.glide.request.RequestOptions;
import com.alibaba.glide.request.target.Target;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.taobao.qui.image.IMBaseImageView;

/**
 * Loads the picture of an image view with glide: the place holder while it loads, the error
 * picture when it fails. While paused, a new address waits until resume().
 */
public class GlideImageLoadFeature extends BaseImageLoadFeature {

    static {
        // Runs once per class load, before any request, so glide keeps its requests under its own
        // tag id and not under the plain tag of the view.
        GlideTagSetter.tryToSetGlideTag();
    }

    private IMImageViewConfig mConfig;
    private int mPlaceHoldResId;
    private Drawable mPlaceHoldDrawable;
    private int mErrorResId;
    private LoadSuccListener mSuccListener;
    private LoadFailListener mFailListener;
    private LoadProgressListener mProgressListener;
    private boolean mPaused;
    private boolean mPendingLoad;

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    public void setHost(ImageView host) {
        super.setHost(host);
        // A view that gets its host after an address was set loads the address then, because
        // without a host load() does nothing.
        if (host != null && mConfig != null) {
            load();
        }
    }

    @Override
    public void setImageUrl(String url) {
        setImageUrl(new IMImageViewConfig(url));
    }

    @Override
    public void setImageUrl(IMImageViewConfig config) {
        mConfig = config;
        load();
    }

    @Override
    public String getImageUrl() {
        return mConfig == null ? null : mConfig.mSourceUrl;
    }

    @Override
    public void setSuccessListener(LoadSuccListener listener) {
        mSuccListener = listener;
    }

    @Override
    public void setFailListener(LoadFailListener listener) {
        mFailListener = listener;
    }

    @Override
    public void setProgressListener(LoadProgressListener listener) {
        mProgressListener = listener;
    }

    @Override
    public void setPlaceHoldImageResId(int resId) {
        mPlaceHoldResId = resId;
    }

    @Override
    public void setPlaceHoldDrawable(Drawable drawable) {
        mPlaceHoldDrawable = drawable;
    }

    @Override
    public void setErrorImageResId(int resId) {
        mErrorResId = resId;
    }

    private void load() {
        final ImageView host = getHost();
        if (host == null) {
            return;
        }
        final String url = getImageUrl();
        // An empty or null address clears any earlier request and shows the place holder, the
        // drawable ahead of the resource id. It then reports a failure with code -1 at once.
        if (TextUtils.isEmpty(url)) {
            Glide.with(host.getContext()).clear(host);
            if (mPlaceHoldDrawable != null) {
                host.setImageDrawable(mPlaceHoldDrawable);
            } else if (mPlaceHoldResId != 0) {
                host.setImageResource(mPlaceHoldResId);
            }
            if (mFailListener != null) {
                mFailListener.onFail(host, url, -1);
            }
            return;
        }
        // Only the wish to load is kept here. The config is read again when resume calls load, so
        // the newest address set wins.
        if (mPaused) {
            mPendingLoad = true;
            return;
        }
        mPendingLoad = false;
        if (host instanceof IMBaseImageView) {
            ((IMBaseImageView) host).setRemoteUrlMode(true);
        }
        // The place holder and error picture are read at each load, so setting them after
        // setImageUrl takes effect only on the next load.
        RequestOptions options = new RequestOptions();
        if (mPlaceHoldDrawable != null) {
            options.placeholder(mPlaceHoldDrawable);
        } else if (mPlaceHoldResId != 0) {
            options.placeholder(mPlaceHoldResId);
        }
        if (mErrorResId != 0) {
            options.error(mErrorResId);
        }
        if (mProgressListener != null) {
            mProgressListener.onProgress(host, url, 0);
        }
        Glide.with(host.getContext()).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The view may have been given another address since this request began, so the
                // listeners hear only about the address that is still current. Returning false
                // lets glide put the error picture into the view itself.
                if (mFailListener != null && TextUtils.equals(url, getImageUrl())) {
                    mFailListener.onFail(host, url, -1);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (mProgressListener != null) {
                    mProgressListener.onProgress(host, url, 100);
                }
                if (mSuccListener != null && TextUtils.equals(url, getImageUrl())) {
                    // fromCache is true only for a LOCAL data source; any other data source
                    // reports false.
                    mSuccListener.onSuccess(host, url, resource, dataSource == DataSource.LOCAL);
                }
                return false;
            }
        }).into(host);
    }

    @Override
    public void restore() {
        load();
    }

    @Override
    public void release() {
        ImageView host = getHost();
        if (host != null) {
            Glide.with(host.getContext()).clear(host);
            host.setImageDrawable(null);
        }
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
        // Nothing is loaded on resume unless a load was held back while paused.
        if (mPendingLoad) {
            load();
        }
    }
}
