/*
 * Lets a subclass's ShaderHelper draw the host's picture within the view's size, in place of the
 * view's usual drawing. The helper is made on the first non-null host and kept after that.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;
import com.alibaba.mobileim.fundamental.widget.shader.ShaderHelper;

/**
 * Draws the host's picture in the shape of a ShaderHelper, made when the feature is first added
 * to a view.
 */
public abstract class ShaderFeature extends AbsFeature<ImageView> implements InterceptOnDrawCallback {

	private ShaderHelper helper;

	protected abstract ShaderHelper createImageViewHelper();

	@Override
	public void setHost(ImageView host) {
		super.setHost(host);
		if (host != null && helper == null) {
			helper = createImageViewHelper();
		}
	}

	@Override
	public void constructor(Context context, AttributeSet attrs, int defStyle) {
		// With no host yet there is no helper, so attributes are read only if the host was set
		// before constructor.
		if (helper != null) {
			helper.init(context, attrs, defStyle);
		}
	}

	@Override
	public boolean interceptOnDraw(Canvas canvas) {
		ImageView host = getHost();
		// Returns false when there is no host or no helper, or when the helper reports it drew
		// nothing, so the view then draws as usual.
		return host != null && helper != null && helper.onDraw(canvas, host.getDrawable(), host.getWidth(), host.getHeight());
	}
}
