/*
 * Callback that passes a view once it has been initialized.
 */
package com.alibaba.mobileim.ui.chat.rightSlider;

import android.view.View;

public interface OnInitedListener {
	public void onInitedView(View view);
}
