package com.cyvomex.recognizer.interf;

/**
 * Told of the recorder's and recognizer's stages, for the view that shows them.
 */
public interface NewRecognizerViewListenerInterface {
	void onRecorderError(int errorCode);

	void onRecordEnd();

	void onRecordBegin();

	void onRecognizerError(int errorCode);

	void onWaitBegin();

	void onWaitEnd();

	void setListView(String[] tokens);

	void onVoiceValue(int value);
}
