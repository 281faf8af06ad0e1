/*
 * Callback interface with two methods, onAddText and onDeleteText, each receiving a TextAction.
 */
package com.alibaba.mobileim.photodeal.widget.listener;

import com.alibaba.mobileim.photodeal.dealaction.TextAction;

public interface TextsControlListener {
	void onAddText(TextAction action);

	void onDeleteText(TextAction action);
}
