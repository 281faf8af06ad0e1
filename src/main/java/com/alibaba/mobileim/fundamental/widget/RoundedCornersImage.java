/*
 * Image whose createMask returns an opaque black shape the size of the view. The shape is rounded
 * according to cornerDirection and cornerRadius, both read from the styled attributes by the two
 * constructors that take an AttributeSet. The one-argument constructor keeps the defaults, 1111
 * and 0.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.alibaba.mobileim.R;

/**
 * @hide
 */
public class RoundedCornersImage extends MaskedImage {

	private int cornerRadius = 0;
	/**
	 * Only 1111, 1100 and 11 draw anything in createMask; any other value returns a fully
	 * transparent mask.
	 */
	private int cornerDirection = 1111;

	public RoundedCornersImage(Context context) {
		super(context);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImage);
		cornerDirection = a.getInteger(1, 1111);
		cornerRadius = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersImage);
		cornerDirection = a.getInteger(1, 1111);
		cornerRadius = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	@Override
	public Bitmap createMask() {
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);

		switch (cornerDirection) {
			case 1111:
				if (cornerRadius == 0) {
					// A zero radius uses half the width and half the height, so a 100 by 100 view
					// gets a circle.
					canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), getWidth() / 2,
						getHeight() / 2, paint);
				} else {
					canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius,
						cornerRadius, paint);
				}
				break;
			case 1100:
				// The square rect below covers this rect's lower corners, leaving only the top
				// corners rounded; with radius 8 the rounded part spans 0 to 28 and the square
				// starts at 18.
				canvas.drawRoundRect(new RectF(0, 0, getWidth(), cornerRadius + 20), cornerRadius,
					cornerRadius, paint);
				canvas.drawRect(new RectF(0, cornerRadius + 10, getWidth(), getHeight()), paint);
				break;
			case 11:
				// Mirror of case 1100: with height 100 and radius 8 the square covers 0 to 82 and
				// the rounded rect 72 to 100, so only the bottom corners stay rounded.
				canvas.drawRect(new RectF(0, 0, getWidth(), getHeight() - cornerRadius - 10), paint);
				canvas.drawRoundRect(new RectF(0, getHeight() - cornerRadius - 20, getWidth(), getHeight()),
					cornerRadius, cornerRadius, paint);
				break;
		}
		return mask;
	}
}
