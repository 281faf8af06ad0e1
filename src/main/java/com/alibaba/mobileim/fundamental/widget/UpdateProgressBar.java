/*
 * ProgressBar that draws a download-percentage label, or any text given to setText(String),
 * centred over the bar. setProgress rebuilds the label before the bar updates, and onDraw measures
 * and paints whatever text currently holds.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.alibaba.mobileim.R;

public class UpdateProgressBar extends ProgressBar {

	private Paint mPaint;
	private String text;
	private Rect rect = new Rect();
	
	public UpdateProgressBar(Context context) {
		super(context);
		initText();
	}
	
	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}
	
	public UpdateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }
	
	@Override
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x, y;
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Subtracting the bounds' centre centres the glyphs: width 400 with bounds 0..200 gives x
		// 100, and height 60 with bounds -20..0 gives baseline y 40.
		x = getWidth()/2 - rect.centerX();
		y = getHeight()/2 - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}
	

	private void initText() {
		mPaint = new Paint();
		mPaint.setColor(getContext().getResources().getColor(R.color.aliwx_common_text_color));
		mPaint.setTextSize(28);
	}

	private void setText(int progress) {
		// Integer percentage: progress 37 of max 200 gives 3700 / 200 = 18%. getMax must not be 0.
		text = "正在下载安装包..." +String.valueOf((progress * 100)/this.getMax())+"%";
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
