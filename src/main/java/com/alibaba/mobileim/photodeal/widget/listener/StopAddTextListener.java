/*
 * Callback interface whose single method receives a String and an int imageId.
 */
package com.alibaba.mobileim.photodeal.widget.listener;

public interface StopAddTextListener {
	void onStopEditText(String text, int imageId);
}
