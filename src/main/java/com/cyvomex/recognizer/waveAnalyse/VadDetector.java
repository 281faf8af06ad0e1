package com.cyvomex.recognizer.waveAnalyse;

/**
 * Voice activity detection of the recorder, frame by frame (320 samples at 16 kHz, 20 ms): a frame
 * whose loudest sample passes the threshold is voice. Speech starts with the first voice frame;
 * it ends once the silence after it has lasted the longest silence allowed, and the recording the
 * shortest time wanted. A continuous detector never ends.
 */
public class VadDetector {
	/** Shortest recording, in ms, shared by every recorder. */
	public static int minRecordTime;

	private static final int FRAME_MS = 20;
	private static final int SILENCE_THRESHOLD = 1700;
	private static final int FULL_SCALE = 8000;

	private int minRecMs;
	private int maxSilenceMs = 1000;
	private boolean continuous;
	private int recordMs;
	private int silenceMs;
	private boolean speaking;
	private int voiceValue;

	public void setVADParam(int minRecMs, int maxSilenceMs) {
		this.minRecMs = minRecMs;
		this.maxSilenceMs = maxSilenceMs;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public void reset() {
		recordMs = 0;
		silenceMs = 0;
		speaking = false;
		voiceValue = 0;
	}

	/**
	 * Takes one frame into account; true when it is silent.
	 */
	public boolean isMute(short[] frame) {
		int peak = 0;
		long sum = 0;
		for (short sample : frame) {
			int level = Math.abs((int) sample);
			peak = Math.max(peak, level);
			sum += level;
		}
		voiceValue = frame.length == 0 ? 0 : (int) Math.min(100, sum / frame.length * 100 / FULL_SCALE);
		recordMs += FRAME_MS;
		boolean mute = peak < SILENCE_THRESHOLD;
		if (!mute) {
			speaking = true;
			silenceMs = 0;
		} else if (speaking) {
			silenceMs += FRAME_MS;
		}
		return mute;
	}

	/** Speech has not started yet. */
	public boolean isHeadVAD() {
		return !speaking;
	}

	public boolean isStop() {
		return !continuous && speaking && silenceMs >= maxSilenceMs
				&& recordMs >= Math.max(minRecMs, minRecordTime);
	}

	/** The level of the last frame, 0 to 100. */
	public int getVoiceValue() {
		return voiceValue;
	}

	/** Time recorded since reset, in ms. */
	public int getRecordTime() {
		return recordMs;
	}
}
