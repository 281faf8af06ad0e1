package com.alibaba.mobileim.fundamental.graphic;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link that is drawn without an underline.
 */
public class NoUnderlineSpan extends URLSpan {

	public NoUnderlineSpan(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
