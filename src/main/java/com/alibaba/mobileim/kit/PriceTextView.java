/*
 * Draws a price as a currency sign, an integer part and a smaller fractional part, each with its
 * own Paint and text size, instead of the TextView's normal text, because onDraw never calls
 * super.onDraw. setPrice can strip trailing zeros, then stores the text and splits it at the first
 * '.' into integerPrice and floatPrice. onMeasure measures the three pieces and sums them into
 * textWidth, and onDraw lays them out left to right. It cuts them with "..." when they overflow
 * the content width, and can strike them through. Sizes, colors and flags are read once in init,
 * so the widths are only current after a measure pass.
 */
package com.alibaba.mobileim.kit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alibaba.sdk.android.R;

import java.lang.reflect.Method;

public class PriceTextView extends TextView {
	private Paint signPaint;
	private Paint integerPaint;
	private Paint floatPaint;
	private int signSize;
	private int integerSize;
	private int floatSize;
	private boolean needDeleteLine;
	private boolean showPostfixZero;
	private boolean needTruncate;
	
	private boolean singleLine;
	private TextUtils.TruncateAt truncateAt;

	int signTextWidth;
	int integerTextWidth;
	int floatTextWidth;

	private int textWidth;
	private int textHeight;
	private int intRemainderWidth;
	private int floatRemainderWidth;
	int signTextHeight;
	int integerTextHeight;

	private Paint.FontMetrics fontMetrics;

	private String integerPrice = "";
	private String floatPrice = "";

	public PriceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PriceTextView(Context context) {
		this(context, null);
	}

	public PriceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Reads pixel sizes (defaults 12, 18 and 12) and the flags from the PriceTextView styleable.
	 * All three paints take the TextView's default text color at construction, and nothing here
	 * updates them afterwards.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray styles = context.obtainStyledAttributes(attrs,
				R.styleable.PriceTextView);

		signSize = styles.getDimensionPixelSize(
				R.styleable.PriceTextView_signSize, 12);
		integerSize = styles.getDimensionPixelSize(
				R.styleable.PriceTextView_integerSize, 18);
		floatSize = styles.getDimensionPixelSize(
				R.styleable.PriceTextView_floatSize, 12);
		needDeleteLine = styles.getBoolean(
				R.styleable.PriceTextView_needDeleteLine, false);
		showPostfixZero = styles.getBoolean(
				R.styleable.PriceTextView_showPostfixZero, true);
		needTruncate = styles.getBoolean(R.styleable.PriceTextView_needTruncate,false);
		// Single-line mode and ellipsize are sampled once here. onDraw truncates only when
		// singleLine is true, and uses middle truncation only for TruncateAt.MIDDLE, otherwise
		// cutting at the end.
		singleLine = isSingleLine_2();
		truncateAt=getEllipsize();

		signPaint = new Paint();
		signPaint.setAntiAlias(true);
		signPaint.setTextSize(signSize);
		signPaint.setColor(getTextColors().getDefaultColor());

		integerPaint = new Paint();
		integerPaint.setAntiAlias(true);
		integerPaint.setTextSize(integerSize);
		integerPaint.setColor(getTextColors().getDefaultColor());

		fontMetrics = integerPaint.getFontMetrics();
		// Ascent is negative, so negating it gives a positive height; onDraw uses it to center the
		// integer digits vertically.
		integerTextHeight = (int) -fontMetrics.ascent;
		// Width of "..." in this paint, rounded to the nearest pixel, is reserved when truncating
		// so the ellipsis itself fits; the float paint gets its own value below.
		intRemainderWidth = (int) (integerPaint
				.measureText("...") + 0.5f);

		floatPaint = new Paint();
		floatPaint.setAntiAlias(true);
		floatPaint.setTextSize(floatSize);
		floatPaint.setColor(getTextColors().getDefaultColor());
		floatRemainderWidth = (int) (floatPaint
				.measureText("...") + 0.5f);

		styles.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Sign metrics are recomputed on every measure, and signTextHeight later places the
		// strike-through line.
		signTextWidth = (int) (signPaint.measureText("\u00A5") + 0.5f);
		signTextHeight = (int) (signPaint.getFontMetrics().bottom
				- signPaint.getFontMetrics().top + 0.5f);

		// Widths come from the strings that getTexts last split out; before setPrice both are
		// empty, giving zero width.
		if (integerPrice != null) {
			integerTextWidth = (int) (integerPaint.measureText(integerPrice) + 0.5f);
		}
		if (floatPrice != null) {
			floatTextWidth = (int) (floatPaint.measureText(floatPrice) + 0.5f);
		}

		textWidth = signTextWidth + integerTextWidth + floatTextWidth;

		// Height uses only the integer paint's font box, not the sign or float paints.
		textHeight = (int) (fontMetrics.bottom
				- fontMetrics.top + 0.5f);

		
		// Without truncation the view widens to fit the whole price plus padding. With
		// needTruncate the width from super.onMeasure is kept, so onDraw may have to cut the text.
		if(needTruncate){
			width=Math.min(width, Math.max(width, textWidth+getPaddingRight()+getPaddingLeft()));
		}else{
			width=Math.max(width, textWidth+getPaddingRight()+getPaddingLeft());
		}
		height=Math.max(height, textHeight+getPaddingBottom()+getPaddingTop());
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Text starts 2 px inside the left padding.
		int x = getPaddingLeft() + 2;
		// Places the baseline so the integer glyphs sit centered: height 40, no top padding and
		// integerTextHeight 17 give y = 40 - (23 / 2) = 40 - 11 = 29.
		int y = getHeight() + getPaddingTop()
				- (getHeight() - integerTextHeight) / 2;
		
		canvas.drawText("\u00A5", x, y, signPaint);
		x += signTextWidth;
		
		int maxWidth=getWidth() - getPaddingLeft() - getPaddingRight();
		
		// When the sign and integer part alone overflow, only a cut integer part is drawn and the
		// fraction is dropped. If singleLine is false, only the sign appears.
		if (integerTextWidth + signTextWidth > maxWidth) {
			int remainder=getWidth() - getPaddingLeft() - getPaddingRight() - signTextWidth;
			if(singleLine){
				// Estimates how many digits fit from the average digit width. Remainder 60,
				// ellipsis 15 and integerTextWidth 100 over 10 chars give (60 - 15) / 10 = 4. That
				// draws the first 4 chars plus "...", or for MIDDLE 2 chars + "..." + the last 2.
				int l=Math.max(0, (remainder-intRemainderWidth)/(integerTextWidth/integerPrice.length()));
				if(truncateAt == TextUtils.TruncateAt.MIDDLE){
					canvas.drawText(integerPrice.substring(0, l / 2)
							+ "..."
							+ integerPrice.substring(
									integerPrice.length() - l / 2,
									integerPrice.length()), x, y, integerPaint);
				}else{
					canvas.drawText(integerPrice.substring(0, l)
							+ "...",x,y, integerPaint);
				}
			}
		} else {
			canvas.drawText(integerPrice, x, y, integerPaint);
			x += integerTextWidth;
			if (!TextUtils.isEmpty(floatPrice)) {
				// The fraction is cut the same way, against the width left after the sign and
				// integer part.
				if (floatTextWidth + integerTextWidth + signTextWidth > getWidth()
						- getPaddingLeft() - getPaddingRight()) {
					int remainder = getWidth() - getPaddingLeft()
							- getPaddingRight() - signTextWidth - integerTextWidth;
					if(singleLine){
						int l=(remainder-floatRemainderWidth)/(floatTextWidth/floatPrice.length());
						if(truncateAt == TextUtils.TruncateAt.MIDDLE){
							canvas.drawText(floatPrice.substring(0, l / 2)
									+ "..."
									+ floatPrice.substring(
											floatPrice.length() - l / 2,
											floatPrice.length()), x, y, floatPaint);
						}else{
							canvas.drawText(floatPrice.substring(0, l)
									+ "...",x,y, floatPaint);
						}
					}
				} else {
					canvas.drawText(
							floatPrice.substring(0, floatPrice.length()), x, y,
							floatPaint);
				}
			}
		}
		// The strike-through starts at the left padding and sits half a sign height above the
		// bottom edge. It spans textWidth plus 4 px and is drawn with the sign paint.
		int offset = 4;
		x = getPaddingLeft();
		y = getHeight() - signTextHeight / 2;
		if (needDeleteLine) {
			canvas.drawLine(x, y, x + textWidth + offset, y, signPaint);
		}

	}

	/**
	 * Splits at the first '.' only when it is not the first character. "12.50" gives "12" and
	 * ".50", with the dot kept in the fraction, while ".5" or "12" stay whole in integerPrice with
	 * an empty fraction.
	 */
	private void getTexts() {
		String prices = getText().toString();
		int space = prices.indexOf('.');
		if (space > 0) {
			integerPrice = prices.substring(0, space);
			floatPrice = prices.substring(space, prices.length());
		} else {
			integerPrice = prices;
			floatPrice = "";
		}
	}


	/**
	 * Use this rather than setText, because only this path refreshes integerPrice and floatPrice,
	 * which measuring and drawing read.
	 */
	public void setPrice(String price) {
		if (!showPostfixZero) {
			// strip trailing zeros after the decimal point, then a dangling '.'
			int indexOfDouhao = price.indexOf('.');
			int indexOfZero = price.lastIndexOf('0');
			// Removes one trailing '0' per pass while it lies after a dot that is not at index 0.
			// "12.500" becomes "12.5", and "12.00" becomes "12." and then "12"; "100" has no dot
			// and is left alone.
			while(indexOfZero == price.length() - 1 && indexOfZero > indexOfDouhao && indexOfDouhao > 0){
				price = price.substring(0, indexOfZero);
				indexOfZero = price.lastIndexOf('0');
			}
			if(price.endsWith(".")){
				price = price.substring(0, price.length() - 1);
			}
		}
		setText(price);
		getTexts();
		invalidate();
	}
	
	// TextView.isSingleLine() is not public, so it is called by reflection; defaults to true on failure
	private boolean isSingleLine_2(){
		boolean result=true;
		try{
			Class clazz = Class.forName("android.widget.TextView");
			// getDeclaredMethod looks only at TextView itself, and setAccessible lifts the access
			// check before invoke.
			Method method= clazz.getDeclaredMethod("isSingleLine");
			method.setAccessible(true);
			result=(Boolean)method.invoke(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	

}
