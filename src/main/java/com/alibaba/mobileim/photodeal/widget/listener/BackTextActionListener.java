/*
 * Callback interface whose single method receives a TextAction.
 */
package com.alibaba.mobileim.photodeal.widget.listener;

import com.alibaba.mobileim.photodeal.dealaction.TextAction;

public interface BackTextActionListener {
	void onBackTextAction(TextAction action);
}
