/*
 * Builds a vertical pad of four rows, each with three equal-width buttons labelled from LABELS. A
 * tap maps back through the button's tag to the same index in KEYS and TONES, and that key code
 * and DTMF tone go to the single listener. With no listener set, taps do nothing.
 */
package com.alibaba.mobileim.ui.voip.view;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Twelve keys, 1 to 9, *, 0 and #, in four rows; a tap hands the key's code and its tone to the
 * listener.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {

	public interface OnDialKeyListener {
		/**
		 * @param keyIndex the key's KeyEvent code
		 * @param feedbackType the key's ToneGenerator DTMF tone
		 */
		void onTrigger(int keyIndex, int feedbackType);
	}

	/**
	 * The three tables are parallel: index i gives one key's label, key code and tone. For
	 * example, index 9 is '*', KEYCODE_STAR and TONE_DTMF_S.
	 */
	private static final String LABELS = "123456789*0#";
	private static final int[] KEYS = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0,
			KeyEvent.KEYCODE_POUND};
	private static final int[] TONES = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P};

	private OnDialKeyListener mListener;

	public Dialpad(Context context) {
		this(context, null);
	}

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			// Row r takes indices 3r to 3r+2, so row 3 gets 9, 10 and 11, which are '*', '0' and
			// '#'.
			for (int i = row * 3; i < row * 3 + 3; i++) {
				Button key = new Button(context);
				key.setText(String.valueOf(LABELS.charAt(i)));
				// The tag is the table index that onClick reads back, boxed as an Integer.
				key.setTag(i);
				key.setOnClickListener(this);
				// Width 0 with weight 1 splits the row's width equally among its three keys.
				line.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		if (mListener != null) {
			mListener.onTrigger(KEYS[i], TONES[i]);
		}
	}
}
