package com.alibaba.mobileim.fundamental.widget.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Draws an image view's bitmap in a shape: a subclass computes the shape's paths for the bitmap
 * and view sizes (calculate) and draws them with the bitmap's paint and the border's (draw).
 * The bitmap is stretched over the view; matrix maps bitmap coordinates to view coordinates.
 */
public abstract class ShaderHelper {

	protected int borderWidth = 0;
	protected final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Matrix matrix = new Matrix();

	private Bitmap bitmap;
	private int viewWidth;
	private int viewHeight;

	public void init(Context context, AttributeSet attrs, int defStyle) {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	public abstract void draw(Canvas canvas, Paint imagePaint, Paint borderPaint);

	/**
	 * @param w              the bitmap's width
	 * @param h              the bitmap's height
	 * @param frameWidth     the view's width
	 * @param frameHeight    the view's height
	 * @param dw             the bitmap's offset in the view, across
	 * @param dh             the bitmap's offset in the view, down
	 * @param normalizedScale the smaller of the two scales from bitmap to view
	 */
	public abstract void calculate(int w, int h, float frameWidth, float frameHeight, float dw, float dh, float normalizedScale);

	public abstract void reset();

	/**
	 * Draws the drawable in the shape; false, drawing nothing, when it holds no bitmap or the view
	 * has no size yet.
	 */
	public boolean onDraw(Canvas canvas, Drawable drawable, int width, int height) {
		Bitmap current = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (current == null || width == 0 || height == 0) {
			return false;
		}
		if (current != bitmap || width != viewWidth || height != viewHeight) {
			bitmap = current;
			viewWidth = width;
			viewHeight = height;
			imagePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			float scaleX = (float) width / bitmap.getWidth();
			float scaleY = (float) height / bitmap.getHeight();
			matrix.setScale(scaleX, scaleY);
			reset();
			calculate(bitmap.getWidth(), bitmap.getHeight(), width, height, 0, 0, Math.min(scaleX, scaleY));
		}
		draw(canvas, imagePaint, borderPaint);
		return true;
	}

	protected static int dpToPx(DisplayMetrics displayMetrics, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
	}
}
