/*
 * Draws a bitmap stretched to fill the width-by-height box at (x, y), and skips the draw when the
 * bitmap is null or recycled.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 商品卡片上的图片，缩放到width x height绘制
 */
public class Image extends Weight {
	public int width;
	public int height;
	private final Bitmap bitmap;

	public Image(int width, int height, Bitmap bitmap, float x, float y) {
		super(x, y);
		this.width = width;
		this.height = height;
		this.bitmap = bitmap;
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		// Drawing a recycled bitmap throws, so a recycled bitmap is skipped without any error.
		if (bitmap != null && !bitmap.isRecycled()) {
			paint.setFilterBitmap(true);
			// A null source rectangle scales the whole bitmap into the destination box, and
			// filtering smooths that scaling.
			canvas.drawBitmap(bitmap, null, new RectF(x, y, x + width, y + height), paint);
		}
	}
}
