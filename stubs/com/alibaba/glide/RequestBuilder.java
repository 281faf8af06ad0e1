/*
 * Stands in for the image loading library's request builder (glide): collects the source, options,
 * listener and transition, and starts a load into a target.
 */
package com.alibaba.glide;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.glide.request.Request;
import com.alibaba.glide.request.RequestListener;
import com.alibaba.glide.request.RequestOptions;
import com.alibaba.glide.request.target.BitmapImageViewTarget;
import com.alibaba.glide.request.target.DrawableImageViewTarget;
import com.alibaba.glide.request.target.Target;

public class RequestBuilder<TranscodeType> {

    static final int BITMAP = 0;
    static final int GIF = 1;
    static final int DRAWABLE = 2;

    private final Context context;
    private final int kind;
    private String model;
    private RequestOptions options = new RequestOptions();
    private RequestListener<TranscodeType> listener;
    private TransitionOptions transition;

    RequestBuilder(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public RequestBuilder<TranscodeType> load(String url) {
        this.model = url;
        return this;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<TranscodeType> transition(TransitionOptions transition) {
        this.transition = transition;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Target<TranscodeType> into(ImageView view) {
        // The view's scale type is ignored here, while Glide adds a matching crop or fit
        // transformation.
        Target<?> target = kind == BITMAP ? new BitmapImageViewTarget(view) : new DrawableImageViewTarget(view);
        return into((Target<TranscodeType>) target);
    }

    /**
     * There is no main-thread check and no check that load was called, so a missing model fails in
     * begin, where Glide throws instead.
     */
    public <Y extends Target<TranscodeType>> Y into(Y target) {
        Request previous = target.getRequest();
        if (previous != null) {
            previous.clear();
        }
        LoadRequest<TranscodeType> request = new LoadRequest<TranscodeType>(context, model, kind, options, listener, transition, target);
        target.setRequest(request);
        request.begin();
        return target;
    }
}
