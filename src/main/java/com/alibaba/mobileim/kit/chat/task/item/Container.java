/*
 * Draws a filled, rounded rectangle at (x, y), width by height, in the given color and corner
 * radius. It then draws each added element on top of it, in the order the elements were added, all
 * with the same Paint.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品卡片的圆角背景，依次绘制加入的元素
 */
public class Container extends Weight {
	public int width;
	public int height;
	private final int color;
	private final float radius;
	/**
	 * Children are drawn in insertion order, so a later element paints over an earlier one where
	 * they overlap.
	 */
	private final List<Weight> weights = new ArrayList<Weight>();

	public Container(int width, int height, int color, float x, float y, float radius) {
		super(x, y);
		this.width = width;
		this.height = height;
		this.color = color;
		this.radius = radius;
	}

	public void addWeight(Weight weight) {
		weights.add(weight);
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, paint);
		for (Weight weight : weights) {
			// The paint is reset before each child so that one child's color, text size or
			// typeface never carries over into the next child.
			paint.reset();
			paint.setAntiAlias(true);
			weight.onDraw(canvas, paint);
		}
	}
}
