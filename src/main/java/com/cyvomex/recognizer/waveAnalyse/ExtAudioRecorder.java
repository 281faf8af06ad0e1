/*
 * Captures audio on a background thread through AudioRecord and pushes 320-sample frames to one
 * registered listener, together with a voice level capped at 100, while a VadDetector decides
 * which frames to drop and when to end. start() opens the device under the object's lock and
 * launches the thread. stop() only clears the volatile recording flag, after which the thread
 * reads a short tail, releases the device and reports onRecordStop. immediateStop() also joins the
 * thread. A listener must be registered before start(), because initialization refuses to run
 * without one.
 */
package com.cyvomex.recognizer.waveAnalyse;

import android.media.AudioRecord;

import com.taobao.speech.utils.JoyPrint;

public class ExtAudioRecorder {
	/**
	 * The interface that users should implement. Register via
	 * setOnRecordDataListener().
	 */
	public interface OnRecordDataListener {
		public boolean onRecordReady();

		public boolean onRecordStart();

		public void onVoiceValue(int value);

		public void onRecordData(short[] data, int length);

		public void onRecordStop();

		public void onRecordError();
	}

	private OnRecordDataListener listener = null;

	public void setOnRecordDataListener(OnRecordDataListener listener) {
		this.listener = listener;
	}

	private void logMessage(String msg) {
		com.cyvomex.util.LogUtil.w("record ExtAudioRecorder", msg);
	}

	private boolean shouldStart() {
		if (listener == null)
			return true;

		return listener.onRecordStart();
	}

	private boolean checkReady() {
		if (listener == null)
			return true;

		return listener.onRecordReady();
	}

	private void notifyStop() {
		if (listener != null)
			listener.onRecordStop();
	}

	private void dispatchVoiceValue(int value) {
		if (listener != null)
			listener.onVoiceValue(value);
	}

	final int frameSizeBytes = 3200;
	final int silenceThreshold = 1700;
	final int maxBufferBytes = 9600;

	private VadDetector vadDetector = new VadDetector();

	public void setVADParam(int minRecMs, int maxSlienceMs) {
		vadDetector.setVADParam(minRecMs, maxSlienceMs);
	}

	public int getRecordTime() {
		if (vadDetector == null)
			return 0;
		return vadDetector.getRecordTime();
	}

	private volatile boolean recording = false;

	private Runnable recordTask = new Runnable() {
		// Holds frameSizeBytes / 10 = 320 samples, and a read counts as a frame only when it fills
		// the buffer completely.
		short[] buffer = new short[frameSizeBytes / 10];

		@Override
		public void run() {
			audioRecord.startRecording();

			vadDetector.reset();

			// Discards the first two buffers read after startRecording; a null device ends this
			// warm-up and clears the recording flag.
			for (int i = 0; i < 2; i++) {
				if (audioRecord == null) {
					recording = false;
					break;
				}
				audioRecord.read(buffer, 0, buffer.length);
			}
			// After recording is cleared, up to 15 more reads run, so audio still buffered when
			// stop() is called reaches the listener. For example, stop() during one read allows at
			// most 15 further reads. A read that throws clears the flag and starts the same
			// countdown.
			int tryRecordingCount = 15;
			int readBytes;

			while (recording || tryRecordingCount > 0) {

				if (!recording)
					tryRecordingCount--;

				try {
					readBytes = audioRecord.read(buffer, 0, buffer.length);
				} catch (Exception e) {
					readBytes = 0;
					recording = false;
				}

				// Short or failed reads are dropped, and while stopping each one still uses up one
				// of the 15 tries.
				if (readBytes != buffer.length)
					continue;

				notifyVoiceValue(vadDetector.getVoiceValue());

				// Frames the detector calls mute while isHeadVAD holds are skipped and never reach
				// onRecordData.
				if (vadDetector.isMute(buffer) && vadDetector.isHeadVAD())
					continue;

				// Relies on a listener having been set, which initializeRecord requires before the
				// thread is started.
				listener.onRecordData(buffer, buffer.length);

				// Auto-stop breaks out at once, which skips the 15-read tail.
				if (autoStop && vadDetector.isStop()) {
					break;
				}

			}

			// The level is reset to 0 and the device is freed before onRecordStop, so a start()
			// made from that callback finds the device released.
			dispatchVoiceValue(0);
			releaseRecord();

			notifyStop();
		}

		private void notifyVoiceValue(int vol) {
			// Offsets the level by 3 and caps it at 100, so 40 becomes 43 and 99 becomes 100.
			vol += 3;
			vol = vol > 100 ? 100 : vol;
			dispatchVoiceValue(vol);
		}
	};
	private Thread recordThread = null;
	private AudioRecord audioRecord = null;
	private boolean autoStop = true;

	private int audioSource;
	private int sampleRate;
	private int audioFormat;
	private int channelConfig;
	private int bufferSize;

	public boolean mContinuous = false;

	public ExtAudioRecorder(int audioSource, int sampleRate, int channelConfig,
			int audioFormat) {
		this.audioSource = audioSource;
		this.sampleRate = sampleRate;
		this.audioFormat = audioFormat;
		this.channelConfig = channelConfig;
		// Requested size in bytes; initializeRecord raises it to AudioRecord.getMinBufferSize when
		// that is larger and never lowers it.
		this.bufferSize = 128000;
	}

	private void releaseRecord() {
		logMessage("unInitializeRecord");

		// Setting the field to null makes a second release a no-op, whether it comes from the
		// thread or from start().
		synchronized (this) {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}

	}

	private boolean initializeRecord() {
		synchronized (this) {
			try {
				if (listener == null) {
					logMessage("Error RecordDataListener = null");
					return false;
				}

				int minimumBufferSize = AudioRecord.getMinBufferSize(
						sampleRate, channelConfig, audioFormat);

				if (bufferSize < minimumBufferSize) {
					bufferSize = minimumBufferSize;
					logMessage("Increasing buffer size to "
							+ Integer.toString(bufferSize));
				}

				audioRecord = new AudioRecord(audioSource, sampleRate,
						channelConfig, audioFormat, bufferSize);
				// A device that did not reach STATE_INITIALIZED is released here, and the failure
				// is reported through the catch block, which logs it and returns false.
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					audioRecord.release();
					audioRecord = null;
					throw new Exception("AudioRecord initialization failed");
				}
				audioRecord.setPositionNotificationPeriod(frameSizeBytes);

				logMessage("initializeRecord");
				return true;
			} catch (Throwable t) {
				if (t.getMessage() != null) {
					logMessage(ExtAudioRecorder.class.getName()
							+ t.getMessage());
				} else {
					logMessage(ExtAudioRecorder.class.getName()
							+ "Unknown error occured while initializing recording");
				}
				JoyPrint.e("websocket", "recording error");
				return false;
			}
		}
	}

	/**
	 * Returns false without starting a thread when the listener's ready check fails, when
	 * initialization fails, or when onRecordStart declines, and in the last case it releases the
	 * opened device again. The join is skipped when start() is called on the record thread itself,
	 * so a listener callback never waits on its own thread.
	 */
	public boolean start() {
		// A thread left by an earlier start, still draining after stop(), is ended and waited for
		// first, so it never reads or releases the device that this start opens.
		if (recordThread != Thread.currentThread())
			immediateStop();
		recording = true;

		synchronized (this) {
			if (!checkReady() || !this.initializeRecord()) {
				recording = false;
				return false;
			}
			if (!shouldStart()) {
				recording = false;
				releaseRecord();
				return false;
			}

			recordThread = new Thread(recordTask);
			recordThread.start();
			return true;
		}
	}

	/**
	 * Returns at once, while the thread keeps reading its tail and releases the device itself.
	 */
	public void stop() {
		synchronized (this) {
			recording = false;
		}

	}

	/**
	 * Blocks until the record thread ends, also when stop() has already been called.
	 */
	public void immediateStop() {
		recording = false;

		if (recordThread != null) {
			// If the join is interrupted, the exception is printed and the method returns while
			// the thread may still be running.
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The flag is kept here and is also passed to the detector.
	 */
	public void setToContinuous(boolean c) {
		this.mContinuous = c;
		vadDetector.setContinuous(c);
	}

	public void setAutoStop(boolean enable) {
		autoStop = enable;
	}
}
