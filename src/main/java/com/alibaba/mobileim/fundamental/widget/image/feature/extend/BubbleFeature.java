/*
 * Draws an image inside a bubble outline by handing a BubbleShader to the ShaderFeature base
 * class. It can also paint a translucent dark overlay over the bubble while loading.
 * createImageViewHelper creates the shader and stores it in a field that interceptOnDraw and
 * setArrowPosition both read. The overlay is painted only when isGif is false and
 * isLoadingBackground is true. The static setLoadingBackgroundEnable controls only the isGif half,
 * on the feature attached to a WXNetworkImageView.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.callback.CanvasCallback;
import com.alibaba.mobileim.fundamental.widget.shader.BubbleShader;
import com.alibaba.mobileim.fundamental.widget.shader.ShaderHelper;

public class BubbleFeature extends ShaderFeature implements CanvasCallback {
	protected Context mContext;

	private BubbleShader shader;

	public boolean isLoadingBackground = false;

	Path LoadingBackgroundPath = new Path();

	Paint LoadingBackgroundPaint = new Paint();

	public boolean isGif = true;

	public BubbleFeature(Context context) {
		super();
		// Black with alpha 0x96 (150 of 255), so the overlay darkens the image beneath without
		// hiding it.
		LoadingBackgroundPaint.setColor(Color.argb(0x96, 0, 0, 0));
		LoadingBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		LoadingBackgroundPath.setFillType(Path.FillType.WINDING);
		isGif = true;
		this.mContext = context;
	}

	@Override
	protected ShaderHelper createImageViewHelper() {
		// The returned helper is the same object kept in the field, so later border-path and arrow
		// calls act on the shader the base class draws with.
		shader = new BubbleShader(mContext);
		return shader;
	}

	@Override
	public void beforeDraw(Canvas canvas) {

	}

	@Override
	public void afterDraw(Canvas canvas) {

	}

	@Override
	public void beforeDispatchDraw(Canvas canvas) {

	}

	@Override
	public void afterDispatchDraw(Canvas canvas) {

	}

	@Override
	public void beforeOnDraw(Canvas canvas) {

	}

	@Override
	public boolean interceptOnDraw(Canvas canvas) {
		// The base drawing runs first so the overlay lands on top of the shaded image; the base
		// result is returned unchanged.
		boolean result = super.interceptOnDraw(canvas);
		if (isGif == false && isLoadingBackground) {
			// Cleared on every draw; otherwise each frame would append the border path again and
			// the path would keep growing.
			LoadingBackgroundPath.reset();
			LoadingBackgroundPath.addPath(shader.getBorderPath());
			LoadingBackgroundPath.close();
			canvas.drawPath(LoadingBackgroundPath, LoadingBackgroundPaint);
		}

		return result;
	}

	@Override
	public void afterOnDraw(Canvas canvas) {

	}

	public void setArrowPosition(BubbleShader.ArrowPosition pos) {

		// Until createImageViewHelper has run there is no shader, so the position is dropped
		// rather than remembered.
		if (shader != null) {
			shader.setArrowPosition(pos);
			// Invalidating makes the host redraw with the new arrow; with no host the change shows
			// on the next draw.
			if (getHost() != null) {
				getHost().invalidate();
			}
		}
	}

	/**
	 * GIF不支持loadingBG
	 * 
	 * @param view
	 * @param enable
	 */
	public static void setLoadingBackgroundEnable(View view, boolean enable) {
		// Only WXNetworkImageView hosts can carry the feature lookup used here; any other view, or
		// null, is ignored.
		if (view == null || !(view instanceof WXNetworkImageView)) {
			return;
		}

		BubbleFeature bf = (BubbleFeature) ((WXNetworkImageView) view).findIMFeature(BubbleFeature.class);
		if (bf != null) {
			// Enabling sets isGif to false, which satisfies one of the two overlay conditions;
			// isLoadingBackground must also be true before anything is drawn.
			bf.isGif = !enable;
		}
	}
}
