/*
 * Takes over an ImageView's drawing of a bitmap, painting it through a shared grayscale filter and
 * optionally clipping it to a circle or rounded rectangle with a BitmapShader. The measure and
 * size callbacks record the circle diameter and the rectangle that interceptOnDraw later draws
 * into, so circle drawing depends on afterOnMeasure having run first. With rounding off, the
 * bitmap is stretched into the view bounds instead, still filtered by the paint. The static safe*
 * helpers find or attach the feature on an IMBaseImageView and configure it through the chaining
 * setters. They do nothing while the static isTBApp flag is true.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taobao.qui.image.IMBaseImageView;
import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.MeasureCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.SizeChangeCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

public class GrayRoundRectFeature extends AbsFeature<ImageView> implements
		SizeChangeCallback, MeasureCallback, InterceptOnDrawCallback {

	/**
	 * 对应于圆角的度数
	 */
	private int mBorderRadius;
	/**
	 * 圆角或圆形
	 */
	private int type;
	/**
	 * The only values setType keeps; any other value is replaced by TYPE_CIRCLE.
	 */
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	private static final int BODER_RADIUS_DEFAULT = 0;

	/**
	 * 对于圆形，宽高各自为实际宽高中较小一个,半径
	 */
	private int mWidth, mRadius;
	/**
	 * 画图使用，使圆角范围内的bitmap变换
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * 圆角装饰画笔
	 */
	private Paint mBitmapPaint;
	/**
	 * 圆角区域
	 */
	private RectF mRoundRect;
	/**
	 * 图像变换
	 */
	private BitmapShader mBitmapShader;

	private boolean isGray = true;

	/**
	 * Chooses between shader drawing (circle or rounded rect) and a plain stretched drawBitmap in
	 * interceptOnDraw.
	 */
	private boolean isRound = true;

	/**
	 * Process-wide; while true every safe* helper returns without touching the view.
	 */
	private static boolean isTBApp = false;

	/**
	 * 设置变灰的滤镜
	 */
	private static ColorMatrixColorFilter colorFeature = null;
	static {
		// Saturation 0 turns each pixel gray; one filter instance is shared by the paints of all
		// features.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		colorFeature = new ColorMatrixColorFilter(colorMatrix);
	}

	public GrayRoundRectFeature() {
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);// 设置抗锯齿
		// Gray is on by default, so a directly constructed feature renders grayscale until
		// setGrayEnable(false) is called.
		setGrayEnable(true);
		mBorderRadius = BODER_RADIUS_DEFAULT;
		this.type = TYPE_ROUND;
	}

	public static void setIsTBApp(boolean isTBApp){
		GrayRoundRectFeature.isTBApp = isTBApp;
	}

	public void constructor(Context context, AttributeSet attrs, int defStyle) {

	}

	public GrayRoundRectFeature setBorderRadius(int borderRadius) {
		this.mBorderRadius = borderRadius;
		return this;
	}

	/**
	 * 若需要设置为圆形，type使用TYPE_CIRCLE,否则使用圆角type=TYPE_ROUND
	 */
	public void setType(int type) {
		// Only a changed value is checked; for example, setType(5) from TYPE_ROUND stores 5 and
		// then falls back to TYPE_CIRCLE.
		if (this.type != type) {
			this.type = type;
			if(this.type != TYPE_ROUND && this.type != TYPE_CIRCLE){
				this.type = TYPE_CIRCLE;
			}
		}
	}

	private void setUpShader(Bitmap bitmap) {
		if (isRound) {
			// Built on every draw from the current bitmap; CLAMP repeats edge pixels wherever the
			// scaled bitmap is smaller than the drawn shape.
			mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			float scale = 1.0f;
			if (type == TYPE_CIRCLE) {// 根据实际宽高，对图像进行缩放
				int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// Fits the shorter bitmap side to the measured diameter; for example, a 200x300
				// bitmap with mWidth 100 gives 100/200 = 0.5. mWidth is 0 before afterOnMeasure,
				// which gives scale 0.
				scale = (1.0f * mWidth) / bSize;
			} else if (type == TYPE_ROUND) {
				if (bitmap.getWidth() != getHost().getWidth()
						|| bitmap.getHeight() != getHost().getHeight()) {
					float scaleX = getHost().getWidth() * 1.f
							/ bitmap.getWidth();
					float scaleY = getHost().getHeight() * 1.f
							/ bitmap.getHeight();
					// The larger ratio makes the bitmap cover the whole view, anchored at the
					// top-left because the matrix only scales. For example, a 100x50 bitmap in a
					// 200x200 view gives scaleX 2 and scaleY 4, so scale 4 produces 400x200 and
					// the right half falls outside.
					scale = Math.max(scaleX, scaleY);
				}
			}
			mMatrix.setScale(scale, scale);
			mBitmapShader.setLocalMatrix(mMatrix);
			mBitmapPaint.setShader(mBitmapShader);
		}
	}

	@Override
	public void beforeOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	}

	@Override
	public void afterOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the circle type keeps a measured size. It uses the view's measured width and height,
		// not the measure specs.
		if (getHost() == null || type != TYPE_CIRCLE) {
			return;
		}
		// 取较小的宽高值
		mWidth = Math.min(getHost().getMeasuredWidth(), getHost().getMeasuredHeight());
		// Integer halving; a width of 101 gives radius 50.
		mRadius = mWidth / 2;
	}

	@Override
	public void beforeOnSizeChanged(int w, int h, int oldw, int oldh) {

	}

	@Override
	public void afterOnSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the round type caches the rectangle here; for the circle type mRoundRect keeps
		// whatever it held.
		if (type == TYPE_ROUND) {
			mRoundRect = new RectF(0, 0, w, h);// 圆角区域，矩形限定的时候特有
		}
	}

	@Override
	public boolean interceptOnDraw(Canvas canvas) {
		ImageView imageView = getHost();
		if (imageView == null) {
			// Returning false leaves the host to draw normally; true means this feature has
			// already drawn the image.
			return false;
		}
		Drawable drawable = imageView.getDrawable();
		// Limit user to bitmap drawable.
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return false;
		}
		long time = System.currentTimeMillis();
		if (isRound) {
			setUpShader(bitmap);
			if (type == TYPE_ROUND) {// 以矩形画图
				// If no size callback has fired yet, the rectangle is built from the current view
				// size; a zero size skips to normal drawing.
				if (mRoundRect == null) {
					if (getHost().getHeight() == 0 || getHost().getWidth() == 0) {
						return false;
					}
					mRoundRect = new RectF(0, 0, getHost().getWidth(),
							getHost().getHeight());
				}
				canvas.drawRoundRect(mRoundRect, mBorderRadius, mBorderRadius,
						mBitmapPaint);
			} else {// 以圆形画图
				// Centered at (mRadius, mRadius), so in a 200x100 view the circle has radius 50 at
				// (50,50) and sits on the left, not in the middle.
				canvas.drawCircle(mRadius, mRadius, mRadius, mBitmapPaint);
			}
		} else {
			if (getHost().getHeight() == 0 || getHost().getWidth() == 0) {
				return false;
			}
			// Passing a null source rect stretches the whole bitmap to the current view bounds,
			// and mRoundRect is overwritten with that size.
			mRoundRect = new RectF(0, 0, getHost().getWidth(), getHost()
					.getHeight());
			canvas.drawBitmap(bitmap, null, mRoundRect, mBitmapPaint);
		}
		return true;
	}

	public GrayRoundRectFeature setGrayEnable(boolean isGray) {
		this.isGray = isGray;
        // Only the paint changes; nothing here invalidates the host, so the new filter shows on
        // the next draw.
        if(this.isGray){
            mBitmapPaint.setColorFilter(colorFeature);
        }else{
            mBitmapPaint.setColorFilter(null);
        }
		return this;
	}

	public GrayRoundRectFeature setRound(boolean isRound) {
		this.isRound = isRound;
		return this;
	}

	/**
	 * 取消变为黑白图的功能
	 * @param view
     */
	public static void safeResetFeature(ImageView view){
		// A missing feature is added as a non-round, non-gray drawer, so from then on the view
		// draws through the stretched drawBitmap path. An existing feature only loses gray and
		// keeps its rounding.
		if (!isTBApp && view instanceof IMBaseImageView) {
			IMBaseImageView wxImageView = (IMBaseImageView) view;
			if (view != null) {
				AbsFeature existFeature = (AbsFeature) wxImageView
						.findIMFeature(GrayRoundRectFeature.class);
				if (existFeature == null) {
					wxImageView.addFeature(new GrayRoundRectFeature()
							.setGrayEnable(false)
							.setRound(false)
							.setBorderRadius(BODER_RADIUS_DEFAULT));
				} else {
					((GrayRoundRectFeature) existFeature)
							.setGrayEnable(false);
				}
			}
		}
	}

	/**
	 * 变为黑白图的功能
	 * @param view
	 * @param grey 是否变成黑白图
     */
	public static void safeSetGayFeature(ImageView view,boolean grey){
		if (!isTBApp && view instanceof IMBaseImageView) {
			IMBaseImageView wxImageView = (IMBaseImageView) view;
			if (view != null) {
				AbsFeature existFeature = (AbsFeature) wxImageView
						.findIMFeature(GrayRoundRectFeature.class);
				// A new feature keeps the default rounding (on, TYPE_ROUND, radius 0), so it draws
				// a scaled bitmap with square corners.
				if (existFeature == null) {
					wxImageView.addFeature(new GrayRoundRectFeature()
							.setGrayEnable(grey));
				} else {
					((GrayRoundRectFeature) existFeature)
							.setGrayEnable(grey);
				}
			}
		}
	}
	/**
	 * 设置圆角的功能
	 * @param view
	 * @param grey 是否变成圆形
	 * @param roundRadius 圆角半径
     */
	public static void safeSetRoundFeature(ImageView view,boolean grey, int roundRadius){
		if (!isTBApp && view instanceof IMBaseImageView) {
			IMBaseImageView wxImageView = (IMBaseImageView) view;
			if (view != null) {
				AbsFeature existFeature = (AbsFeature) wxImageView
						.findIMFeature(GrayRoundRectFeature.class);
				if (existFeature == null) {
					// A new feature has gray on by default, so it is turned off here: this helper
					// only sets the rounding.
					wxImageView.addFeature(new GrayRoundRectFeature()
                    .setGrayEnable(false)
                    .setRound(grey).setBorderRadius(roundRadius));
				} else {
					((GrayRoundRectFeature) existFeature)
							.setRound(grey);
                    ((GrayRoundRectFeature) existFeature)
                            .setBorderRadius(roundRadius);
				}
			}
		}
	}


	/**
	 * 设置圆角加黑白的功能
	 * @param grey 是否变成黑白图
	 * @param round 是否变成圆形
     * @param roundRadius 圆角半径，为0为直角,为宽或高的一半为圆形
     */
	public static void safeSetGayAndRoundFeature(ImageView view,boolean grey,boolean round, int roundRadius){
		if (!isTBApp && view instanceof IMBaseImageView) {
			IMBaseImageView wxImageView = (IMBaseImageView) view;
			if (view != null) {
				AbsFeature existFeature = (AbsFeature) wxImageView
						.findIMFeature(GrayRoundRectFeature.class);
				if (existFeature == null) {
					// A new and an existing feature end up with the same gray, round and radius
					// values; the type is not touched, so a circle still needs setType.
					wxImageView.addFeature(new GrayRoundRectFeature()
                    .setGrayEnable(grey)
                    .setRound(round).setBorderRadius(roundRadius));
				} else {
					((GrayRoundRectFeature) existFeature)
							.setGrayEnable(grey).setRound(round).setBorderRadius(roundRadius);
				}
			}
		}
	}
}
