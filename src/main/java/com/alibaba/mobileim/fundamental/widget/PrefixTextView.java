/*
 * Puts drawable images before and/or after a text. It builds a SpannableString with a placeholder
 * word at each end, separated from the text by a space, and covers each placeholder with an
 * ImageSpan so that the image is drawn in its place. A resource id of 0 means no image on that
 * side; with no image at all, the text is set unchanged.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class PrefixTextView extends TextView {

	private static final String PREFIX = "prefix";
	private static final String POSTFIX = "postfix";
	private static final String EXTRA_SPACE = " ";

	public PrefixTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrefixText(CharSequence text, int prefixRes) {
		if (0 != prefixRes) {
			final ImageSpan prefixSpan = new ImageSpan(getContext(), prefixRes);
			// For text "abc" this gives "prefix abc", and the span covers indexes 0 to 6, leaving
			// the space as a gap before the text.
			final SpannableString ss = new SpannableString(PREFIX + EXTRA_SPACE + text);
			ss.setSpan(prefixSpan, 0, PREFIX.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(ss);
		} else {
			setText(text);
		}
	}

	public void setPrefixText(CharSequence text, int prefixRes, int postfixRes) {
		if (0 != prefixRes && 0 != postfixRes) {
			final SpannableString ss = new SpannableString(PREFIX + EXTRA_SPACE + text + EXTRA_SPACE + POSTFIX);
			final ImageSpan prefixSpan = new ImageSpan(getContext(), prefixRes);
			final ImageSpan postfixSpan = new ImageSpan(getContext(), postfixRes);
			ss.setSpan(prefixSpan, 0, PREFIX.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For "prefix abc postfix" (length 18), the postfix span runs from 11 to 18, covering
			// exactly the trailing placeholder.
			ss.setSpan(postfixSpan, ss.length() - POSTFIX.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(ss);
		} else if (0 != prefixRes) {
			final SpannableString ss = new SpannableString(PREFIX + EXTRA_SPACE + text);
			final ImageSpan prefixSpan = new ImageSpan(getContext(), prefixRes);
			ss.setSpan(prefixSpan, 0, PREFIX.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(ss);
		} else if (0 != postfixRes) {
			// With only a postfix image, the string starts directly with the text and needs no
			// leading placeholder.
			final SpannableString ss = new SpannableString(text + EXTRA_SPACE + POSTFIX);
			final ImageSpan postfixSpan = new ImageSpan(getContext(), postfixRes);
			ss.setSpan(postfixSpan, ss.length() - POSTFIX.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setText(ss);
		} else {
			setText(text);
		}
	}
}
