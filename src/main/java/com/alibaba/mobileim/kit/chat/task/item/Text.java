/*
 * Wraps the text into at most two lines, each no wider than maxLineWidth. The first baseline is at
 * y and each later baseline is one line height lower. If text is still left after the second line,
 * that line is shortened by one character and ended with "...".
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * 商品卡片上的文字，y为首行基线；超过maxLineWidth时折为两行，第二行放不下时以"..."结尾
 */
public class Text extends Weight {
	private static final int MAX_LINES = 2;
	public float maxLineWidth;
	private final int color;
	private final String text;
	private final float textSize;
	private final int style;

	/**
	 * @param style 字体样式，Typeface.NORMAL、Typeface.BOLD等
	 */
	public Text(int color, float x, float y, String text, float textSize, int style, float maxLineWidth) {
		super(x, y);
		this.color = color;
		this.text = text;
		this.textSize = textSize;
		this.style = style;
		this.maxLineWidth = maxLineWidth;
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.defaultFromStyle(style));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The line height is the font's span from ascent to descent, rounded up to a whole pixel.
		float lineHeight = (float) Math.ceil(fm.descent - fm.ascent);
		String rest = text;
		float baseline = y;
		for (int line = 1; line <= MAX_LINES && rest.length() > 0; line++) {
			// breakText counts how many leading characters fit within maxLineWidth. A count of
			// zero means not even one character fits, and drawing stops there.
			int count = paint.breakText(rest, true, maxLineWidth, null);
			if (count <= 0) {
				break;
			}
			String drawn = rest.substring(0, count);
			if (line == MAX_LINES && count < rest.length()) {
				// Example: if 10 of 15 remaining characters fit on the last line, it draws the
				// first 9 characters plus "...".
				drawn = rest.substring(0, Math.max(count - 1, 0)) + "...";
			}
			canvas.drawText(drawn, x, baseline, paint);
			// Trimming removes the spaces left at the break, so the next line does not start with
			// whitespace.
			rest = rest.substring(count).trim();
			baseline += lineHeight;
		}
	}
}
