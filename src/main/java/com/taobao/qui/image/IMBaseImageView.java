/*
 * Builds on FeatureImageView with a replaceable image-loading feature and a recycling scheme that
 * drops the image while the view is hidden or detached and brings it back when it becomes visible
 * again. Remote loading is delegated to a BaseImageLoadFeature, while the setLocal methods
 * remember one local source so restore can apply it again. Visibility, window-visibility, attach
 * and temporary-detach callbacks choose between restore and release, and both do nothing unless
 * isRecyclable is true. In remote mode, release is deferred through DeferredReleaseManager, and
 * restore cancels any pending release before asking the feature to restore.
 */
package com.taobao.qui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.DeferredReleaseManager;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;

public class IMBaseImageView extends FeatureImageView {


    /**
     * Loading feature, also registered in the feature list; the setters below forward to it and do
     * nothing while it is null.
     */
    protected BaseImageLoadFeature imageLoadFeature;
    private int mResId;
    private Drawable mDrawable;
    private Bitmap mBitmap;
    private Uri mUri;

    /**
     * Public switch for the whole recycling scheme; it is false by default, so restore, release,
     * pause and resume do nothing until it is set.
     */
    public boolean isRecyclable = false;
    /**
     * Chooses how release and restore treat the image; only setRemoteUrlMode sets it true, and
     * every setLocal call resets it to false.
     */
    private boolean remoteUrlMode = false;
    /**
     * Restore requires this to be true, since visibility callbacks can also arrive while the view
     * is detached.
     */
    private boolean attachedWindow = false;


    public IMBaseImageView(Context context) {
        this(context, null);
    }

    public IMBaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public IMBaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Any exception from initAttr, including one from a subclass override, is logged and
        // swallowed, so construction still completes.
        try {
            initAttr(context, attrs, defStyle);
        } catch (Exception e) {
            Log.i("cky", e.toString());
        }


    }

    /**
     * A feature already assigned to the field is constructed with the view's attributes;
     * setImageLoadFeature then registers whatever the field holds, null included.
     */
    protected void initAttr(Context context, AttributeSet attrs, int defStyle) {


        if (imageLoadFeature != null) {

            imageLoadFeature.constructor(context, attrs, defStyle);


        }
        setImageLoadFeature(imageLoadFeature);
    }

    protected void setLoadFeatureType(int loadFeatureType) {

    }


    /**
     * The previous feature is removed by its class before the new one is stored and added.
     */
    public void setImageLoadFeature(BaseImageLoadFeature imageLoadFeature) {

        if (this.imageLoadFeature != null) {
            removeIMFeature(this.imageLoadFeature.getClass());
        }
        this.imageLoadFeature = imageLoadFeature;
        addFeature(imageLoadFeature);
    }

    public void setProgressListener(BaseImageLoadFeature.LoadProgressListener progressListener) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setProgressListener(progressListener);
        }
    }

    public void setSuccListener(BaseImageLoadFeature.LoadSuccListener succListener) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setSuccessListener(succListener);
        }
    }

    public void setFailListener(BaseImageLoadFeature.LoadFailListener failListener) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setFailListener(failListener);
        }
    }


    /**
     * Returns true whenever the config has a non-empty source URL, even with no load feature to
     * use it; a null config or an empty URL returns false.
     */
    public boolean setImageUrl(IMImageViewConfig imageUrl) {
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl.mSourceUrl)) {
            if (imageLoadFeature != null) {
                imageLoadFeature.setImageUrl(imageUrl);
            }
            return true;
        }

        return false;
    }

    /**
     * Unlike setImageUrl, the URL is not checked and the result is always true.
     */
    public boolean setIMImageUrl(String url) {


        if (imageLoadFeature != null) {
            imageLoadFeature.setImageUrl(url);
        }


        return true;
    }


    public String getImageUrl() {

        return imageLoadFeature.getImageUrl();
    }

    public void setDefaultImageResId(int defaultImageResId) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setPlaceHoldImageResId(defaultImageResId);
        }
    }

    public void setPlaceHoldDrawable(Drawable drawable) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setPlaceHoldDrawable(drawable);
        }
    }

    public void setIMErrorImageResId(int errorImageResId) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setErrorImageResId(errorImageResId);
        }
    }


    /**
     * Keeps one source and clears the other three, so restore's precedence chain finds the one set
     * last.
     */
    private void setLocalMode(int resId, Drawable drawable, Bitmap bitmap, Uri uri) {

        remoteUrlMode = false;
        this.mResId = resId;
        this.mDrawable = drawable;
        this.mBitmap = bitmap;
        this.mUri = uri;
    }

    public void setLocalImageResource(int resId) {


        setLocalMode(resId, null, null, null);
        super.setImageResource(resId);
    }

    public void setLocalImageURI(Uri uri) {

        setLocalMode(0, null, null, uri);
        super.setImageURI(uri);

    }

    public void setLocalImageBitmap(Bitmap bm) {
        setLocalMode(0, null, bm, null);

        super.setImageBitmap(bm);
    }

    public void setLocalImageDrawable(Drawable drawable) {
        setLocalMode(0, drawable, null, null);

        super.setImageDrawable(drawable);
    }


    public void resume() {
        if (isRecyclable) {

            if (imageLoadFeature != null) imageLoadFeature.resume();
        }

    }

    public void pause() {

        if (isRecyclable) {
            if (imageLoadFeature != null) imageLoadFeature.pause();
        }

    }

    /**
     * A pending deferred release is cancelled first, so a quick hide-then-show does not drop the
     * image after it has been restored. In local mode the sources are tried in order: resource id
     * above 0, drawable, bitmap, uri. With none recorded, nothing is applied again.
     */
    private void restore() {

        if (isRecyclable) {
            DeferredReleaseManager.getInstance().cancelDeferredRelease(this);

            if (remoteUrlMode) {

                if (imageLoadFeature != null) imageLoadFeature.restore();
            } else {

                if (mResId > 0) {

                    setImageResource(mResId);
                } else if (mDrawable != null) {

                    setImageDrawable(mDrawable);
                } else if (mBitmap != null) {

                    setImageBitmap(mBitmap);
                } else if (mUri != null) {

                    setImageURI(mUri);
                }

            }
        }
    }


    /**
     * Remote images are handed to the manager for later release. Local images are cleared at once,
     * since restore can apply the remembered source again.
     */
    private void release() {

        if (isRecyclable) {
            if (remoteUrlMode) {

                DeferredReleaseManager.getInstance().scheduleDeferredRelease(this);
            } else {

                super.setImageDrawable(null);

            }
        }
    }


    /**
     * Unlike release, this ignores isRecyclable and the remote flag; with no feature it clears the
     * drawable directly.
     */
    public void releaseBitmap() {

        if (imageLoadFeature != null) {
            imageLoadFeature.release();
        } else {
            super.setImageDrawable(null);
        }
    }


    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restores only when the changed view is visible, the window is visible and the view is
        // attached; any other combination releases. changedView may be an ancestor, and its
        // visibility is what gets tested here.
        if (visibility == VISIBLE && getWindowVisibility() == VISIBLE && attachedWindow) {
            restore();
        } else {
            release();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && getWindowVisibility() == VISIBLE && attachedWindow) {
            restore();
        } else {
            release();
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedWindow = true;
        // The flag is set before the check, so the same three conditions as the visibility
        // callbacks decide the restore.
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            restore();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedWindow = false;
        // Clearing the flag keeps later visibility callbacks from restoring until the view is
        // attached again.
        release();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach releases right away; the matching finish below restores only when all
        // three conditions hold again.
        release();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE && attachedWindow) {
            restore();
        }
    }


    /**
     * Must be true when release and restore run for them to treat the image as remote; any
     * setLocal call turns it off again.
     */
    public void setRemoteUrlMode(boolean remoteUrlMode) {
        this.remoteUrlMode = remoteUrlMode;
    }


}
