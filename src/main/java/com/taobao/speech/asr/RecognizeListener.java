package com.taobao.speech.asr;

/**
 * Told of the recognition service's state and of each recognition's outcome, on the main thread.
 */
public interface RecognizeListener {

	void onServiceStatChanged(boolean serviceStart, boolean serviceReady);

	/**
	 * resultCode 0 means success; result is then the recognized text, else it may be null.
	 */
	void onRecognizingResult(int resultCode, RecognizedResult result);

	/**
	 * What the engine answered: its raw reply and the text it recognized.
	 */
	class RecognizedResult {
		public String result;
		public String recognizedString;
	}
}
