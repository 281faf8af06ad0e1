/*
 * Callback interface whose single method, onStartEditText, receives a String.
 */
package com.alibaba.mobileim.photodeal.widget.listener;

public interface BeginAddTextListener {
	void onStartEditText(String text);
}
