/*
 * Abstract base for card elements. It holds a position that callers can change and draws itself
 * with a Canvas and Paint that the caller supplies.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 商品卡片上的一个绘制元素，x、y为其在画布上的位置
 */
public abstract class Weight {
	public float x;
	public float y;

	protected Weight(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public abstract void onDraw(Canvas canvas, Paint paint);
}
