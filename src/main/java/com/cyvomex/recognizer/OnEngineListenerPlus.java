package com.cyvomex.recognizer;

import com.taobao.speech.asr.RecognizeListener;

/**
 * Told when the recognition engine starts and ends, of its result and of the recorded audio.
 */
public interface OnEngineListenerPlus {
	void onEngineStart();

	void onEngineResult(RecognizeListener.RecognizedResult result, int errorCode, String current);

	void onEngineEnd();

	void onRecordData(short[] data, int size);
}
