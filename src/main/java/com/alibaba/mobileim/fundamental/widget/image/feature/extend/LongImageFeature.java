/*
 * Draws very wide bitmaps as a central horizontal slice stretched into a fixed target size.
 * safeSetLongImageFeature decides per image: at a width/height ratio of 10 or more it attaches or
 * reuses the feature. It then stores the target size narrowed by longScale and applies that size
 * to the view's layout params; below the ratio it removes the feature. interceptOnDraw maps the
 * middle longScale fraction of the bitmap width onto the stored size and skips drawing until both
 * stored dimensions are set.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.IMChannel;
import com.taobao.qui.image.IMBaseImageView;
import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

/**
 * 对超长图的显示处理：如果bitmap的宽高比不小于10，则对此bitmap的宽度按longScale缩小，
 * 并把imageViewWidth和imageViewHeight作用于imageview的Width和Height
 */
public class LongImageFeature extends AbsFeature<ImageView> implements
		InterceptOnDrawCallback {

	public LongImageFeature() {

	}

	/**
	 * Reused across draws so no rectangles or matrices are allocated per frame.
	 */
	private Matrix matrix = new Matrix();

	private Rect dest = new Rect();

	private RectF src = new RectF();

	private Rect srcInt = new Rect();

	/**
	 * Both stay 0 until the setters run, and interceptOnDraw leaves drawing to the host while
	 * either is 0.
	 */
	private int imageViewWidth = 0;

	private int imageViewHeight = 0;

	/**
	 * 对bitmap的宽度进行longScale比例值的缩放
	 */
	public static float longScale = 0.1f;

	public void constructor(Context context, AttributeSet attrs, int defStyle) {
	}

	@Override
	public boolean interceptOnDraw(Canvas canvas) {
		boolean ret = false;
		Drawable drawable = getHost().getDrawable();
		if (drawable == null) {
			return ret;
		}

		if (TransitionDrawable.class.isInstance(drawable)) {
			// 取最后一层时最终显示的
			int lastLayer = ((TransitionDrawable) drawable)
					.getNumberOfLayers() - 1;
			// At least two layers are required; a single-layer TransitionDrawable is left to
			// normal drawing.
			if (lastLayer >= 1) {
				drawable = ((TransitionDrawable) drawable)
						.getDrawable(lastLayer);
				if (!BitmapDrawable.class.isInstance(drawable)) {
					return ret;
				}
			} else {
				return ret;
			}
		} else if (!BitmapDrawable.class.isInstance(drawable)) {
			return ret;
		}

		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if(bitmap==null){
			return ret;
		}
		
		int bitmapWidth = bitmap.getWidth();

		int bitmapHeight = bitmap.getHeight();

		if (bitmapWidth == 0 || bitmapHeight == 0) {
			return ret;
		}

		if (imageViewWidth == 0 || imageViewHeight == 0) {
			return ret;
		}

		/**
		 * 1.对请求最终显示的dest参数赋值
		 */
		dest.set(0, 0, imageViewWidth, imageViewHeight);
		/**
		 * 显示的原图区域
		 */
		src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		/**
		 * 设置矩阵长边缩放
		 */
		matrix.reset();

		// Scales only x by longScale about the bitmap center, keeping the full height; a 2000x100
		// bitmap with 0.1 gives a source from x=900 to x=1100.
		matrix.postScale(longScale, 1, src.centerX(), src.centerY());

		matrix.mapRect(src);

		// The casts truncate fractional edges toward zero.
		srcInt.set((int) src.left, (int) src.top, (int) src.right,
				(int) src.bottom);
		/**
		 * 不处理imageview的padding问题
		 */
		canvas.drawBitmap(bitmap, srcInt, dest, null);

		ret = true;
		return ret;
	}

	/**
	 * 如果属于长图，并且默认的长边缩放没有生效，则需要进行生效
	 * 
	 * @param targetView
	 * @param bitmapWidth
	 * @param bitmapHeight
	 * @param targetWidth
	 * @param targetHeight
	 */
	public static void safeSetLongImageFeature(ImageView targetView,
			int bitmapWidth, int bitmapHeight, int targetWidth, int targetHeight) {

		// For app id 3 nothing changes: no feature is added or removed and the layout is left
		// alone.
		if (IMChannel.getAppId() == 3) {
			return;
		}
		if (targetView == null) {
			return;
		}

		if (!IMBaseImageView.class.isInstance(targetView)) {
			return;
		}

		ViewGroup.LayoutParams lp = targetView.getLayoutParams();

		if (lp == null) {
			return;
		}

		IMBaseImageView wxImageView = (IMBaseImageView) targetView;

		// Float division; a zero height gives infinity, or NaN for 0/0, and both pass the !(scale
		// < 10) test and are treated as long.
		float scale = 1.0f * bitmapWidth / bitmapHeight;
		/**
		 * 如果是长图，则赋值longImageFeature
		 */
		if (!(scale < 10)) {
			/**
			 * 长图进行长边缩放
			 */
			// 为长图的时候 取了十分之一的缩放比例
			int aimScalingTargetWidth = (int) (targetWidth * longScale);
			// A 1000x100 target with longScale 0.1 becomes 100x100; the int cast truncates the
			// width and the height is unchanged.
			int aimScalingTargetHeight = targetHeight;

			LongImageFeature existFeature = (LongImageFeature) wxImageView
					.findIMFeature(LongImageFeature.class);

			// Reusing an attached feature keeps repeated calls from stacking instances on the
			// view.
			if (existFeature == null) {
				existFeature = new LongImageFeature();
				wxImageView.addFeature(existFeature);
			}

			existFeature.setImageViewHeight(aimScalingTargetHeight);

			existFeature.setImageViewWidth(aimScalingTargetWidth);

			lp.height = aimScalingTargetHeight;

			lp.width = aimScalingTargetWidth;

			// Reassigning the layout params triggers a new layout at the reduced size.
			targetView.setLayoutParams(lp);
		} else {
			// Non-long images lose the feature and draw normally; their layout params are not
			// restored here.
			wxImageView.removeIMFeature(LongImageFeature.class);
		}
	}

	public void setImageViewWidth(int imageViewWidth) {
		this.imageViewWidth = imageViewWidth;
	}

	public void setImageViewHeight(int imageViewHeight) {
		this.imageViewHeight = imageViewHeight;
	}

}
