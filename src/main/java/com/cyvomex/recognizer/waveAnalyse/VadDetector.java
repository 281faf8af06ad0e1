package com.cyvomex.recognizer.waveAnalyse;

/**
 * Voice activity detection of the recorder.
 */
public class VadDetector {
	/** Shortest recording, in ms, shared by every recorder. */
	public static int minRecordTime;
}
