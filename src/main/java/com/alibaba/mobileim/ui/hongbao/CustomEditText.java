/*
 * An EditText that hides itself and the soft keyboard when back is pressed, intercepting the key
 * before the input method sees it.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CustomEditText extends EditText{
	
	Context context;

	public CustomEditText(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;

	}	

	@Override

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed by returning true; other keys return false and reach the input method
		// as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(),0);

			CustomEditText.this.setVisibility(View.GONE);

			ret = true;
		}

		return ret;
	
	}
}
