package com.alibaba.mobileim.fundamental.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/** Bitmap Drawable that draws its bitmap with a tint colour. */
public final class TintedBitmapDrawable extends BitmapDrawable {

	private int tint;
	private int alpha;

	public TintedBitmapDrawable(Resources res, Bitmap resBitmap, int tint) {
		super(res, resBitmap);
		this.tint = tint;
		this.alpha = Color.alpha(tint);
	}

	public TintedBitmapDrawable(Resources res, int resId, int tint) {
		super(res, BitmapFactory.decodeResource(res,resId));
		this.tint = tint;
		this.alpha = Color.alpha(tint);
	}

	@Override
	public void setTint(int tint) {
		this.tint = tint;
		this.alpha = Color.alpha(tint);
		getPaint().setColorFilter(null);
	}
	
	@Override
	public void draw(Canvas canvas) {
		Paint paint = getPaint();
		// The filter is built only on a draw where the paint has none; setTint clears it, so the
		// next draw builds it from the new tint.
		if (paint.getColorFilter() == null) {
			// LightingColorFilter multiplies each RGB channel by the tint's channel over 255 and
			// adds nothing. A tint of 0xFF808080 roughly halves every channel, and white leaves
			// colours unchanged. The tint's alpha becomes the paint alpha.
			paint.setColorFilter(new LightingColorFilter(tint, 0x00000000));
			paint.setAlpha(this.alpha);
		}
		super.draw(canvas);
	}
}
