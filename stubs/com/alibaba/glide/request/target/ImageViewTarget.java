/*
 * Stands in for the image loading library's ImageView target (glide): shows the placeholder, error
 * image or result in the view, fading in when asked, and keeps the running request in the view's tag.
 */
package com.alibaba.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.alibaba.glide.TransitionOptions;
import com.alibaba.glide.request.Request;

public abstract class ImageViewTarget<Z> implements Target<Z> {

    private static int tagId;

    protected final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    /** Keeps the request under this tag id, leaving the view's plain tag to the app. */
    public static void setTagId(int id) {
        // Later calls are not checked here, while Glide throws if the tag id changes after the
        // first request.
        tagId = id;
    }

    public static Request getRequest(ImageView view) {
        Object tag = tagId == 0 ? view.getTag() : view.getTag(tagId);
        // A foreign tag gives null here, unlike Glide, which throws when the view's tag is not a
        // Request.
        return tag instanceof Request ? (Request) tag : null;
    }

    @Override
    public void setRequest(Request request) {
        if (tagId == 0) {
            view.setTag(request);
        } else {
            view.setTag(tagId, request);
        }
    }

    @Override
    public Request getRequest() {
        return getRequest(view);
    }

    public ImageView getView() {
        return view;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        stopAnimation();
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        stopAnimation();
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        stopAnimation();
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, TransitionOptions transition) {
        if (transition == null) {
            setResource(resource);
        } else {
            Drawable previous = view.getDrawable();
            Drawable next = resource instanceof Bitmap
                    ? new BitmapDrawable(view.getResources(), (Bitmap) resource) : (Drawable) resource;
            TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
                    previous != null ? previous : new ColorDrawable(Color.TRANSPARENT), next});
            fade.setCrossFadeEnabled(transition.isCrossFadeEnabled());
            view.setImageDrawable(fade);
            fade.startTransition(transition.getDuration());
        }
        if (resource instanceof Animatable) {
            ((Animatable) resource).start();
        }
    }

    private void stopAnimation() {
        if (view.getDrawable() instanceof Animatable) {
            ((Animatable) view.getDrawable()).stop();
        }
    }

    protected abstract void setResource(Z resource);
}
