package com.taobao.speech.asr;

/**
 * Told when recording and recognizing start and stop, and of the voice as it is recorded. Each
 * stage does nothing unless overridden.
 */
public abstract class StageListener {

	public void onStartRecording(MRecognizer recognizer) {
	}

	public void onStopRecording(MRecognizer recognizer) {
	}

	public void onStartRecognizing(MRecognizer recognizer) {
	}

	public void onStopRecognizing(MRecognizer recognizer) {
	}

	public void onVoiceVolume(int volume) {
	}

	public void onVoiceData(short[] data, int size) {
	}
}
