/*
 * Splits a price string at its first dot and draws three runs on one baseline: the sign, the
 * integer digits, then the dot with the decimals. Each run uses its own text size, and each starts
 * where the measured width of the previous run ends. All drawing is clipped to a strip maxWidth
 * wide that starts at x and covers the full canvas height.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * 商品卡片上的价格：较小的"¥"、整数部分和小数部分依次绘制在基线y上，超出maxWidth的部分不画
 */
public class PriceText extends Weight {
	private static final String SIGN = "¥";
	private final int color;
	private final String price;
	private final float integerSize;
	private final int style;
	private final float maxWidth;
	private final float signSize;
	private final float floatSize;

	/**
	 * @param integerSize 整数部分字号
	 * @param style       字体样式，Typeface.NORMAL、Typeface.BOLD等
	 * @param signSize    "¥"字号
	 * @param floatSize   小数部分字号
	 */
	public PriceText(int color, float x, float y, String price, float integerSize, int style, float maxWidth,
			float signSize, float floatSize) {
		super(x, y);
		this.color = color;
		this.price = price;
		this.integerSize = integerSize;
		this.style = style;
		this.maxWidth = maxWidth;
		this.signSize = signSize;
		this.floatSize = floatSize;
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		if (TextUtils.isEmpty(price)) {
			return;
		}
		// Example: "12.50" splits into "12" and ".50", with the dot kept at the front of the
		// decimal part. "12" has no dot, so its decimal part is empty and drawPart draws nothing
		// for it.
		int dot = price.indexOf('.');
		String integerPart = dot == -1 ? price : price.substring(0, dot);
		String floatPart = dot == -1 ? "" : price.substring(dot);
		paint.setColor(color);
		paint.setTypeface(Typeface.defaultFromStyle(style));
		// Save and restore limit the clip to this element, so elements drawn later in the same
		// container are not clipped.
		canvas.save();
		// The clip spans from 0 to the canvas height, so it only limits drawing horizontally.
		canvas.clipRect(x, 0, x + maxWidth, canvas.getHeight());
		float drawX = x;
		drawX = drawPart(canvas, paint, SIGN, signSize, drawX);
		drawX = drawPart(canvas, paint, integerPart, integerSize, drawX);
		drawPart(canvas, paint, floatPart, floatSize, drawX);
		canvas.restore();
	}

	/**
	 * Returns the x where the next run starts, which is drawX plus this run's width. An empty part
	 * returns drawX unchanged.
	 */
	private float drawPart(Canvas canvas, Paint paint, String part, float size, float drawX) {
		if (part.length() == 0) {
			return drawX;
		}
		// The size is set before both the draw and the measure, so the returned advance matches
		// the text that was drawn.
		paint.setTextSize(size);
		canvas.drawText(part, drawX, y, paint);
		return drawX + paint.measureText(part);
	}
}
