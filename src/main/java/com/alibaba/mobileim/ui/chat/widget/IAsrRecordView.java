/*
 * Callbacks a speech-text view uses to clear, append, edit or send text, and to hide.
 */
package com.alibaba.mobileim.ui.chat.widget;

public interface IAsrRecordView {

	public void onClearText();
	
	public void onAppendText(String text);
	
	public void onTextEdit();
	
	public void onSendText(String text);
	
	public void onHideAsrView();
}
